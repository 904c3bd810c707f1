/*
 * Renders on the GLSurfaceView's GL thread. Callers on other threads queue work through runOnDraw,
 * and onDrawFrame runs that queue before it draws anything. A loaded bitmap texture takes
 * priority. Otherwise, if a SurfaceTexture and the offscreen framebuffer exist, the OES filter
 * copies the newest video frame into that framebuffer, and its colour texture goes to the main
 * filter. The vertex positions come from a fit cube, rebuilt whenever the image size, output size
 * or rotation changes.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.DrawTaskQueue;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws the input through the filter: the image set with setImageBitmap, fitted whole into the
 * output, or else the latest frame of the SurfaceTexture made by createSurfaceTexture (a decoder
 * writes into it). A video frame is first copied into a framebuffer texture laid out like an
 * uploaded bitmap, so both inputs take the same texture coordinates.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    /**
     * Called on the GL thread with the new external texture and its SurfaceTexture, so a producer
     * can be attached to them.
     */
    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    /**
     * Applies the SurfaceTexture's transform matrix to the coordinates, because an external image
     * may be flipped or cropped compared with plain 0..1 coordinates.
     */
    private static final String OES_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";
    /**
     * External OES textures need this extension and the samplerExternalOES type; they cannot be
     * sampled through sampler2D.
     */
    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final DrawTaskQueue mRunOnDraw = new DrawTaskQueue();
    /**
     * These buffers are fixed, unlike mGLCubeBuffer and mGLTextureBuffer, so the video copy
     * ignores image fitting and rotation.
     */
    private final FloatBuffer mFullCubeBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.CUBE);
    private final FloatBuffer mBitmapTextureBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    /**
     * Filled by getTransformMatrix for each video frame and read by mOESFilter in the same draw.
     */
    private final float[] mSurfaceTransform = new float[16];
    private FloatBuffer mGLCubeBuffer;
    private FloatBuffer mGLTextureBuffer;
    private GPUImageFilter mFilter;
    /**
     * NO_TEXTURE means no bitmap is loaded, which lets onDrawFrame fall back to the video input.
     */
    private int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mImageWidth;
    private int mImageHeight;
    private Rotation mRotation = Rotation.NORMAL;

    private CreateTextureListener mCreateTextureListener;
    /**
     * Written only inside tasks that run on the draw thread; onDrawFrame copies it into a local
     * before using it.
     */
    private volatile SurfaceTexture mSurfaceTexture;
    private int mOESTextureId = OpenGlUtils.NO_TEXTURE;
    /**
     * Recorded on every frame so releaseSurfaceTexture can tell whether it is already running on
     * the GL thread.
     */
    private volatile Thread mDrawThread;
    /**
     * onDraw receives NO_TEXTURE for this filter and so skips its own GL_TEXTURE_2D binding; this
     * hook binds the external texture to unit 0 instead.
     */
    private final GPUImageFilter mOESFilter = new GPUImageFilter(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER) {
        @Override
        protected void onDrawArraysPre() {
            // The location is looked up again on every draw.
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(getProgram(), "textureTransform"), 1, false,
                    mSurfaceTransform, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOESTextureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
    };
    /**
     * Index 0 is the framebuffer and index 1 its colour texture, as drawSurfaceFrame uses them.
     */
    private int[] mOESFrameBuffer;

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
        // Builds the texture-coordinate and cube buffers so the first frame has them even if
        // setRotation is never called.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Both programs are built here because a newly created EGL context has none of the earlier
        // GL objects.
        mOESFilter.init();
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Filters such as the sharpen filter derive their texel size from this.
        mFilter.onOutputSizeChanged(width, height);
        // The old framebuffer is deleted before a new one is made at the new size, so the video
        // copy always matches the viewport.
        if (mOESFrameBuffer != null) {
            OpenGlUtils.deleteFrameBuffer(mOESFrameBuffer);
        }
        mOESFrameBuffer = OpenGlUtils.genFrameBuffer(width, height);
        // The fit depends on the output size, so the cube is rebuilt.
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        mDrawThread = Thread.currentThread();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued changes such as a new filter, image or SurfaceTexture take effect before this
        // frame's input is chosen.
        mRunOnDraw.runAll();
        // The fields are read once into locals so the checks and the draw see the same values.
        int textureId = mGLTextureId;
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        // A loaded bitmap takes priority over video. With neither, NO_TEXTURE is passed and the
        // filter draws without binding an input.
        if (textureId == OpenGlUtils.NO_TEXTURE && surfaceTexture != null && mOESFrameBuffer != null) {
            textureId = drawSurfaceFrame(surfaceTexture);
        }
        mFilter.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    private int drawSurfaceFrame(SurfaceTexture surfaceTexture) {
        // Latches the newest frame into the external texture. This must run on the thread that
        // owns the GL context, which this draw thread does.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mSurfaceTransform);
        int[] target = new int[1];
        // Saves the current framebuffer binding and restores it afterwards, so the main filter
        // draws where it would have without the copy.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOESFrameBuffer[0]);
        mOESFilter.onDraw(OpenGlUtils.NO_TEXTURE, mFullCubeBuffer, mBitmapTextureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        return mOESFrameBuffer[1];
    }

    public void setCreateTextureListener(CreateTextureListener listener) {
        mCreateTextureListener = listener;
    }

    /** Queues the making of a new video input texture; the listener gets it on the GL thread. */
    public void createSurfaceTexture() {
        // Queued because the texture and SurfaceTexture need the GL context. Any earlier one is
        // released first, so only one exists at a time.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                releaseSurfaceTextureOnDraw();
                mOESTextureId = OpenGlUtils.genTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                // The field is set before the listener is told, so the next frame can already read
                // from it.
                mSurfaceTexture = new SurfaceTexture(mOESTextureId);
                if (mCreateTextureListener != null) {
                    mCreateTextureListener.onCreate(mOESTextureId, mSurfaceTexture);
                }
            }
        });
    }

    public void releaseSurfaceTexture() {
        // On the GL thread the release happens at once; from any other thread it is queued,
        // because glDeleteTextures needs the context.
        if (Thread.currentThread() == mDrawThread) {
            releaseSurfaceTextureOnDraw();
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                releaseSurfaceTextureOnDraw();
            }
        });
    }

    private void releaseSurfaceTextureOnDraw() {
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        // The field is cleared before release, and the texture id is reset after deletion. A
        // repeated call therefore finds null and NO_TEXTURE and does nothing.
        mSurfaceTexture = null;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        final int textureId = mOESTextureId;
        mOESTextureId = OpenGlUtils.NO_TEXTURE;
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old program is deleted and the new one built on the GL thread.
                GPUImageFilter oldFilter = mFilter;
                mFilter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                mFilter.init();
                // The new program is made current before the size handler runs, in case a subclass
                // sets uniforms there directly.
                GLES20.glUseProgram(mFilter.getProgram());
                // Passes the saved output size, since onSurfaceChanged does not run again for a
                // filter swapped in later.
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                // Going back to NO_TEXTURE lets the next frame fall back to video; the zero sizes
                // go into the fit cube.
                mGLTextureId = OpenGlUtils.NO_TEXTURE;
                mImageWidth = 0;
                mImageHeight = 0;
                adjustImageScaling();
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        // A null bitmap is ignored and the current image stays.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The size is read before loadTexture, which is given the recycle flag.
                mImageWidth = bitmap.getWidth();
                mImageHeight = bitmap.getHeight();
                // Receives the current id and keeps whatever id comes back.
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, mGLTextureId, recycle);
                adjustImageScaling();
            }
        });
    }

    /**
     * Swaps the buffers directly on the caller's thread rather than through the draw queue.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRotation = rotation;
        mGLTextureBuffer = OpenGlUtils.floatBuffer(
                TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical));
        adjustImageScaling();
    }

    /**
     * Rebuilt from the image size, output size and rotation; every method that changes one of
     * these calls it.
     */
    private void adjustImageScaling() {
        mGLCubeBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.getFitCube(
                mImageWidth, mImageHeight, mOutputWidth, mOutputHeight, mRotation));
    }

    public void runOnDraw(Runnable runnable) {
        mRunOnDraw.add(runnable);
    }
}
