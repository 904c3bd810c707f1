/*
 * Helpers shared by the filters: loading textures from bitmaps, creating sampling textures and
 * framebuffers with a colour texture, compiling and linking shader programs, and wrapping float
 * arrays for vertex attributes. Each method works on the current GL context, so it must run on the
 * GL thread.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader, program, texture and buffer helpers of the filter framework.
 */
public class OpenGlUtils {
    /**
     * -1 marks "no texture yet", and loadTexture then creates one.
     */
    public static final int NO_TEXTURE = -1;
    private static final String TAG = "OpenGlUtils";

    /** Uploads the bitmap into the given texture, or into a new one when there is none yet. */
    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        int textureId = usedTexId;
        // With NO_TEXTURE a new texture is made and bound; any other id is bound and its contents
        // replaced.
        if (textureId == NO_TEXTURE) {
            textureId = genTexture(GLES20.GL_TEXTURE_2D);
        } else {
            // Bound so that texImage2D below writes into this texture; genTexture already binds
            // the new one.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The bitmap is recycled only after its pixels have been uploaded.
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    /** Creates a texture of the target, bound, with linear sampling clamped to the edge. */
    public static int genTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge wrapping and linear filtering without mipmaps let OpenGL ES 2.0 sample
        // textures whose sides are not powers of two.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Creates a framebuffer with an RGBA texture of the size attached; returns {framebuffer, texture}. */
    public static int[] genFrameBuffer(int width, int height) {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        int texture = genTexture(GLES20.GL_TEXTURE_2D);
        // The null data gives storage of the size with undefined contents, to be drawn into.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Leaves framebuffer 0 bound, not whatever the caller had bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{frameBuffer[0], texture};
    }

    public static void deleteFrameBuffer(int[] frameBuffer) {
        // Index 1 of the array is the texture and index 0 the framebuffer, the order
        // genFrameBuffer returns.
        GLES20.glDeleteTextures(1, frameBuffer, 1);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        // 0 means failure, since 0 is never a valid program name.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders can go once linked; GL frees them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] <= 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            return 0;
        }
        return program;
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            return 0;
        }
        return shader;
    }

    public static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native order, as GL reads it, 4 bytes per float: CUBE's 8 floats take
        // 32 bytes, and reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
