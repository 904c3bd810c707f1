/*
 * Draws the frames a decoder writes into a SurfaceTexture onto a GLSurfaceView. On the GL thread
 * an external OES texture is created and wrapped in a SurfaceTexture, which other threads fetch
 * through getSurfaceTexture. Each onDrawFrame latches the newest image, reads its transform matrix
 * and draws a full-viewport quad that samples the OES texture. pause releases the SurfaceTexture
 * and leaves frames cleared to black; after resume the next draw creates a new one, so callers
 * must fetch it again.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * 把解码器输出的 SurfaceTexture (OES 纹理) 画到 GLSurfaceView 上
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    /**
     * Multiplies texture coordinates by the SurfaceTexture transform so the image is oriented and
     * cropped as its producer specified.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
            + "}";

    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES oesTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(oesTexture, textureCoordinate);\n"
            + "}";

    /**
     * Four corners in triangle-strip order covering the whole viewport, paired with texture
     * coordinates running from 0 to 1.
     */
    private final FloatBuffer cube = OpenGlUtils.floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private final FloatBuffer texture = OpenGlUtils.floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private final float[] texMatrix = new float[16];
    private final int[] textureId = new int[1];
    private final GPUImageFilter filter = new GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER) {
        // Runs just before the filter draws: binds the OES texture to unit 0 and uploads the
        // matrix read in onDrawFrame.
        @Override
        protected void onDrawArraysPre() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), "oesTexture"), 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(getProgram(), "uTexMatrix"), 1, false, texMatrix, 0);
        }
    };
    private SurfaceTexture surfaceTexture;
    private volatile boolean paused;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        filter.init();
        textureId[0] = 0;
        createTexture();
    }

    private void createTexture() {
        textureId[0] = OpenGlUtils.genTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        synchronized (this) {
            surfaceTexture = new SurfaceTexture(textureId[0]);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (paused) {
            return;
        }
        // Locked because pause may release and null the SurfaceTexture from another thread; once
        // released, a new one is created here on the GL thread.
        synchronized (this) {
            if (surfaceTexture == null) {
                createTexture();
            }
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        }
        // The input id is NO_TEXTURE because the picture comes from the OES texture bound in
        // onDrawArraysPre.
        filter.onDraw(OpenGlUtils.NO_TEXTURE, cube, texture);
    }

    /** GL 线程暂停前释放 SurfaceTexture */
    public synchronized void pause() {
        paused = true;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void resume() {
        paused = false;
    }

    public synchronized SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }
}
