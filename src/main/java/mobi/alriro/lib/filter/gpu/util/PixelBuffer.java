/*
 * Draws offscreen with an EGL pbuffer of a fixed size. The constructor sets up an OpenGL ES 2
 * context with 8-bit RGBA and no depth or stencil, then makes it current on the calling thread, so
 * every later call must run on that thread. setRenderer runs the renderer's surface callbacks
 * once. render draws one frame and reads it back, and destroy releases the surface and context.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An offscreen EGL pbuffer of the size, current on the thread that made it: the renderer draws
 * into it and the pixels are read back (first row = bottom of the picture).
 */
public class PixelBuffer {
    /**
     * EGL attribute values that the EGL10 interface does not define.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    protected final int mWidth;
    protected final int mHeight;
    private final EGL10 mEGL;
    private final EGLDisplay mEGLDisplay;
    private final EGLConfig mEGLConfig;
    private final EGLContext mEGLContext;
    private final EGLSurface mEGLSurface;
    private final GL10 mGL;
    private GLSurfaceView.Renderer mRenderer;

    public PixelBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
        mEGL = (EGL10) EGLContext.getEGL();
        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The EGL version this call reports is not used.
        mEGL.eglInitialize(mEGLDisplay, new int[2]);
        int[] configAttribs = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // Only the first matching config is taken.
        mEGL.eglChooseConfig(mEGLDisplay, configAttribs, configs, 1, new int[1]);
        mEGLConfig = configs[0];
        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        mGL = (GL10) mEGLContext.getGL();
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        // A renderer must be set before render or getBitmap, which call it without a null check.
        mRenderer.onSurfaceCreated(mGL, mEGLConfig);
        mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
    }

    /** Draws one frame and reads it into the buffer, which is left at position 0. */
    protected IntBuffer render(IntBuffer buffer) {
        mRenderer.onDrawFrame(mGL);
        buffer.position(0);
        // Reads RGBA bytes starting at the bottom row of the picture.
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        return buffer;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // One int per 4-byte pixel (a 100x50 frame takes 5000 ints). The bytes are copied in
        // order, so the bitmap's first row holds the picture's bottom row.
        bitmap.copyPixelsFromBuffer(render(IntBuffer.allocate(mWidth * mHeight)));
        return bitmap;
    }

    public void destroy() {
        // The context is released from the thread before the surface and context are destroyed.
        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
        mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
    }
}
