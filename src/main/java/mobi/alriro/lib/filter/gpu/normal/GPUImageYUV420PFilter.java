package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws a planar YUV 4:2:0 frame (Y plane of width x height, U and V planes of half the size,
 * rounded up) as RGB: the planes are luminance textures on the given texture units.
 */
public class GPUImageYUV420PFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "uniform mat4 yuvToRgb;\n"
            + "void main() {\n"
            + "    vec4 yuv = vec4(texture2D(yTexture, textureCoordinate).r,\n"
            + "                    texture2D(uTexture, textureCoordinate).r,\n"
            + "                    texture2D(vTexture, textureCoordinate).r, 1.0);\n"
            + "    gl_FragColor = vec4(clamp((yuvToRgb * yuv).rgb, 0.0, 1.0), 1.0);\n"
            + "}";

    /** BT.601 video range, column-major: rgb = M * (y, u, v, 1) with y, u, v in 0..1. */
    public static final float[] YUV_TO_RGB = {
            1.164f, 1.164f, 1.164f, 0f,
            0f, -0.392f, 2.017f, 0f,
            1.596f, -0.813f, 0f, 0f,
            -0.8710f, 0.5295f, -1.0815f, 1f,
    };

    private final int[] mTextureUnits;
    private final int[] mSamplers;
    private final int[] mPlaneTextures = new int[3];

    public GPUImageYUV420PFilter(int texUnitY, int texUnitU, int texUnitV, int samplerY, int samplerU, int samplerV) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mTextureUnits = new int[]{texUnitY, texUnitU, texUnitV};
        mSamplers = new int[]{samplerY, samplerU, samplerV};
        setUniform("yuvToRgb", YUV_TO_RGB);
    }

    /** Width and height of plane 0 (Y) or of plane 1 and 2 (U, V) of a frame: {width, height}. */
    public static int[] planeSize(int plane, int width, int height) {
        return plane == 0 ? new int[]{width, height} : new int[]{(width + 1) / 2, (height + 1) / 2};
    }

    @Override
    public void onInit() {
        super.onInit();
        GLES20.glGenTextures(3, mPlaneTextures, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(3, mPlaneTextures, 0);
    }

    /** Queues the upload of the three planes of a frame; they are drawn from the next draw on. */
    public void updateYUV(final ByteBuffer[] planes, final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                for (int i = 0; i < 3; i++) {
                    int[] size = planeSize(i, width, height);
                    GLES20.glActiveTexture(mTextureUnits[i]);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPlaneTextures[i]);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    planes[i].position(0);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, size[0], size[1], 0,
                            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
                }
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        String[] names = {"yTexture", "uTexture", "vTexture"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(mTextureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPlaneTextures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), names[i]), mSamplers[i]);
        }
    }
}
