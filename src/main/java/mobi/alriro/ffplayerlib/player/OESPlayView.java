/*
 * A GPUImage view that plays video by handing frame data, layout, filters and background settings
 * to a PlayerListener bound to its renderer, then requesting a redraw. The listener reports filter
 * changes back through a callback that installs the filter on this view. Layout size is cached by
 * updateLayout for later rotation changes. releaseFilters tears filters down in two steps, part
 * immediately and part in the next draw pass.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * 播放view
 */
public class OESPlayView extends GPUImageView implements FrameUpdater {
    private float layoutWidth;
    private float layoutHeight;
    /**
     * Whenever the controller picks a new filter chain, it is applied to this view through this
     * callback.
     */
    private PlayerListener filterController = new PlayerListener(mGPUImage.getRenderer(), new PlayerListener.FilterListener() {
        @Override
        public void onFilterChanged(GPUImageFilter filter) {
            OESPlayView.this.setFilter(filter);
        }
    });

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * The listener is registered before createSurfaceTexture so it is in place when that call
     * creates the texture.
     */
    public void setTextureListener(GPUImageRenderer.CreateTextureListener createTextureListener){
        mGPUImage.getRenderer().setCreateTextureListener(createTextureListener);
        mGPUImage.getRenderer().createSurfaceTexture();
        mGPUImage.requestRender();
    }

    public void updateLayout(float x, float y, float screenWidth, float screenHeight, int displayRotation, int lrDiff, boolean isBlur, boolean useVignetteFilter) {
        filterController.updateLayout(x, y, screenWidth, screenHeight, displayRotation, lrDiff, isBlur, useVignetteFilter);
        // Layout params are reassigned only when the size changed, avoiding a relayout on every
        // call; the float size is truncated to whole pixels.
        if (getLayoutParams().width != screenWidth || getLayoutParams().height != screenHeight) {
            getLayoutParams().width = (int) screenWidth;
            getLayoutParams().height = (int) screenHeight;
            setLayoutParams(getLayoutParams());
        }
        // Cached for setDisplayRotation, which takes no size arguments; before the first
        // updateLayout both are 0.
        layoutWidth = screenWidth;
        layoutHeight = screenHeight;
        mGPUImage.requestRender();
    }

    public void setDisplayRotation(float x, float y, int displayRotation, boolean isBlur, boolean useVignetteFilter) {
        filterController.updateLayout(x, y, layoutWidth, layoutHeight, 0, displayRotation, isBlur, useVignetteFilter);
    }

    public void setVideoFilter(GPUImageFilter filter) {
        filterController.setVideoFilter(filter);
        requestRender();
    }

    public void setEffectFilter(GPUImageFilter filter) {
        filterController.setEffectFilter(filter);
        requestRender();
    }

    /**
     * 设置背景图
     * @param bitmap 背景图
     */
    public void setBgImage(Bitmap bitmap) {
        filterController.setBgImage(bitmap);
        mGPUImage.requestRender();
    }

    /**
     * 设置背景是否有模糊效果
     * @param isUesBgBlur
     */
    public void setUesBgBlur(boolean isUesBgBlur) {
        filterController.setUseBgBlur(isUesBgBlur);
        requestRender();
    }

    public void setUseVignetteFilter(boolean useVignetteFilter) {
        filterController.setUseVignetteFilter(useVignetteFilter);
        requestRender();

    }


    /**
     * Unlike the setters above, this requests no redraw, so the new scale shows on the next
     * render.
     */
    public void setValidWidthScale(float validWidthScale) {
        filterController.setValidWidthScale(validWidthScale);
    }

    public void setValidHeightScale(float validHeightScale) {
        filterController.setValidHeightScale(validHeightScale);
    }

    @Override
    public void updateFrameToYUV(final ByteBuffer[] yuvBuffers, final int w, final int h) {
        filterController.updateFrameToYUV(yuvBuffers, w, h);
        requestRender();
    }


    @Override
    public void update() {
        filterController.update();
        mGPUImage.requestRender();
    }

    /**播放器释放filter资源*/
    public void releaseFilters() {
        if (filterController != null){
            filterController.release();
        }
        // Destruction is queued through runOnDraw and followed by requestRender so it executes in
        // the next draw pass, where the GL context is current.
        mGPUImage.getRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {
                filterController.destroyFilters();
            }
        });
        mGPUImage.requestRender();

    }

    @Override
    public void updateFrame(Bitmap bitmap) {

    }

}
