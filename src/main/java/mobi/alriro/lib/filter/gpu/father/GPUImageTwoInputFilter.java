/*
 * Adds a second input texture, sampled on texture unit 3 with its own coordinates. setBitmap keeps
 * the bitmap and queues its upload with runOnDraw, so the upload runs on the GL thread before a
 * draw. onInit queues the upload again for a bitmap given earlier. onDrawArraysPre binds the
 * texture and its coordinates before every draw. setRotation turns or mirrors only the second
 * input.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * A filter with a second input, inputImageTexture2, uploaded from a bitmap (again at each setBitmap).
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    /** Declarations of the two inputs, for the fragment shaders of subclasses. */
    protected static final String TWO_INPUT_HEADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n";

    /**
     * Looked up in onInit, once the program exists.
     */
    private int mGLAttribTextureCoordinate2;
    private int mGLUniformTexture2;
    /**
     * NO_TEXTURE until the first upload: loadTexture then creates a texture, and later uploads
     * reuse its id.
     */
    private int mSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    private FloatBuffer mTexture2CoordinatesBuffer;
    private Bitmap mBitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Without this call the coordinate buffer would stay null and onDrawArraysPre would fail
        // on it.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        mGLAttribTextureCoordinate2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mGLUniformTexture2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // A bitmap given before init has its upload queued again here.
        if (mBitmap != null) {
            setBitmap(mBitmap);
        }
    }

    public void setBitmap(final Bitmap bitmap) {
        // A null or recycled bitmap is ignored, and the bitmap set before it stays in use.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs, because the bitmap may be recycled between
                // queueing and the next draw.
                if (!bitmap.isRecycled()) {
                    // Passing the current id makes repeated setBitmap calls reuse one texture
                    // rather than create new ones.
                    mSourceTexture2 = OpenGlUtils.loadTexture(bitmap, mSourceTexture2, false);
                }
            }
        });
    }

    public Bitmap getTextureBitmap() {
        return mBitmap;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mTexture2CoordinatesBuffer = OpenGlUtils.floatBuffer(
                TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mSourceTexture2}, 0);
        // Resetting the id makes an upload after a new init create a fresh texture.
        mSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate2);
        // The sampler uniform below must name the same unit (3) that the texture is bound on.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSourceTexture2);
        GLES20.glUniform1i(mGLUniformTexture2, 3);
        // Rewound because glVertexAttribPointer reads from the buffer's current position.
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate2, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer);
    }
}
