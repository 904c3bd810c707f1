/*
 * Draws a selection frame around one collage cell and places four drag buttons on its edges.
 * setLocationRect gives it the cell's rectangle, from which the view's own margins and size are
 * set as RelativeLayout params; the moveLeft, moveRight, moveTop and moveBottom methods shift
 * single edges and resize it. setShowButton decides which buttons appear from the puzzle's layer
 * and border lists. The cell must have a rectangle before setSelectedImageLayout or
 * setPaddingLayout runs, because both read locationRect.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import mobi.alriro.lib.collage.core.BaseLayout;
import mobi.alriro.lib.collage.core.CollageGroup;
import mobi.alriro.lib.collage.core.CollageItem;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.puzzle.PuzzleState;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 选中效果
 */
public class SelectedLayout extends View implements CollageItem {
    /**
     * Cell rectangle in parent coordinates; the drag buttons are centred on its edges.
     */
    private RectF locationRect;
    /**
     * Rectangle the view actually occupies; its left and top become the margins and its size
     * becomes the view size.
     */
    private RectF paddedRect;
    private float padding;
    private ImageLayout imageLayout;
    private PuzzleState puzzleLayout;
    private PullButtonView topButton, bottomButton, leftButton, rightButton;
    private ViewGroup buttonContainer;
    private Paint borderPaint;
    /**
     * Stroke width in pixels; as an int, borderWidth / 2 truncates, so 5 gives 2.
     */
    private int borderWidth;


