package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * An on-screen GL surface that shows an image or a video frame through a filter.
 */
public class GPUImageView extends GLSurfaceView {
    public GPUImage mGPUImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(this);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
    }
}
