/*
 * Builds the outline of one collage cell from an ordered ring of control lines, where each line
 * meets the next at one corner of the cell polygon. updateMargins does the work: it intersects
 * neighboring lines, scales copies of the lines and shifts them by the padding, and intersects the
 * copies again. It then stores the padded bounds as the location rect and redraws the path
 * relative to that rect, with either sharp corners or quadratic-curve corners. The same Path
 * object is passed to the LayoutPathDrawer built in the constructor. setPaddingLayout runs handler
 * updates and then updateMargins, and isPointInside hit-tests the point against the finished path.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.collage.DensityHelper;
import mobi.alriro.lib.collage.LayoutPathDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinePathImageLayout extends ImageLayout {
    /**
     * Ordered edges of the cell. Line i and line i+1 meet at corner i, and the last line wraps to
     * the first, so the list order must walk around the polygon.
     */
    protected List<ControlLine> lineList;
    private LayoutPathDrawer drawHelper;
    private List<LayoutHandler> handlers;
    private Map<String, String> paddingOrientation;
    /**
     * Multiplied into the raw corners and the padded line copies in updateMargins. This class
     * assigns them only here, so both stay 1.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private Path path;
    //图层的圆角参数
    private float layoutRound;
    /**
     * Distance each edge is shifted by. 0 skips the shift and keeps the scaled lines where they
     * are.
     */
    private float paddingLayout2 = 0;
    //位置矩形
    private RectF locationRect = new RectF();
    /**
     * Corners of the padded polygon in layout coordinates, refilled by each updateMargins call.
     * The raw intersections are added first and then cleared.
     */
    private List<PointF> vertexPointList;
    // 贝塞尔曲线的控制点坐标::每三个点为一组 起点 贝塞尔控制点 终点
    private List<PointF> bezierPointList;
    /**
     * Copies of the raw corners before padding, multiplied by scaleX and scaleY.
     */
    private List<PointF> oriVertexPointList;

    @Override
    public void getPaddedRect(RectF paddedRect) {
        // The padded rect here is the bounds of the padded polygon computed in updateMargins, not
        // a rect derived from margins.
        paddedRect.set(locationRect);
    }

    @Override
    public boolean isPointInside(float x, float y) {
        Region resultRegion = new Region();
        if (path == null) {
            return false;
        }
        RectF rectF = new RectF();
        // Points outside the bounds are rejected early. Inside points are shifted into the path's
        // own coordinates, because updateMargins draws the path relative to locationRect's
        // top-left.
        if (locationRect.contains(x, y)) {
            x = x - locationRect.left;
            y = y - locationRect.top;
        } else {
            return false;
        }
        // The path becomes a Region clipped to its own bounds. The test truncates coordinates to
        // whole pixels, so (10.9, 5.2) is tested as (10, 5).
        path.computeBounds(rectF, true);
        resultRegion.setPath(path, new Region((int) rectF.left,
                (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        boolean isInside = resultRegion.contains((int) x, (int) y); // 判断点是否在路径内

        return isInside;
    }

    /**
     * No-op, like the other three margin setters: margins have no effect here, since the shape and
     * bounds come only from the lines and padding.
     */
    @Override
    public void setMarginLeft(float margin_left) {
    }

    @Override
    public void setMarginTop(float margin_top) {
    }

    @Override
    public void setMarginRight(float margin_right) {
    }

    @Override
    public void setMarginBottom(float margin_bottom) {
    }


    @Override
    public void setPaddingLayout(float paddingLayout) {
        // Stored before the handlers and updateMargins run, because updateMargins reads
        // paddingLayout2 for the edge shift.
        paddingLayout2 = paddingLayout;
        if (handlers != null) {
            for (LayoutHandler handler : handlers) {
                handler.setPadding(paddingLayout);
            }
        }
        // Handlers update first, then the geometry is rebuilt from lineList, then a redraw is
        // requested.
        initView();
        updateMargins();
        invalidate();
    }

    /**
     * Switches the given view to a software layer on API 11 and up. It is called at the end of
     * every updateMargins.
     */
    private void enableHardwareLayer(View v) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public float getPaddingLayout() {
        return paddingLayout2;
    }

    /**
     * The path is created before the drawer, so the drawer receives the same object this layout
     * redraws. The point lists stay empty until updateMargins fills them.
     */
    public LinePathImageLayout(Context context) {
        super(context);

        lineList = new ArrayList<>();
        path = new Path();
        drawHelper = new LayoutPathDrawer(this, path);
        setLayoutDraw(drawHelper);

        vertexPointList = new ArrayList<>();
        bezierPointList = new ArrayList<>();
        oriVertexPointList = new ArrayList<>();
    }

    /**
     * Same setup as the single-argument constructor, for inflation from XML attributes.
     */
    public LinePathImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        lineList = new ArrayList<>();
        path = new Path();
        drawHelper = new LayoutPathDrawer(this, path);
        setLayoutDraw(drawHelper);

        vertexPointList = new ArrayList<>();
        bezierPointList = new ArrayList<>();
        oriVertexPointList = new ArrayList<>();
    }

    public List<ControlLine> getLineList() {
        return lineList;
    }

    /**
     * Asks each handler to update, if handlers were set. It does not touch the path itself.
     */
    public void initView() {
        if (handlers != null) {
            for (LayoutHandler handler : handlers) {
                handler.update();
            }
        }
    }

    public void updateMargins() {

        // Every list and the path are rebuilt from scratch on each call.
        vertexPointList.clear();
        bezierPointList.clear();
        oriVertexPointList.clear();
        path.reset();
        // 源硬切点
        for (int i = 0; i < lineList.size(); i++) {
            ControlLine line = lineList.get(i);
            ControlLine nextLine;
            // The last line pairs with the first so the ring closes, so n lines yield n corners.
            if (i == lineList.size() - 1) {
                nextLine = lineList.get(0);
            } else {
                nextLine = lineList.get(i + 1);
            }
            // Raw corner where this line meets the next, in unscaled coordinates. A copy of the
            // same point is recorded on both lines.
            PointF pointF = intersect(line, nextLine);
            line.addIntersectionPoint(new PointF(pointF.x, pointF.y));
            nextLine.addIntersectionPoint(new PointF(pointF.x, pointF.y));
            if (pointF != null) {
                vertexPointList.add(pointF);
                oriVertexPointList.add(new PointF(pointF.x, pointF.y));
            }
        }
        // 缩放点的位置
        for (PointF pointF : oriVertexPointList) {
            // Only the saved copies are scaled. vertexPointList keeps the raw values until it is
            // cleared below.
            pointF.x = pointF.x * scaleX;
            pointF.y = pointF.y * scaleY;
        }
        // 缩放坐标后进行padding的计算
        List<ControlLine> paddingLineList = new ArrayList<>();
        // Padding works on copies, so the original lines keep their positions for the next call.
        // If copying fails, the trace is printed and only the lines copied so far are used.
        try {
            for (ControlLine line : this.lineList) {
                paddingLineList.add(line.copy());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < paddingLineList.size(); i++) {
            ControlLine line = paddingLineList.get(i);
            // Each copy's endpoints are scaled before any shift, so the padding is applied in
            // scaled units.
            line.setPoints(line.getStartPoint().x * scaleX, line.getStartPoint().y * scaleY, line.getEndPoint().x * scaleX, line.getEndPoint().y * scaleY);

            float padding = paddingLayout2;
            if (padding == 0) {
                continue;
            }
            // Two candidate positions are built on opposite sides of the line's midpoint, each
            // padding away from it.
            PointF centerPoint = new PointF(line.getStartPoint().x + (line.getEndPoint().x - line.getStartPoint().x) / 2, line.getStartPoint().y + (line.getEndPoint().y - line.getStartPoint().y) / 2);
            PointF startPoint;
            PointF endPoint;
            // A vertical line gets candidates left and right of the midpoint. A horizontal line
            // gets them above and below.
            if (line.getStartPoint().x == line.getEndPoint().x) {
                startPoint = new PointF(centerPoint.x - padding, centerPoint.y);
                endPoint = new PointF(centerPoint.x + padding, centerPoint.y);
            } else if (line.getStartPoint().y == line.getEndPoint().y) {
                startPoint = new PointF(centerPoint.x, centerPoint.y - padding);
                endPoint = new PointF(centerPoint.x, centerPoint.y + padding);
            } else {
                // For a slanted line, hypotenuse equals padding because sin 90° is 1. xd uses the
                // sine and yd the cosine of angle. With padding 10 and angle 30, xd = 5 and yd ≈
                // 8.66, so the candidates are midpoint ± (5, 8.66).
                double hypotenuse = padding / Math.sin(Math.toRadians(90));
                double yd = Math.abs(Math.sin(Math.toRadians(90 - line.angle)) * hypotenuse);
                double xd = Math.abs(hypotenuse * Math.sin(Math.toRadians(line.angle)));
                // Negative slope pairs the offsets as (−,−) and (+,+); otherwise as (+,−) and
                // (−,+). Either way, start is the candidate with the smaller y.
                if (line.slope < 0) {
                    startPoint = new PointF(centerPoint.x - (float) xd, centerPoint.y - (float) yd);
                    endPoint = new PointF(centerPoint.x + (float) xd, centerPoint.y + (float) yd);
                } else {
                    endPoint = new PointF(centerPoint.x - (float) xd, centerPoint.y + (float) yd);
                    startPoint = new PointF(centerPoint.x + (float) xd, centerPoint.y - (float) yd);
                }
            }
            // Without an orientation map, the copies stay unshifted even when padding is set.
            if (paddingOrientation == null) {
                continue;
            }
            // The line's name selects the side. top and left take the start candidate (smaller y,
            // or smaller x for a vertical line), and bottom and right take the end candidate.
            String orientation = paddingOrientation.get(line.getName());
            PointF point = null;
            if ("top".equals(orientation)) {
                point = startPoint;
            } else if ("bottom".equals(orientation)) {
                point = endPoint;
            } else if ("left".equals(orientation)) {
                point = startPoint;
            } else if ("right".equals(orientation)) {
                point = endPoint;
            }
            line.translateTo(point);
        }
        // 重置顶点坐标
        vertexPointList.clear();
        // 根据线的参数设置坐标路径
        path.reset();
        // The padded corners come from intersecting neighboring copies, as in the first pass. The
        // first corner starts the path and the rest are joined by straight segments.
        boolean first = true;
        for (int i = 0; i < paddingLineList.size(); i++) {
            ControlLine line;
            if (i == paddingLineList.size() - 1) {
                line = paddingLineList.get(0);
            } else {
                line = paddingLineList.get(i + 1);
            }

            PointF pointF = intersect(paddingLineList.get(i), line);
            if (pointF != null) {
                vertexPointList.add(pointF);
                if (first) {
                    path.moveTo(pointF.x, pointF.y);
                    first = false;
                } else {
                    path.lineTo(pointF.x, pointF.y);
                }
            }
        }
        path.close();
        // 现在就是完整的pddingLayout之后的path
        // 计算位置矩形
        locationRect.set(0, 0, 0, 0);
        // The bounds of the padded polygon, in layout coordinates, become this cell's location.
        // The path is redrawn below relative to that rect's top-left.
        path.computeBounds(locationRect, false);
        setLocationRect(locationRect);

        // The path is cleared again, since the straight polygon above served only to measure the
        // bounds.
        path.reset();
        float round = layoutRound;
        // A nonzero round replaces each corner with a quadratic curve. Zero draws the padded
        // polygon with sharp corners.
        if (round != 0) {
            // 角度圆滑处理的逻辑 根据百分比 和 距离换算成贝塞尔曲线的控制点 和 起点
            float controlPointRatio = DensityHelper.getInstance().dpToPx(500);


            boolean firstPoint = true; // 标记是否是第一个点
            // Corner i sits between the current line (from the previous corner to this one) and
            // the next line (from this corner to the next). All points are taken relative to
            // locationRect.
            for (int i = 0; i < paddingLineList.size(); i++) {
                ControlLine curentLine = paddingLineList.get(i);

                PointF currentVertex = new PointF(vertexPointList.get(i).x - locationRect.left, vertexPointList.get(i).y - locationRect.top);
                ControlLine nextLine;
                PointF nextVertex;
                if (i == paddingLineList.size() - 1) {
                    nextLine = paddingLineList.get(0);
                    nextVertex = new PointF(vertexPointList.get(0).x - locationRect.left, vertexPointList.get(0).y - locationRect.top);
                } else {
                    nextLine = paddingLineList.get(i + 1);
                    nextVertex = new PointF(vertexPointList.get(i + 1).x - locationRect.left, vertexPointList.get(i + 1).y - locationRect.top);
                }

                PointF previousVertex;
                if (i == 0) {
                    // The first corner's previous neighbor wraps to the last corner.
                    previousVertex = new PointF(vertexPointList.get(vertexPointList.size() - 1).x - locationRect.left, vertexPointList.get(vertexPointList.size() - 1).y - locationRect.top);
                } else {
                    previousVertex = new PointF(vertexPointList.get(i - 1).x - locationRect.left, vertexPointList.get(i - 1).y - locationRect.top);
                }

                // The curve for this corner starts at previousControlPoint on the current line,
                // bends toward the corner itself and ends at nextControlPoint on the next line.
                PointF previousControlPoint = new PointF(-1, -1);
                PointF controlPoint = new PointF(vertexPointList.get(i).x - locationRect.left, vertexPointList.get(i).y - locationRect.top); // 当前顶点的坐标
                PointF nextControlPoint = new PointF(-1, -1);

                // The distance from the corner to each curve end is round times the dp-based
                // ratio, capped at half the edge length so two curves on one edge cannot pass each
                // other. For a product of 20 and an edge of 30, it becomes 15.
                float previousDistance = round * controlPointRatio;
                double distance2vertex = Math.sqrt(Math.pow(currentVertex.x - previousVertex.x, 2) + Math.pow(currentVertex.y - previousVertex.y, 2));
                if (distance2vertex / 2 < previousDistance) {
                    previousDistance = (float) distance2vertex / 2;
                }
                // On a vertical edge the start point first goes upward. If that falls outside the
                // edge's span toward the previous corner, it flips downward.
                if (curentLine.getStartPoint().x == curentLine.getEndPoint().x) {// 当前线平行与y轴 获取x轴
                    previousControlPoint.x = controlPoint.x;
                    previousControlPoint.y = controlPoint.y - previousDistance;
                    float cMinY = Math.min(currentVertex.y, previousVertex.y);
                    float cMax = Math.max(currentVertex.y, previousVertex.y);
                    if (!(cMinY <= previousControlPoint.y && previousControlPoint.y < cMax)) {
                        previousControlPoint.y = controlPoint.y + previousDistance;
                    }
                } else if (curentLine.getStartPoint().y == curentLine.getEndPoint().y) {// 当前线平行与x轴
                    // On a horizontal edge the same test is made along x, trying left first.
                    previousControlPoint.y = controlPoint.y;
                    previousControlPoint.x = controlPoint.x - previousDistance;
                    float cMinX = Math.min(currentVertex.x, previousVertex.x);
                    float cMax = Math.max(currentVertex.x, previousVertex.x);
                    if (!(cMinX <= previousControlPoint.x && previousControlPoint.x < cMax)) {
                        previousControlPoint.x = controlPoint.x + previousDistance;
                    }
                } else {
                    double xd = 0;
                    double yd = 0;
                    // On a slanted edge the step runs along the line, with xd from the cosine and
                    // yd from the sine of angle, the reverse of the padding step. For a distance
                    // of 10 at angle 30, xd ≈ 8.66 and yd = 5.
                    double hypotenuse = previousDistance / Math.sin(Math.toRadians(90));
                    xd = Math.abs(Math.sin(Math.toRadians(90 - curentLine.angle)) * hypotenuse);
                    yd = Math.abs(hypotenuse * Math.sin(Math.toRadians(curentLine.angle)));
                    if (curentLine.slope < 0) {
                        previousControlPoint.x = controlPoint.x - (float) xd;
                        previousControlPoint.y = controlPoint.y + (float) yd;
                    } else {
                        previousControlPoint.x = controlPoint.x - (float) xd;
                        previousControlPoint.y = controlPoint.y - (float) yd;
                    }
                    // If the first guess leaves the box spanned by this edge's two corners, the
                    // opposite direction is used.
                    if (!isInBounds(currentVertex, previousVertex, previousControlPoint)) {
                        if (curentLine.slope < 0) {
                            previousControlPoint.x = controlPoint.x + (float) xd;
                            previousControlPoint.y = controlPoint.y - (float) yd;
                        } else {
                            previousControlPoint.x = controlPoint.x + (float) xd;
                            previousControlPoint.y = controlPoint.y + (float) yd;
                        }
                    }

                }

                // The end point on the next line is placed the same way, capped by half the
                // distance to the next corner. On a slanted line the first guess goes right
                // instead of left.
                float nextDistance = round * controlPointRatio;
                double nextDistanceDistance = Math.sqrt(Math.pow(currentVertex.x - nextVertex.x, 2) + Math.pow(currentVertex.y - nextVertex.y, 2));
                if (nextDistanceDistance / 2 < nextDistance) {
                    nextDistance = (float) nextDistanceDistance / 2;
                }
                if (nextLine.getStartPoint().x == nextLine.getEndPoint().x) {// 下一条线平行与y轴 获取x轴
                    nextControlPoint.x = controlPoint.x;
                    nextControlPoint.y = controlPoint.y - nextDistance;
                    float cMinY = Math.min(currentVertex.y, nextVertex.y);
                    float cMax = Math.max(currentVertex.y, nextVertex.y);
                    if (!(cMinY <= nextControlPoint.y && nextControlPoint.y < cMax)) {
                        nextControlPoint.y = controlPoint.y + nextDistance;
                    }
                } else if (nextLine.getStartPoint().y == nextLine.getEndPoint().y) {// 下一条线平行与x轴
                    nextControlPoint.y = controlPoint.y;
                    nextControlPoint.x = controlPoint.x - nextDistance;
                    float cMinX = Math.min(currentVertex.x, nextVertex.x);
                    float cMax = Math.max(currentVertex.x, nextVertex.x);
                    if (!(cMinX <= nextControlPoint.x && nextControlPoint.x < cMax)) {
                        nextControlPoint.x = controlPoint.x + nextDistance;
                    }
                } else {
                    double xd = 0;
                    double yd = 0;
                    double hypotenuse = nextDistance / Math.sin(Math.toRadians(90));
                    xd = Math.abs(Math.sin(Math.toRadians(90 - nextLine.angle)) * hypotenuse);
                    yd = Math.abs(hypotenuse * Math.sin(Math.toRadians(nextLine.angle)));
                    if (nextLine.slope < 0) {
                        nextControlPoint.x = controlPoint.x + (float) xd;
                        nextControlPoint.y = controlPoint.y - (float) yd;
                    } else {
                        nextControlPoint.x = controlPoint.x + (float) xd;
                        nextControlPoint.y = controlPoint.y + (float) yd;
                    }
                    if (!isInBounds(currentVertex, nextVertex, nextControlPoint)) {
                        if (nextLine.slope < 0) {
                            nextControlPoint.x = controlPoint.x - (float) xd;
                            nextControlPoint.y = controlPoint.y + (float) yd;
                        } else {
                            nextControlPoint.x = controlPoint.x - (float) xd;
                            nextControlPoint.y = controlPoint.y - (float) yd;
                        }
                    }
                }

                // The first corner starts the path. Later corners draw a straight segment from the
                // previous curve's end, and close() adds the last edge back to the first curve.
                if (firstPoint) {
                    path.moveTo(previousControlPoint.x, previousControlPoint.y);
                    firstPoint = false;
                } else {
                    path.lineTo(previousControlPoint.x, previousControlPoint.y);
                }
                path.quadTo(controlPoint.x, controlPoint.y, nextControlPoint.x, nextControlPoint.y);

                // Each corner adds one start, control and end triple in layout coordinates, so
                // bezierPointList holds three points per line.
                bezierPointList.add(new PointF(previousControlPoint.x + locationRect.left, previousControlPoint.y + locationRect.top));
                bezierPointList.add(new PointF(controlPoint.x + locationRect.left, controlPoint.y + locationRect.top));
                bezierPointList.add(new PointF(nextControlPoint.x + locationRect.left, nextControlPoint.y + locationRect.top));
            }
        } else {
            // Without rounding, the padded corners are joined by straight segments shifted into
            // locationRect's coordinates.
            boolean f = true;
            for (PointF point : vertexPointList) {
                if (f) {
                    path.moveTo(point.x - locationRect.left, point.y - locationRect.top);
                    f = false;
                } else {
                    path.lineTo(point.x - locationRect.left, point.y - locationRect.top);
                }
            }
        }

        path.close();

        enableHardwareLayer(this);
    }

    /**
     * Treats each line as a·x + b·y + c = 0 and solves the pair by Cramer's rule. For x − 100 = 0
     * (a=1, b=0, c=−100) and y − 50 = 0 (a=0, b=1, c=−50), the denominator is 1 and the result is
     * (100, 50). Parallel lines give a zero denominator, and float division then yields infinite
     * or NaN coordinates instead of throwing.
     */
    private PointF intersect(ControlLine l1, ControlLine l2) {
        float x = (l1.b * l2.c - l2.b * l1.c) / (l1.a * l2.b - l2.a * l1.b);
        float y = (l2.a * l1.c - l1.a * l2.c) / (l1.a * l2.b - l2.a * l1.b);
        return new PointF(x, y);
    }

    // 自定义方法用于判断点是否在两点构成的矩形内
    private boolean isInBounds(PointF point1, PointF point2, PointF testPoint) {
        // The test is inclusive on all four edges. A pair of points on one horizontal or vertical
        // line gives a zero-height or zero-width box.
        float minX = Math.min(point1.x, point2.x);
        float maxX = Math.max(point1.x, point2.x);
        float minY = Math.min(point1.y, point2.y);
        float maxY = Math.max(point1.y, point2.y);

        return minX <= testPoint.x && testPoint.x <= maxX && minY <= testPoint.y && testPoint.y <= maxY;
    }


    public List<LayoutHandler> getHandlers() {
        return handlers;
    }

    /**
     * Stored only; the handlers act on the next initView or setPaddingLayout.
     */
    public void setHandlers(List<LayoutHandler> handlers) {
        this.handlers = handlers;
    }

    /**
     * Stored only; the outline changes on the next updateMargins. Neighbors in the list must be
     * neighboring edges.
     */
    public void setLineList(List<ControlLine> lineList) {
        this.lineList = lineList;
    }

    /**
     * Keys are line names, and the values top, bottom, left or right pick the side each padded
     * copy moves to. It takes effect on the next updateMargins.
     */
    public void setPaddingOrientation(Map<String, String> paddingOrientation) {
        this.paddingOrientation = paddingOrientation;
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    /**
     * Stored only; it takes effect on the next updateMargins, where nonzero values switch the
     * corners to curves.
     */
    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
    }

    /**
     * Returns the path object that each updateMargins resets and redraws in locationRect's
     * coordinates.
     */
    public Path getPath() {
        return path;
    }

    /**
     * Replaces the path here and in the drawer, so both hold the same object. Later rebuilds reset
     * and redraw this new path.
     */
    public void setPath(Path path) {
        this.path = path;
        drawHelper.setPath(path);
    }

    /**
     * Refilled by each updateMargins. The vertices and the bezier points are in layout
     * coordinates.
     */
    public List<PointF> getVertexPointList() {
        return vertexPointList;
    }

    public List<PointF> getBezierPointList() {
        return bezierPointList;
    }

    public List<PointF> getOriVertexPointList() {
        return oriVertexPointList;
    }
}
