/*
 * Builds the outline of a collage cell from a list of shape items, each placed inside the padded
 * rect by its gravity. initView does the work: it scales and moves a copy of each item's path into
 * the rect's local coordinates and shrinks a leftover rectangle by the space that edge-aligned
 * shapes take. It then adds that rectangle, rounding the free corners when there is a single item
 * and a nonzero round. Centered and unaligned shapes can be cut to a rounded rect by region
 * intersection. Every geometry setter reruns initView, and isPointInside hit-tests the point
 * against the resulting drawPath.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.AttributeSet;
import android.view.Gravity;

import mobi.alriro.lib.collage.DensityHelper;
import mobi.alriro.lib.collage.LayoutPathDrawer;

import java.util.ArrayList;
import java.util.List;

public class ShapePathImageLayout extends ImageLayout {

    /**
     * Passed to the drawer at construction and rebuilt in place by each initView.
     */
    protected Path drawPath = new Path();
    protected List<PathItem> shapeItems;
    /**
     * Corner radius as a fraction of width: 0.05 on a 400 px wide rect gives 20 px.
     */
    protected float layoutRound;

    private LayoutPathDrawer drawHelper;

    public ShapePathImageLayout(Context context) {
        super(context);
        shapeItems = new ArrayList<>();
        drawHelper = new LayoutPathDrawer(this, drawPath);
        setLayoutDraw(drawHelper);
    }

    public ShapePathImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapeItems = new ArrayList<>();
        drawHelper = new LayoutPathDrawer(this, drawPath);
        setLayoutDraw(drawHelper);
    }

    /**
     * This and each margin setter call super first, then rebuild the path from the new padded
     * rect.
     */
    @Override
    public void setLocationRect(RectF rect) {
        super.setLocationRect(rect);
        initView();
    }

    @Override
    public void setMarginLeft(float margin_left) {
        super.setMarginLeft(margin_left);
        initView();
    }

    @Override
    public void setMarginTop(float margin_top) {
        super.setMarginTop(margin_top);
        initView();
    }

    @Override
    public void setMarginRight(float margin_right) {
        super.setMarginRight(margin_right);
        initView();
    }

    @Override
    public void setMarginBottom(float margin_bottom) {
        super.setMarginBottom(margin_bottom);
        initView();
    }


    @Override
    public void setPaddingLayout(float paddingLayout) {
        super.setPaddingLayout(paddingLayout);
        initView();
        // Also requests layout after the rebuild.
        requestLayout();
    }

    public void initView() {
        // paddedRect2 is paddedRect moved to the origin, so item paths are placed in the cell's
        // local coordinates. drawRect starts as that whole rect and shrinks as edge shapes claim
        // space.
        RectF paddedRect2 = new RectF();
        paddedRect2.set(paddedRect);
        float offsetX = paddedRect2.left;
        float offsetY = paddedRect2.top;
        paddedRect2.top = paddedRect2.top - offsetY;
        paddedRect2.bottom = paddedRect2.bottom - offsetY;
        paddedRect2.left = paddedRect2.left - offsetX;
        paddedRect2.right = paddedRect2.right - offsetX;


        RectF drawRect = new RectF(paddedRect2);
        drawPath.reset();

        // Items are handled in list order, each on its own copy, so the item's path is left
        // unchanged.
        for (PathItem item : shapeItems) {
            Path itemPath = item.getPath();
            int direct = item.getGravity();
            Path copyPath = new Path(itemPath);
            RectF bounds = new RectF();
            copyPath.computeBounds(bounds, false);
            // Bottom: the shape is scaled uniformly to the rect width, then pushed down by the
            // leftover height. For a 400×600 rect and a 200×50 shape, scale is 2, the shape
            // becomes 400×100, dy is 500 and drawRect.bottom moves from 600 to 500.
            if (direct == Gravity.BOTTOM) {
                float scale = paddedRect2.width() / bounds.width();
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                copyPath.transform(matrix);


                copyPath.computeBounds(bounds, false);
                float dx = 0;
                float dy = paddedRect2.height() - bounds.height();
                drawRect.bottom = drawRect.bottom - bounds.height();

                matrix = new Matrix();
                matrix.setTranslate(dx, dy);
                copyPath.transform(matrix);

                drawPath.addPath(copyPath);
            } else if (direct == Gravity.TOP) {
                // Top: the shape is scaled to the width and left where scaling put it, and
                // drawRect.top moves down by the shape's height.
                float scale = paddedRect2.width() / bounds.width();
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                copyPath.transform(matrix);

                copyPath.computeBounds(bounds, false);
                float dx = 0;
                float dy = 0;
                dy = bounds.height();
                drawRect.top = drawRect.top + dy;

                matrix = new Matrix();
                matrix.setTranslate(dx, 0);
                copyPath.transform(matrix);

                drawPath.addPath(copyPath);
            } else if (direct == Gravity.RIGHT) {
                // Right: the shape is scaled to the height and moved right by the leftover width,
                // and drawRect.right moves in by the shape's width.
                float scale = paddedRect2.height() / bounds.height();
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                copyPath.transform(matrix);

                copyPath.computeBounds(bounds, false);
                float dx = paddedRect2.width() - bounds.width();
                float dy = 0;
                drawRect.right = drawRect.right - bounds.width();

                matrix = new Matrix();
                matrix.setTranslate(dx, 0);
                copyPath.transform(matrix);

                drawPath.addPath(copyPath);
            } else if (direct == Gravity.LEFT) {
                // Left: the shape is scaled to the height without moving, and drawRect.left moves
                // right by the shape's width.
                float scale = paddedRect2.height() / bounds.height();
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                copyPath.transform(matrix);

                copyPath.computeBounds(bounds, false);
                float dx = 0;
                float dy = 0;
                dx = bounds.width();
                drawRect.left = drawRect.left + dx;

                matrix = new Matrix();
                matrix.setTranslate(0, 0);
                copyPath.transform(matrix);

                drawPath.addPath(copyPath);
            } else if (direct == Gravity.NO_GRAVITY) {
                // No gravity: the shape keeps its own size and is shifted up and left by the
                // padding. It is then cut to paddedRect, rounded when layoutRound is nonzero, in
                // absolute coordinates within a square clip of dpToPx(1000) per side.
                float maxWidth = DensityHelper.getInstance().dpToPx(1000);
                getPaddingLayout();
                Matrix matrix = new Matrix();
                matrix.postTranslate(-getPaddingLayout(), -getPaddingLayout());
                copyPath.transform(matrix);
                copyPath.computeBounds(bounds, false);


                Path roundRectPath = new Path();
                if (layoutRound != 0) {
                    float roundPx = paddedRect.width() * layoutRound;
                    roundRectPath.addRoundRect(paddedRect, roundPx, roundPx, Path.Direction.CCW);
                } else {
                    roundRectPath.addRect(paddedRect, Path.Direction.CCW);
                }
                Rect clip = new Rect(0, 0, (int) maxWidth, (int) maxWidth);
                Region polygonRegin = new Region(clip);
                Region pathRegin = new Region(clip);
                pathRegin.setPath(copyPath, new Region(clip));
                polygonRegin.setPath(roundRectPath, new Region(clip));
                // Keeps only the area inside both the shape and the rect. The result is rebuilt
                // from the region's integer rectangles, so its edges follow whole pixels.
                polygonRegin.op(pathRegin, Region.Op.INTERSECT);

                RegionIterator iter = new RegionIterator(polygonRegin);
                Rect r = new Rect();
                Path polygonPath = new Path();
                while (iter.next(r)) {
                    polygonPath.addRect(new RectF(r), Path.Direction.CCW);
                }

                matrix = new Matrix();
                // Moves the cut shape from absolute into local coordinates.
                matrix.setTranslate(-offsetX, -offsetY);
                polygonPath.transform(matrix);
                drawPath.addPath(polygonPath);
            } else if (direct == Gravity.CENTER) {
                Matrix matrix = new Matrix();
                // Center: the shape is scaled to fit the shorter side and centered along the
                // longer one. For a 300×500 rect and a 100×100 shape, scale is 3 and dy is (500 −
                // 300) / 2 = 100.
                if (paddedRect2.width() < paddedRect2.height()) {
                    float scale = paddedRect2.width() / bounds.width();
                    matrix.setScale(scale, scale);
                    float dy = (paddedRect2.height() - scale * bounds.height()) / 2;
                    matrix.postTranslate(0, dy);
                } else {
                    float scale = paddedRect2.height() / bounds.height();
                    matrix.setScale(scale, scale);
                    float dx = (paddedRect2.width() - scale * bounds.width()) / 2;
                    matrix.postTranslate(dx, 0);
                }
                copyPath.transform(matrix);
                copyPath.computeBounds(bounds, false);


                Path roundRectPath = new Path();
                // With rounding, the shape is cut to a round rect over the local rect. The clip
                // square uses the larger side, so a 300×500 rect gets a 500×500 clip.
                if (layoutRound != 0) {
                    float roundPx = paddedRect2.width() * layoutRound;
                    RectF rectF = new RectF(paddedRect);
                    rectF.left = rectF.left - offsetX;
                    rectF.top = rectF.top - offsetY;
                    rectF.right = rectF.right - offsetX;
                    rectF.bottom = rectF.bottom - offsetY;
                    roundRectPath.addRoundRect(rectF, roundPx, roundPx, Path.Direction.CCW);
                    float maxWidth = Math.max(paddedRect2.width(), paddedRect2.height());
                    Rect clip = new Rect(0, 0, (int) maxWidth, (int) maxWidth);
                    Region polygonRegin = new Region(clip);
                    Region pathRegin = new Region(clip);
                    pathRegin.setPath(copyPath, new Region(clip));
                    polygonRegin.setPath(roundRectPath, new Region(clip));
                    polygonRegin.op(pathRegin, Region.Op.INTERSECT);

                    RegionIterator iter = new RegionIterator(polygonRegin);
                    Rect r = new Rect();
                    Path polygonPath = new Path();
                    while (iter.next(r)) {
                        polygonPath.addRect(new RectF(r), Path.Direction.CCW);
                    }
                    drawPath.addPath(polygonPath);
                } else {
                    drawPath.addPath(copyPath);
                }
            }
        }

        // With rounding and a single edge shape, the leftover rect gets its far corners rounded
        // and keeps square corners where it touches the shape. Radii go top-left, top-right,
        // bottom-right, bottom-left, so BOTTOM rounds only the top two.
        if (layoutRound != 0 && shapeItems.size() == 1) {
            int direct = shapeItems.get(0).getGravity();
            float r1 = drawRect.width() * layoutRound;
            if (direct == Gravity.BOTTOM) {
                drawPath.addRoundRect(drawRect, new float[]{r1, r1, r1, r1, 0, 0, 0, 0}, Path.Direction.CCW);
            } else if (direct == Gravity.TOP) {
                drawPath.addRoundRect(drawRect, new float[]{0, 0, 0, 0, r1, r1, r1, r1}, Path.Direction.CCW);
            } else if (direct == Gravity.RIGHT) {
                drawPath.addRoundRect(drawRect, new float[]{r1, r1, 0, 0, 0, 0, r1, r1}, Path.Direction.CCW);
            } else if (direct == Gravity.LEFT) {
                drawPath.addRoundRect(drawRect, new float[]{0, 0, r1, r1, r1, r1, 0, 0}, Path.Direction.CCW);
            }
        } else if (shapeItems.size() == 1 && (shapeItems.get(0).getGravity() == Gravity.CENTER
                || shapeItems.get(0).getGravity() == Gravity.NO_GRAVITY)) {

        } else {
            // Reached with no items, several items, or one edge shape without rounding: the
            // leftover rect is added with square corners. A lone centered or unaligned shape adds
            // nothing here, since it is the whole outline.
            drawPath.addRect(drawRect, Path.Direction.CCW);
        }

        drawPath.close();

    }

    /**
     * Unlike the geometry setters above, this also invalidates, so the new corners are drawn.
     */
    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;

        initView();
        invalidate();
    }

    public Path getDrawPath() {
        return drawPath;
    }

    @Override
    public boolean isPointInside(float x, float y) {
        Region resultRegion = new Region();
        if (drawPath == null) {
            return false;
        }
        RectF rectF = new RectF();
        boolean isInside = false;
        // Only points inside rect are tested, after shifting by rect's top-left. The Region test
        // truncates the coordinates to whole pixels.
        if (rect.contains(x, y)) {
            x = x - rect.left;
            y = y - rect.top;

            drawPath.computeBounds(rectF, true);
            resultRegion.setPath(drawPath, new Region((int) rectF.left,
                    (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            isInside = resultRegion.contains((int) x, (int) y); // 判断点是否在路径内
        }
        return isInside;
    }

}
