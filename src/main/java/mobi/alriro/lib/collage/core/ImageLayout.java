/*
 * An image cell in a collage, shown as a zoomable and pannable view placed inside a
 * RelativeLayout. Its place is kept as rect in parent coordinates. paddedRect is that rect inset
 * by padding or per-side margins, and it sets the view's margins and size. The edge-move methods
 * shift both rects and repeat the same offset on layoutListener, so a linked item follows. Touch
 * shares PuzzleState's free-move flag: a drag clears it and a release sets it. A long press hands
 * the image to a SwitchLedsLayout. setLocationRect must run before any move, padding or margin
 * call, since those read rect and paddedRect.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import mobi.alriro.lib.collage.HitTestDraw;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.LayoutDraw;
import mobi.alriro.lib.collage.PaddingLayoutDraw;
import mobi.alriro.lib.collage.SwitchLedsLayout;
import mobi.alriro.lib.collage.puzzle.PuzzleState;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class ImageLayout extends it.sephiroth.android.library.imagezoom.ShapeViewTouch implements it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageViewTouchSingleTapListener, CollageItem {

    protected RectF rect;
    protected RectF paddedRect; // the rect after the layout is padded, equals
    // the 'rect' when padding is 0.
    private float paddingLayout;

    private Bitmap bitmap;

    private LayoutDraw layoutDraw;
    private PuzzleState layoutPuzzle;
    private CollageItem layoutListener;
    private SelectedLayoutListener selectedListener;

    private boolean isMaskColor;
    private int maskColor;
    private Uri oriImageUri;
    private int imageSize;

    /**
     * Holds the first rect ever passed to setLocationRect; later calls leave it unchanged.
     */
    private RectF originalRect;

    /**
     * Gates the long press: at 1 or below it clears the layout, otherwise the press only resets it
     * to 0, so the next long press clears.
     */
    private int point;

    /**
     * Stored before the touch-enabled check, so it also records events the view then ignores.
     */
    private MotionEvent lastMotionEvent;

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public interface SelectedLayoutListener {
        void onLayoutSelected(ImageLayout layout);
    }

    public ImageLayout(Context context) {
        super(context, null);
        initView();
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (point <= 1) {
                    if (layoutPuzzle != null) {
                        // Free move is turned on before clearing, so the switch layout starts out
                        // in free-move state.
                        layoutPuzzle.setFreeMove(true);
                        layoutPuzzle.clearLayout(ImageLayout.this);
                    }
                } else {
                    point = 0;
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        setSingleTapListener(this);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, Matrix initial_matrix, float mMinZoom, float mMaxZoom) {
        this.bitmap = bitmap;
        // The base class's NONE display type is chosen before the bitmap and matrix reach it.
        setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        super.setImageBitmap(bitmap, initial_matrix, mMinZoom, mMaxZoom);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Free move lets the image zoom down to 0.1 so it can shrink inside the cell; otherwise it
        // can't go below 1. Both cases cap the zoom at 4.
        if (freeMove)
            setImageBitmap(bitmap, null, 0.1f, 4);
        else
            setImageBitmap(bitmap, null, 1, 4);
    }

    public void setImageBitmapWithMatrix(Bitmap bitmap, Matrix mDisMatrix) {
        if (freeMove)
            setImageBitmap(bitmap, mDisMatrix, 0.1f, 4);
        else
            setImageBitmap(bitmap, mDisMatrix, 1, 4);
    }

    /**
     * Copies the current display matrix, mask, source uri, size and both filter types into a new
     * SwitchLedsLayout that also keeps a reference to this layout. Its zoom range is always 1 to
     * 4, whatever freeMove is.
     */
    public SwitchLedsLayout toSwitchLedsLayout() {
        SwitchLedsLayout sLayout = new SwitchLedsLayout(this.getContext());
        RectF rect = new RectF();
        this.getLocationRect(rect);
        sLayout.setLocationRect(rect);
        sLayout.setName(this.getName());
        sLayout.setImageBitmap(bitmap, getDisplayMatrix(), 1, 4);
        sLayout.setImageLayout(this);
        sLayout.setIsMaskColor(isMaskColor);
        sLayout.setMaskColor(maskColor);
        sLayout.setOriImageUri(oriImageUri);
        sLayout.setImageSize(imageSize);
        sLayout.setGpuFilterType(gpuFilterType);
        sLayout.setFxGpuFilterType(fxGpuFilterType);
        return sLayout;
    }

    @Override
    public void setLocationRect(RectF rect) {
        // when first set location rect, keep it.
        if (originalRect == null) {
            originalRect = new RectF(rect);
        }

        // Copies are taken so later changes to the caller's RectF do not move this view. Example:
        // rect (0,0,100,100) with padding 5 gives paddedRect (5,5,95,95).
        this.rect = new RectF(rect);
        this.paddedRect = new RectF();
        paddedRect.left = rect.left + paddingLayout;
        paddedRect.right = rect.right - paddingLayout;
        paddedRect.top = rect.top + paddingLayout;
        paddedRect.bottom = rect.bottom - paddingLayout;
        applyLayoutParams();
        if (layoutListener != null) {
            // The unpadded rect is forwarded, so the listener applies its own padding.
            layoutListener.setLocationRect(rect);
        }
    }

    @Override
    public void getLocationRect(RectF rectf) {
        rectf.set(rect);
    }

    @Override
    public void moveTop(float offsetY) {
        rect.top += offsetY;
        paddedRect.top += offsetY;
        // The rects always move, but layout params change only while the padded height stays
        // positive. The +1 covers the loss from truncating to int.
        if (paddedRect.top < paddedRect.bottom) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.topMargin = (int) paddedRect.top;
            lp.height = (int) (paddedRect.height() + 1);
        }
        if (layoutListener != null) {
            layoutListener.moveTop(offsetY);
        }
    }

    @Override
    public void moveLeft(float offsetX) {
        rect.left += offsetX;
        paddedRect.left += offsetX;
        // Same rule as moveTop, for the horizontal axis.
        if (paddedRect.left < paddedRect.right) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.leftMargin = (int) paddedRect.left;
            lp.width = (int) (paddedRect.width() + 1);
        }
        if (layoutListener != null) {
            layoutListener.moveLeft(offsetX);
        }
    }

    @Override
    public void moveRight(float offsetX) {
        rect.right += offsetX;
        paddedRect.right += offsetX;
        // Only the width changes here, because the left margin does not depend on the right edge.
        if (paddedRect.left < paddedRect.right) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.width = (int) (paddedRect.width() + 1);
        }
        if (layoutListener != null) {
            layoutListener.moveRight(offsetX);
        }
    }

    @Override
    public void moveBottom(float offsetY) {
        rect.bottom += offsetY;
        paddedRect.bottom += offsetY;
        // Only the height changes here; the top margin stays put.
        if (paddedRect.top < paddedRect.bottom) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.height = (int) (paddedRect.height() + 1);
        }
        if (layoutListener != null) {
            layoutListener.moveBottom(offsetY);
        }
    }

    public boolean isPointInside(float x, float y) {
        boolean inside = false;
        if (getLayoutDraw() instanceof HitTestDraw) {
            // A HitTestDraw is asked with coordinates relative to the cell's top-left. Otherwise
            // the unpadded rect is tested in parent coordinates.
            inside = ((HitTestDraw) getLayoutDraw()).contains(x - this.rect.left, y - this.rect.top);
        } else {
            RectF rect = new RectF();
            getLocationRect(rect);
            inside = rect.contains(x, y);
        }
        return inside;
    }

    private String name = null;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CollageItem) {
            // Items are equal by name, and two null names count as equal. Any other object is
            // equal only if it is this same instance.
            return name == null ? ((CollageItem) o).getName() == null : name.equals(((CollageItem) o).getName());
        } else
            return this == o;
    }

    private boolean freeMove = false;

    private boolean avoid = false;
    private GPUFilterType gpuFilterType = GPUFilterType.NOFILTER;
    private GPUFilterType fxGpuFilterType = GPUFilterType.NOFILTER;

    @Override
    protected void panBy(double mLastXTouchPos, double power) {
        if (freeMove) {
            // In free move the two arguments are applied straight as x and y offsets. The base
            // class's own pan handling is skipped.
            mScrollPoint.set((float) mLastXTouchPos, (float) power);
            postTranslate(mScrollPoint.x, mScrollPoint.y);
        } else {
            super.panBy(mLastXTouchPos, power);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        lastMotionEvent = event;

        if (layoutPuzzle.isTouchEnabled()) {
            boolean clickDown = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Event coordinates are local to the view, so rect's origin is added to reach
                // parent coordinates. Only a down inside the shape reaches the zoom handling.
                clickDown = isPointInside(event.getX() + rect.left, event.getY() + rect.top);
                if (clickDown)
                    super.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                super.onTouchEvent(event);

                // Dragging turns off free move for the puzzle, and the matching up turns it back
                // on.
                if (layoutPuzzle != null)
                    layoutPuzzle.setFreeMove(false);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                if (layoutPuzzle != null) {
                    layoutPuzzle.setFreeMove(true);
                }
                super.onTouchEvent(event);
            }

            // True only for an accepted down. Android sends the rest of a gesture only after its
            // down was consumed, so a down outside the shape drops the whole gesture.
            return clickDown;
        }
        return false;

    }

    @Override
    public void onDraw(Canvas canvas) {

        if (layoutDraw != null) {

            // A LayoutDraw replaces all drawing, including the dim and mask overlays.
            layoutDraw.draw(canvas);

        } else {
            super.onDraw(canvas);
            if (avoid) {
                // Black at alpha 0x99 (153 of 255) dims the image drawn beneath it.
                int avoldColor = Color.parseColor("#99000000");
                canvas.drawColor(avoldColor);
            }
            if (isMaskColor) {
                // Drawn after the dim, so the mask color sits on top of everything.
                canvas.drawColor(maskColor);
            }
        }
    }

    public void setLayoutPuzzle(PuzzleState layoutPuzzle) {
        this.layoutPuzzle = layoutPuzzle;
    }

    public Bitmap getmBitmap() {
        return bitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        // The old bitmap is recycled unless it is the same instance or already recycled, so
        // callers must stop using it. setImageBitmap replaces the field without recycling.
        if (this.bitmap != null && this.bitmap != mBitmap && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = mBitmap;
    }

    public void setLayoutListener(CollageItem listener) {
        this.layoutListener = listener;
    }


    @Override
    public void onSingleTapConfirmed() {
        if (selectedListener != null)
            selectedListener.onLayoutSelected(this);
    }

    public void getPaddedRect(RectF rect) {
        rect.set(this.paddedRect);
    }

    public void setSelectedLayoutListener(ImageLayout.SelectedLayoutListener listener) {
        this.selectedListener = listener;
    }

    public float getPaddingLayout() {
        return paddingLayout;
    }

    public void setPaddingLayout(float padding) {
        // With a PaddingLayoutDraw the value goes only to that drawer, and paddingLayout keeps its
        // previous value for the inset below.
        if (layoutDraw instanceof PaddingLayoutDraw) {
            ((PaddingLayoutDraw) layoutDraw).setPadding(padding);
        } else
            this.paddingLayout = padding;
        paddedRect.left = rect.left + paddingLayout;
        paddedRect.right = rect.right - paddingLayout;
        paddedRect.top = rect.top + paddingLayout;
        paddedRect.bottom = rect.bottom - paddingLayout;
        updateMargins();
    }

    public void setMarginLeft(float marginLeft) {
        // Each margin setter moves one side of paddedRect relative to rect. This replaces the
        // padding on that side only.
        paddedRect.left = rect.left + marginLeft;
        updateMargins();
    }

    public void setMarginTop(float marginTop) {
        paddedRect.top = rect.top + marginTop;
        updateMargins();
    }

    public void setMarginRight(float marginRight) {
        paddedRect.right = rect.right - marginRight;
        updateMargins();
    }

    public void setMarginBottom(float marginBottom) {
        paddedRect.bottom = rect.bottom - marginBottom;
        updateMargins();
    }

    //设置margins
    private void updateMargins() {
        // An inverted padded rect leaves the params untouched; a zero size is still applied.
        // Adding .5 rounds non-negative values, so 4.6 becomes 5 and 4.4 becomes 4.
        if (paddedRect.left <= paddedRect.right && paddedRect.top <= paddedRect.bottom) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.leftMargin = (int) (paddedRect.left + .5f);
            lp.topMargin = (int) (paddedRect.top + .5f);
            lp.width = (int) (paddedRect.width() + .5f);
            lp.height = (int) (paddedRect.height() + .5f);
        }
    }

    private void applyLayoutParams() {
        // Fresh RelativeLayout params replace any existing ones. The move and margin methods later
        // cast getLayoutParams to that type.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) paddedRect.width(), (int) paddedRect.height());
        lp.leftMargin = (int) (paddedRect.left + .5f);
        lp.topMargin = (int) (paddedRect.top + .5f);
        lp.width = (int) (paddedRect.width() + .5f);
        lp.height = (int) (paddedRect.height() + .5f);
        setLayoutParams(lp);

    }

    public LayoutDraw getLayoutDraw() {
        return layoutDraw;
    }

    public void setLayoutDraw(LayoutDraw layoutDraw) {
        this.layoutDraw = layoutDraw;
    }

    private ImageExtras imageExtras;

    public ImageExtras getImageExtras() {
        return imageExtras;
    }

    public void setImageExtras(ImageExtras imageExtras) {
        this.imageExtras = imageExtras;
    }

    public boolean isAvoid() {
        return avoid;
    }

    public void setIsAvoid(boolean avoid) {
        this.avoid = avoid;
    }

    public boolean isMaskColorSet() {
        return isMaskColor;
    }

    public void setIsMaskColor(boolean isMaskColor) {
        this.isMaskColor = isMaskColor;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public Uri getOriImageUri() {
        return oriImageUri;
    }

    public void setOriImageUri(Uri oriImageUri) {
        this.oriImageUri = oriImageUri;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public GPUFilterType getFxGpuFilterType() {
        return fxGpuFilterType;
    }

    public void setFxGpuFilterType(GPUFilterType fxGpuFilterType) {
        this.fxGpuFilterType = fxGpuFilterType;
    }

    public void setFreeMove(boolean freeMove) {
        this.freeMove = freeMove;
    }
}
