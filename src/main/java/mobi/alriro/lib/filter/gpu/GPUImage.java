/*
 * Connects the view to a renderer that starts with a plain GPUImageFilter. Filter and image
 * changes go to the renderer, which queues them for its GL thread. A redraw is then requested,
 * because the view draws only when asked.
 */
package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Joins a GLSurfaceView to the renderer: the view renders when asked to, through the renderer's filter.
 */
public class GPUImage {
    private final GPUImageRenderer mRenderer;
    private final GLSurfaceView mGlSurfaceView;

    public GPUImage(GLSurfaceView view) {
        mRenderer = new GPUImageRenderer(new GPUImageFilter());
        mGlSurfaceView = view;
        // This must come before setRenderer, because GLSurfaceView accepts the client version only
        // while no renderer is set; 2 matches the GLES20 calls.
        view.setEGLContextClientVersion(2);
        view.setRenderer(mRenderer);
        // This must come after setRenderer, which starts the render thread that takes the mode.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public GPUImageRenderer getRenderer() {
        return mRenderer;
    }

    public void requestRender() {
        mGlSurfaceView.requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        mRenderer.setImageBitmap(bitmap, false);
        requestRender();
    }

    public void deleteImage() {
        mRenderer.deleteImage();
    }
}
