/*
 * Shows a player background on the GPU, selected through setBackgroundRes as either a blur setting
 * or a flat color. A color is painted into a small bitmap and given to the GPU image behind a
 * pass-through filter, and update() only asks for a redraw.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.Rotation;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * 播放器view
 */

public class BgPlayView extends GPUImageView implements FrameUpdater {

    private Handler handler;
    private Rotation rotation;
    private BackgroundRes backgroundRes;
    private BackgroundRes previousBackgroundRes;
    private Bitmap colorBitmap;
    private float bgWidthScale = 1.0f;
    private float bgHeightScale = 1.0f;
    private float topWidthScale = 1.0f;
    private float topHeightScale = 1.0f;

    private float bgScale;

    private float topScale;

    public BgPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        rotation = Rotation.ROTATE_0;
        // The renderer's surface texture is created once, at construction.
        mGPUImage.getRenderer().createSurfaceTexture();
    }

    @Override
    public void updateFrameToYUV(final ByteBuffer[] yuvBuffers, final int w, final int h) {

    }

    @Override
    public void update() {

        mGPUImage.requestRender();
    }

    @Override
    public void updateFrame(Bitmap bitmap) {

    }

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        // Remembers an outgoing color resource for the identity check below. A non-color outgoing
        // resource leaves the last color recorded, so switching back to that same color object
        // reuses its bitmap.
        if (this.backgroundRes instanceof ColorBackgroundRes) previousBackgroundRes = this.backgroundRes;
        this.backgroundRes = backgroundRes;
        if (backgroundRes instanceof BlurBackgroundRes) {
            BlurBackgroundRes blurBackgroundRes = (BlurBackgroundRes) backgroundRes;
            setBgBlurSize(blurBackgroundRes.getBlurRadius());
        } else if (backgroundRes instanceof ColorBackgroundRes) {
            final ColorBackgroundRes colorBackgroundRes = (ColorBackgroundRes) backgroundRes;
            setFilter(new GPUImageNoFilter());
            // This is a reference comparison: the same ColorBackgroundRes instance skips the
            // rebuild, while another instance, even with an equal color, repaints.
            if (previousBackgroundRes != backgroundRes) {
                previousBackgroundRes = backgroundRes;
                if (colorBitmap != null && !colorBitmap.isRecycled()) colorBitmap.recycle();
                // A 60x60 bitmap holds the flat color, and the old one is recycled first so only
                // one is kept.
                colorBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(colorBitmap);
                canvas.drawColor(colorBackgroundRes.getColor());
            }
            if (colorBitmap != null && !colorBitmap.isRecycled())
                mGPUImage.setImage(colorBitmap);

        }
        // Redraw is requested for every resource, including null, which only replaces the stored
        // field.
        mGPUImage.requestRender();
    }

    public void setBgBlurSize(int radius) {

    }

    public void setBgScale(float bgScale) {
        this.bgScale = bgScale;
    }

    public void setTopScale(float topScale) {
        this.topScale = topScale;
    }
}
