/*
 * Hosts a sticker editor inside an ordinary View: a StickerLayer renderer paints the stickers, a
 * background and a foreground, and an ImageTransformPanel handles the selected sticker. Nearly
 * every public method forwards to the inner CanvasThread, which owns the renderer, panel and
 * background and forwards again, so startRender or setRenderer must come before most other calls.
 * Drawing happens in onDraw, where CanvasThread.run executes an optional per-frame event, hands
 * any pending size change to the renderer and draws the frame. Touches go to the renderer, then
 * invalidate asks for a redraw. The surface methods are plain methods the host must call itself.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerItem;
import mobi.alriro.lib.sticker.panel.ImageTransformPanel;
import mobi.alriro.lib.sticker.panel.StickerBackground;
import mobi.alriro.lib.sticker.panel.StickerCallback;

/**
 * A view that draws stickers through a StickerLayer renderer and forwards
 * touch and transform operations to it.
 */
public class StickerCanvasView extends View {

    /**
     * This is created by setRenderer and is null until then; most methods below dereference it
     * without a check.
     */
    private CanvasThread mCanvasThread;

    // ----------------------------------------------------------------------

    public StickerCanvasView(Context context) {
        super(context);
        init();
    }

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without this a View may skip onDraw, and all rendering happens there.
        setWillNotDraw(false);
    }

    /**
     * Each call builds a new CanvasThread, which brings a new panel and an empty background, and
     * drops everything the previous renderer held.
     */
    public void setRenderer(StickerLayer mRenderer) {
        mCanvasThread = createCanvasThread(mRenderer);
    }

    /**
     * Subclasses may override this to supply another CanvasThread; its constructor calls
     * createPanel, so panel creation happens at this point.
     */
    public CanvasThread createCanvasThread(StickerLayer mRenderer) {
        return new CanvasThread(mRenderer);
    }

    public void startRender() {
        setRenderer(new StickerLayer());
    }

    public Bitmap getResultBitmap() {
        return mCanvasThread.getResultBitmap();
    }

    /**
     * The first argument ends up as the background's color, and width and height are stored on the
     * background.
     */
    public void setBackgroundBitmap(int index, Bitmap back, int width, int height, int maxSize, boolean isCenterCrop) {
        mCanvasThread.setBackgroundBitmap(index, back, width, height, maxSize, isCenterCrop);
    }

    public void setForeGroundBitmap(Bitmap fore, int width, int height) {
        mCanvasThread.setForeGroundBitmap(fore, width, height);
    }

    public void setStickerCallBack(StickerCallback callback) {
        mCanvasThread.setStickerCallBack(callback);
    }

    // -----------------------------------------------------------------------

    public void surfaceCreated(SurfaceHolder holder) {
        // Unlike surfaceChanged, this is null-checked, so it may be called before a renderer
        // exists.
        if (null != mCanvasThread)
            mCanvasThread.surfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != mCanvasThread)
            mCanvasThread.surfaceDestroyed();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The size is stored and flagged, so the renderer's sizeChanged runs on the next onDraw.
        mCanvasThread.onWindowResize(w, h);
    }

    /**
     * Marks the drawing as paused. Must not be called before a renderer has
     * been set.
     */
    public void onPause() {
        mCanvasThread.onPause();
    }

    /**
     * Marks the drawing as resumed and notifies the renderer. Must not be
     * called before a renderer has been set.
     */
    public void onResume() {
        mCanvasThread.onResume();
    }

    public void onShow() {

        // Showing also marks the window as focused.
        mCanvasThread.onShow();

    }

    public void onHide() {

        mCanvasThread.onHide();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        mCanvasThread.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Set this before the renderer is created, because createPanel reads it only from
     * CanvasThread's constructor.
     */
    public void setImageTransformPanelClass(
            Class<? extends ImageTransformPanel> clz) {
        imageTransformPanelClass = clz;
    }

    public void setEvent(Runnable event) {
        // The runnable runs at the start of every onDraw until clearEvent is called, not just
        // once.
        mCanvasThread.setEvent(event);
    }

    public void clearEvent() {
        mCanvasThread.clearEvent();
    }

    public void addSticker(Sticker mSticker, Matrix matrix, Matrix matrix1,Matrix matrix2) {
        mCanvasThread.addSticker(mSticker, matrix,matrix1,matrix2);
    }

    public void addSticker(StickerItem sticker,int puzzleSizeType) {
        // Unlike the matrix form, this leaves the panel's selection and visibility as they were.
        mCanvasThread.addSticker(sticker,puzzleSizeType);
    }

    public void setUse(boolean isUse) {
        mCanvasThread.setUse(isUse);
    }

    public int getStickerIndexOf(StickerItem sticker) {
        return mCanvasThread.getStickerIndexOf(sticker);
    }

    public void removeSticker(StickerItem sticker) {
        mCanvasThread.removeSticker(sticker);
    }

    public void setStickerRenderable(StickerItem stickerRenderable) {
        mCanvasThread.setStickerRenderable(stickerRenderable);
    }

    public void setPanelVisible(boolean isVisible) {
        mCanvasThread.setPanelVisible(isVisible);
    }

    public void setMirror(boolean mirror) {
        mCanvasThread.setMirror(mirror);
    }

    public boolean getPanelVisible() {
        return mCanvasThread.getPanelVisible();
    }

    /**
     * Null or recycled bitmaps are ignored here, and CanvasThread checks the same again before
     * reaching the renderer.
     */
    public void replaceCurrentStickerWithImage(Bitmap mBitmap) {
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mCanvasThread.replaceCurrentStickerWithImage(mBitmap);
            }
        }
    }

    public void replaceCurrentStickerSize(int maxW, int maxH) {
        mCanvasThread.replaceCurrentStickerSize(maxW, maxH);

    }

    public void replaceCurrentStickerWithImageNoBorder(Bitmap bitmap) {
        mCanvasThread.replaceCurrentStickerWithImageNoBorder(bitmap);
    }

    public void clearStickers() {
        mCanvasThread.clearStickers();
    }
    public void clearStickersOnlyFreePuzzzle() {
        mCanvasThread.clearStickersOnlyFreePuzzle();
    }


    public List<StickerItem> getStickers() {
        return mCanvasThread.getStickers();
    }

    public void removeCurSelectedSticker() {
        mCanvasThread.removeCurSelectedSticker();
    }

    public Sticker getCurRemoveSticker() {
        return mCanvasThread.getCurRemoveSticker();
    }

    public void hideCurSelectedSticker() {
        mCanvasThread.hideCurSelectedSticker();
    }

    public void cancelSelected() {
        mCanvasThread.cancelSelected();
    }

    public void selected() {
        mCanvasThread.selected();
    }

    public void cloneCurSelectedSticker() {
        mCanvasThread.cloneCurSelectedSticker();
    }

    public int getStickersCount() {
        return mCanvasThread.getStickersCount();
    }
    public int getStickersNoFreePuzzleCount() {
        return mCanvasThread.getStickersNoFreePuzzleCount();
    }

    public void setFocusTranslate(android.graphics.PointF pointFDrag) {
        // Focus values go to the transform panel, not to the renderer.
        mCanvasThread.setFocusTranslate(pointFDrag);

    }

    public void setFocusRotate(float rotateDegrees) {
        mCanvasThread.setFocusRotate(rotateDegrees);
    }
    public void setFocusScale(float scaleFactor) {
        mCanvasThread.setFocusScale(scaleFactor);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCanvasThread.requestExitAndWait();
    }

    protected void stopDrawing() {
        mCanvasThread.requestExitAndWait();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is forwarded and the view redrawn, whatever this method returns.
        mCanvasThread.onTouchEvent(event);
        invalidate();
        // The first touch and touches on a selected sticker are always consumed
        if(mCanvasThread.getCuRenderable()!=null||iniFlag){
            // Clearing the flag means only the very first event is consumed regardless of
            // selection.
            iniFlag=false;
           return true;
        }else{
            // With no current sticker, the result comes from setTouchResult, false by default,
            // which leaves the event to parent views.
            return mTouchResult;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The null check lets the view draw before startRender; nothing is painted then.
        if (mCanvasThread != null)
            mCanvasThread.run(canvas);
    }

    /**
     * Starts true, so the first frame always calls sizeChanged, with a size of 0 by 0 if
     * surfaceChanged has not been called yet; CanvasThread.onWindowResize sets it and
     * CanvasThread.run clears it.
     */
    private boolean mSizeChanged = true;
    private boolean mTouchResult = false;
    private Class<? extends ImageTransformPanel> imageTransformPanelClass;

    public void setTouchResult(boolean b) {
        mTouchResult = b;

    }

    private boolean  iniFlag=true;
    /**
     * This is bound to the looper of the thread that constructs the view, and changeStickerSize
     * posts its work through it.
     */
    private Handler handler = new Handler();

    /**
     * Called from CanvasThread's constructor. With no class set, a plain panel is returned without
     * iniTransformPanel being called; a set class is built through its no-argument constructor,
     * and if that fails with an instantiation or access error the exception is printed and a plain
     * panel is used.
     */
    public ImageTransformPanel createPanel() {

        if (imageTransformPanelClass == null) {
            return new ImageTransformPanel(getContext());
        }
        ImageTransformPanel panel;
        try {
            panel = imageTransformPanelClass.newInstance();
            panel.iniTransformPanel(getContext());
        } catch (InstantiationException e) {
            panel = new ImageTransformPanel(getContext());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            panel = new ImageTransformPanel(getContext());
            e.printStackTrace();
        }

        return panel;

    }

    /**
     * Last known surface size, used as the divisor in changeStickerSize; 0 means no size is known
     * yet.
     */
    private float surfaceHeight=0;
    private float surfaceWidth=0;
    // Moves the stickers proportionally from the previous surface size to the new one
    public void changeStickerSize(final RectF newSize) {
        // Posting defers the work, so the stickers move and the stored size changes only after
        // this call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mCanvasThread.getStickers()==null){
                    return;
                }
                // With no previous size there is nothing to scale by, so only the new size is
                // recorded below.
                if(surfaceWidth==0||surfaceHeight==0){
                }else{
                    for (StickerItem item : mCanvasThread.getStickers()) {
                        // A free-puzzle sticker found while the old surface is under 400 in both
                        // directions ends the loop, so it and every later sticker keep their
                        // positions.
                        if(item.getSticker().getIsFreePuzzleBitmap()){
                            if(surfaceWidth<400&&surfaceHeight<400){
                                break;
                            }
                        }
                        float[] value = new float[9];
                        item.getTranslateMatrix().getValues(value);
                        // Only the translation entries, indices 2 and 5, are scaled: x=600 on an
                        // old width of 800 becomes 300 for a new width of 400.
                        float xValue = (value[2] * newSize.width()) / surfaceWidth;
                        float yValue = (value[5] * newSize.height()) / surfaceHeight;
                        if (xValue < 0) {
                            xValue = 0;
                        }
                        if (yValue < 0) {
                            yValue = 0;
                        }
                        // A position past the new edge is pulled back to six sevenths of it: for a
                        // new width of 700, x=750 becomes 700-100=600.
                        if (xValue > newSize.width()) {

                            xValue = newSize.width() - (newSize.width() / 7f);
                        }
                        if (yValue > newSize.height()) {
                            yValue = newSize.height() - (newSize.height() / 7f);
                        }
                        // setTranslate replaces the whole matrix, so any non-translation part of
                        // it is dropped.
                        item.getTranslateMatrix().setTranslate(xValue, yValue);
                    }
                }

                // This is recorded even when nothing moved, so the next call scales from this
                // size.
                surfaceWidth=newSize.width();
                surfaceHeight=newSize.height();
            }
        });

    }

    public void setSurfaceSize(RectF rectf) {
        // This sets the baseline for the next changeStickerSize without moving any sticker.
        surfaceWidth = rectf.width();
        surfaceHeight = rectf.height();
    }

    public StickerLayer getStickersRenderer() {
        return mCanvasThread.getmRenderer();
    }

    /**
     * Holds the renderer, the transform panel and the background and
     * delegates the view's operations to them.
     */
    public class CanvasThread {

        /**
         * These flags and mDone are only recorded by the lifecycle methods below and read by
         * needToWait; run does not check them before drawing.
         */
        private boolean mContextLost;
        private boolean mPaused;
        private boolean mHasSurface;
        private boolean mHasFocus;

        private boolean mDone = false;

        private int mWidth = 0;
        private int mHeight = 0;
        private StickerLayer mRenderer;
        private Runnable mEvent;

        private ImageTransformPanel mPanel;
        private StickerBackground mBackground;

        /**
         * createPanel is the outer view's method, so a subclass override or the class given to
         * setImageTransformPanelClass decides the panel type; the panel starts hidden and the
         * background starts without a bitmap.
         */
        public CanvasThread(StickerLayer r) {
            this.mRenderer = r;
            mPanel = createPanel();
            mBackground = new StickerBackground(null);
            mRenderer.setBackground(mBackground);
            mPanel.isVisible = false;
            mRenderer.setTransPanel(mPanel);
        }
        public void setStickerCallBack(StickerCallback callback){
            // Both the renderer and the panel receive the same callback.
            mRenderer.setCallback(callback);
            if(null!=mPanel){
                mPanel.setmCallback(callback);
            }
        }

        public boolean onTouchEvent(MotionEvent event) {
            mRenderer.onTouchEvent(event);
            // Always true; the outer view works out its own return value separately.
            return true;

        }

        public Bitmap getResultBitmap() {
            // Before rendering, the background is reset to color 0, no bitmap and the view's
            // current size, and it keeps that state for later frames.
            setBackgroundBitmap(0, null, getWidth(), getHeight(), 0, false);
            return mRenderer.createFrameBitmap();
        }

        public void addSticker(Sticker sticker, Matrix matrix, Matrix matrix1,Matrix B) {
            // The three matrices become translate, scale and rotate in that order; the new item is
            // then selected in the panel and the panel is shown.
            StickerItem si = new StickerItem(sticker);
            si.setTranslateMatrix(matrix);
            si.setScaleMatrix(matrix1);
            si.setRotateMatrix(B);
            mRenderer.addSticker(si);
            mPanel.setStickerRenderable(si);
            mPanel.isVisible = true;
        }

        public void addSticker(StickerItem sticker,int puzzleSizeType) {
            mRenderer.addSticker(sticker,puzzleSizeType);
        }

        public void setStickerRenderable(StickerItem stickerRenderable) {
            mPanel.setStickerRenderable(stickerRenderable);
        }

        public void setMirror(boolean mirror) {
            mPanel.setMirror(mirror);
        }

        public void setUse(boolean isUse) {
            mRenderer.setUse(isUse);
        }

        public int getStickerIndexOf(StickerItem sticker) {
            return mRenderer.getCurrentSpriteIndexOf(sticker);
        }

        public void removeSticker(StickerItem sticker) {
            mRenderer.removeSprite(sticker);
        }

        public void setPanelVisible(boolean isVisible) {
            mPanel.isVisible = isVisible;
        }

        public boolean getPanelVisible() {
            return mPanel.isVisible;
        }


        public void clearStickers() {
            mRenderer.clearStickers();
        }

        public void clearStickersOnlyFreePuzzle() {
            mRenderer.clearStickersOnlyFreePuzzle();
        }

        public List<StickerItem> getStickers() {
            return mRenderer.getStickerRenderables();
        }

        public void setBackgroundBitmap(int color, Bitmap back, int widthRatio, int heightRatio, int maxSize, boolean isCenterCrop) {
            // The ratio arguments become the background's width and height, and the bitmap field
            // is assigned directly, so null removes it.
            mBackground.setWidth(widthRatio);
            mBackground.setHeight(heightRatio);
            mBackground.setColor(color);
            mBackground.bitmap = back;
            mBackground.setCenterCrop(isCenterCrop);
        }

        public void setForeGroundBitmap(Bitmap fore, int width, int height) {
            if(fore!=null){
                // The bounds place the foreground from the top-left corner at width by height; a
                // null bitmap removes the foreground.
                BitmapDrawable bd = new BitmapDrawable(fore);
                bd.setBounds(0, 0, width, height);
                mRenderer.setForegroundBitmapDrawable(bd);
            }else{
                mRenderer.setForegroundBitmapDrawable(null);
            }
        }

        public void removeCurSelectedSticker() {
            mRenderer.removeCurSelectedSticker();
        }

        public Sticker getCurRemoveSticker() {
            return mRenderer.getCurRemoveSticker();
        }

        public void hideCurSelectedSticker() {
            mRenderer.hideCurSelectedSticker();

        }

        public void cancelSelected() {

            mRenderer.cancelSelected();

        }

        public void selected() {

            mRenderer.selected();

        }

        public void replaceCurrentStickerWithImage(Bitmap mBitmap) {
            if (mBitmap == null || mBitmap.isRecycled()) {
                return;
            }
            if (mRenderer == null) {
                return;
            }
            mRenderer.replaceCurrentStickerWithImage(mBitmap);
        }

        public void replaceCurrentStickerWithImageNoBorder(Bitmap bitmap) {
            mRenderer.replaceCurrentStickerWithImageNoBorder(bitmap);
        }
        public void replaceCurrentStickerSize(int maxW,int maxH) {
            mRenderer.replaceCurrentStickerSize(maxW,maxH);
        }

        public void cloneCurSelectedSticker() {
            mRenderer.cloneCurSelectedSticker();
        }

        public int getStickersCount() {
            return mRenderer.getStickersCount();
        }

        public int getStickersNoFreePuzzleCount() {
            return mRenderer.getStickersNoFreePuzzleCount();
        }

        public StickerItem getCuRenderable() {
            return mRenderer.getCurRenderable();
        }

        public StickerLayer getmRenderer() {
            return mRenderer;
        }

        public void run(Canvas canvas) {

            // This runs before any drawing on every frame while set, so it can change state that
            // this same frame then draws.
            if (null != mEvent) {
                mEvent.run();
            }
            // The outer flag is copied and then cleared before sizeChanged, so each resize reaches
            // the renderer once; the local name shadows the outer field.
            boolean mSizeChanged = StickerCanvasView.this.mSizeChanged;
            int w = mWidth;
            int h = mHeight;
            StickerCanvasView.this.mSizeChanged = false;

            if (mSizeChanged) {
                mRenderer.sizeChanged(w, h);
            }
            mRenderer.drawFrame(canvas);
        }

        private boolean needToWait() {
            // True when paused, unfocused, without a surface or with a lost context, unless exit
            // was requested.
            return (mPaused || !mHasFocus || !mHasSurface || mContextLost) && (!mDone);
        }

        public void surfaceCreated() {
            mHasSurface = true;
            // A new surface also clears the lost-context flag.
            mContextLost = false;
        }

        public void surfaceDestroyed() {
            mHasSurface = false;
        }

        public void onPause() {
            mPaused = true;
        }

        public void onResume() {
            mPaused = false;
            // Only resuming notifies the renderer; onPause just sets the flag.
            mRenderer.onResume();
        }

        public void onShow() {
            mRenderer.onShow();
            // Showing counts as having focus, and onHide does not clear it.
            mHasFocus = true;
        }

        public void onHide() {
            mRenderer.onHide();
        }


        public void onWindowFocusChanged(boolean hasFocus) {
            mHasFocus = hasFocus;
            if (mHasFocus) {

            }
        }

        public void requestExitAndWait() {

        }

        public void onWindowResize(int w, int h) {
            mWidth = w;
            mHeight = h;
            // CanvasThread has no field of this name, so this sets the outer view's flag that run
            // reads.
            mSizeChanged = true;

        }

        public void setEvent(Runnable runnable) {
            mEvent = runnable;
        }

        public void clearEvent() {
            mEvent = null;
        }

        public void setFocusTranslate(PointF pointFDrag) {
            // Only x and y are copied to the panel; the PointF itself is not kept.
            mPanel.setmFocusX(pointFDrag.x);
            mPanel.setmFocusY(pointFDrag.y);

        }

        public void setFocusRotate(float rotateDegrees) {
            mPanel.setmRotationDegrees(rotateDegrees);
        }
        public void setFocusScale(float scaleFactor) {
            mPanel.setmScaleFactor(scaleFactor);
        }
    }
}