    public SelectedLayout(Context context) {
        super(context);
        borderWidth = DensityUtil.dip2px(context, 2.25f);
        borderPaint = new Paint();
        borderPaint.setColor(context.getResources().getColor(R.color.select_border_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        topButton = new PullButtonView(context);
        bottomButton = new PullButtonView(context);
        leftButton = new PullButtonView(context);
        rightButton = new PullButtonView(context);
    }

    /**
     * The buttons are created in the constructor but join a view hierarchy only here, as children
     * of the given group.
     */
    public void setBtnFather(ViewGroup btnFather) {
        buttonContainer = btnFather;
        buttonContainer.addView(topButton);
        buttonContainer.addView(bottomButton);
        buttonContainer.addView(leftButton);
        buttonContainer.addView(rightButton);
    }

    /**
     * The selection frame has no name: it returns null and setName ignores its argument.
     */
    @Override
    public String getName() {
        return null;
    }

    public void setName(String mName) {
    }


    /**
     * Being in a layer's top list shows the bottom button, and being in its bottom list shows the
     * top button. A border group's left list shows the right button, and its right list shows the
     * left button. Buttons that match nothing become INVISIBLE. The parameter is read here, not
     * the field of the same name.
     */
    public void setShowButton(PuzzleState puzzleLayout) {
        boolean isShowTop = false, isShowBottom = false, isShowLeft = false, isShowRight = false;
        for (BaseLayout layer : puzzleLayout.getLayers()) {
            if (layer.getTopLayouts().indexOf(imageLayout) != -1) {
                isShowBottom = true;
            }
            if (layer.getBottomLayouts().indexOf(imageLayout) != -1) {
                isShowTop = true;
            }
        }

        for (CollageGroup group : puzzleLayout.getBorders()) {
            if (group.getLeftLayouts().indexOf(imageLayout) != -1) {
                isShowRight = true;
            }

            if (group.getRightLayouts().indexOf(imageLayout) != -1) {
                isShowLeft = true;
            }
        }

        topButton.setVisibility(isShowTop ? VISIBLE : INVISIBLE);
        bottomButton.setVisibility(isShowBottom ? VISIBLE : INVISIBLE);
        leftButton.setVisibility(isShowLeft ? VISIBLE : INVISIBLE);
        rightButton.setVisibility(isShowRight ? VISIBLE : INVISIBLE);

    }

    /**
     * Resets paddedRect to the bare cell rectangle, with no padding, and rebuilds the layout
     * params; locationRect must already be set.
     */
    public void setSelectedImageLayout(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
        paddedRect = new RectF();
        paddedRect.left = locationRect.left;
        paddedRect.right = locationRect.right;
        paddedRect.top = locationRect.top;
        paddedRect.bottom = locationRect.bottom;
        applyLocationLayout();

        requestLayout();
    }

    public ImageLayout getSelectedImageLayout() {
        return imageLayout;
    }

    public void setLayoutPuzzle(PuzzleState puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
    }

    @Override
    public void setLocationRect(RectF rect) {
        // Copies the rectangle so that later edge moves don't change the caller's object.
        locationRect = new RectF(rect);
        paddedRect = new RectF();
        // The view grows outward by padding on every side; with padding 4, a cell from 10 to 110
        // gives 6 to 114.
        paddedRect.left = locationRect.left - padding;
        paddedRect.right = locationRect.right + padding;
        paddedRect.top = locationRect.top - padding;
        paddedRect.bottom = locationRect.bottom + padding;
        applyLocationLayout();
        updateButtonPositions();
    }

    @Override
    public void copyLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    @Override
    public void moveLeft(float left) {
        locationRect.left += left;
        paddedRect.left += left;
        // Moving the left edge changes both the margin and the width, since the right edge stays
        // put. The + 1.0f keeps truncation from losing the last partial pixel.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = (int) paddedRect.left;
        params.width = (int) (paddedRect.width() + 1.0f);
        updateButtonPositions();
    }

    @Override
    public void moveRight(float right) {
        locationRect.right += right;
        paddedRect.right += right;
        // The left margin is unchanged here, so only the width follows the new right edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = (int) (paddedRect.width() + 1.0f);
        updateButtonPositions();
    }

    @Override
    public void moveTop(float top) {
        locationRect.top += top;
        paddedRect.top += top;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.topMargin = (int) paddedRect.top;
        params.height = (int) (paddedRect.height() + 1.0f);
        updateButtonPositions();
    }

    @Override
    public void moveBottom(float bottom) {
        locationRect.bottom += bottom;
        paddedRect.bottom += bottom;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.height = (int) (paddedRect.height() + 1.0f);
        updateButtonPositions();
    }

    private void useSoftwareLayer(View view) {
        // Only API 11 and later have layer types; the switch runs on each draw of a path cell.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (imageLayout instanceof LinePathImageLayout) {
            useSoftwareLayer(this);
            borderPaint.setStyle(Paint.Style.STROKE);
            LinePathImageLayout layout = (LinePathImageLayout) imageLayout;
            Path drawPath =new Path();
            drawPath.addPath(layout.getPath());
            Matrix matrix=new Matrix();
            // Scales the path by (w - bw) / w and shifts it by bw / 2 so the whole stroke lies
            // inside the view. For w = 200 and bw = 6 the scale is 0.97, and 0 to 200 maps to 3 to
            // 197.
            matrix.setScale((locationRect.width()-borderWidth)/locationRect.width(),(locationRect.height()-borderWidth)/locationRect.height());
            matrix.postTranslate(borderWidth/2,borderWidth/2);
            drawPath.transform(matrix);
            canvas.drawPath(drawPath, borderPaint);
        } else {
            if (locationRect != null) {
                // Uses view-local coordinates, inset by half the stroke, so the border is drawn
                // fully inside the view's bounds.
                canvas.drawRect(new RectF(borderWidth / 2, borderWidth / 2, paddedRect.width() - borderWidth / 2, paddedRect.height() - borderWidth / 2), borderPaint);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Unlike setLocationRect, this insets the rectangle by padding. It changes the existing layout
     * params in place, so applyLocationLayout must already have run.
     */
    public void setPaddingLayout(float padding) {
        this.padding = padding;
        paddedRect.left = locationRect.left + padding;
        paddedRect.right = locationRect.right - padding;
        paddedRect.top = locationRect.top + padding;
        paddedRect.bottom = locationRect.bottom - padding;
        applyPaddedMargins();
    }

    private void applyPaddedMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 10.6 gives 11.
        params.leftMargin = (int) (paddedRect.left + 0.5f);
        params.topMargin = (int) (paddedRect.top + 0.5f);
        params.width = (int) (paddedRect.width() + 0.5f);
        params.height = (int) (paddedRect.height() + 0.5f);
    }

    private void applyLocationLayout() {
        // A new params object replaces the old one each time; the constructor's truncated size is
        // overwritten at once by the rounded values below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (paddedRect.width()), (int) (paddedRect.height()));
        params.leftMargin = (int) (paddedRect.left + 0.5f);
        params.topMargin = (int) (paddedRect.top + 0.5f);
        params.width = (int) (paddedRect.width() + 0.5f);
        params.height = (int) (paddedRect.height() + 0.5f);
        setLayoutParams(params);
    }

    private void updateButtonPositions() {
        // Each button is centred on the midpoint of its edge of locationRect, not of the padded
        // rectangle.
        if (topButton != null) {
            topButton.centerAt(locationRect.left + locationRect.width() / 2, locationRect.top);
        }
        if (bottomButton != null) {
            bottomButton.centerAt(locationRect.left + locationRect.width() / 2, locationRect.bottom);
        }
        if (leftButton != null) {
            leftButton.centerAt(locationRect.left, locationRect.top + locationRect.height() / 2);
        }
        if (rightButton != null) {
            rightButton.centerAt(locationRect.right, locationRect.top + locationRect.height() / 2);
        }
    }


}
