/*
 * Base for the filters. init builds the program on the GL thread. Each onDraw makes the program
 * current, runs queued tasks, binds the position and texture-coordinate buffers and the input
 * texture, sets every stored uniform and draws a four-vertex strip. Subclasses supply shaders,
 * keep named values with setUniform or queue one-off GL calls with runOnDraw. They can also hook
 * onInit, onDestroy, onOutputSizeChanged and onDrawArraysPre.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.lib.filter.gpu.util.DrawTaskQueue;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * One GLSL program: draws the input texture into the bound framebuffer through a vertex and
 * fragment shader. Uniform changes are queued and run on the GL thread before the next draw.
 */
public class GPUImageFilter {
    /**
     * Passes positions through and hands the texture coordinate on as textureCoordinate, the
     * varying that the fragment shaders here read.
     */
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final DrawTaskQueue mRunOnDraw = new DrawTaskQueue();
    /**
     * Keeps insertion order; setting a name again changes only its value and keeps its place.
     * Guarded by its own lock because setUniform may run on any thread while a draw reads the map.
     */
    private final Map<String, float[]> mUniforms = new LinkedHashMap<String, float[]>();
    private final String mVertexShader;
    private final String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    /**
     * Set only after onInit returns and cleared by destroy; onDraw draws nothing while it is
     * false.
     */
    private boolean mIsInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Needs a current GL context; subclasses extend onInit and must call super so the program and
     * locations exist.
     */
    public final void init() {
        onInit();
        mIsInitialized = true;
    }

    public void onInit() {
        // Attribute and uniform names must match the shader sources; a name the program lacks
        // gives location -1.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
    }

    public final void destroy() {
        // After this, onDraw still runs queued tasks but draws nothing.
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    /**
     * Only stores the size; overrides must call super, as the sharpen filter does.
     */
    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is made current before the queued tasks, because any glUniform calls in them
        // apply to the current program.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        // Each buffer is rewound because glVertexAttribPointer reads from its position; every
        // vertex is two floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // NO_TEXTURE skips the binding so a subclass can bind another texture type in
        // onDrawArraysPre, as the renderer's OES copy does.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        // Stored uniforms are set before onDrawArraysPre, so a subclass hook can still override
        // them.
        applyUniforms();
        onDrawArraysPre();
        // A four-vertex triangle strip, so both buffers must hold at least four coordinate pairs.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    /** Keeps the value of a float, vec2..vec4 or mat4 (16 values) uniform, set at every draw. */
    protected void setUniform(String name, float... values) {
        synchronized (mUniforms) {
            mUniforms.put(name, values);
        }
    }

    private void applyUniforms() {
        synchronized (mUniforms) {
            for (Map.Entry<String, float[]> uniform : mUniforms.entrySet()) {
                // Looked up by name on every draw; a name the shader lacks gives -1, and GL
                // ignores uniform calls at -1.
                int location = GLES20.glGetUniformLocation(mGLProgId, uniform.getKey());
                float[] v = uniform.getValue();
                // The number of values picks the call; for example, texelSize with two values goes
                // to glUniform2fv, and any other count goes to glUniformMatrix4fv.
                switch (v.length) {
                    case 1:
                        GLES20.glUniform1fv(location, 1, v, 0);
                        break;
                    case 2:
                        GLES20.glUniform2fv(location, 1, v, 0);
                        break;
                    case 3:
                        GLES20.glUniform3fv(location, 1, v, 0);
                        break;
                    case 4:
                        GLES20.glUniform4fv(location, 1, v, 0);
                        break;
                    default:
                        GLES20.glUniformMatrix4fv(location, 1, false, v, 0);
                        break;
                }
            }
        }
    }

    protected void runPendingOnDrawTasks() {
        mRunOnDraw.runAll();
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getProgram() {
        return mGLProgId;
    }

    /**
     * Queued, so the value is written at the next onDraw after this program is current; the
     * location must belong to this program.
     */
    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    /**
     * Also queued; point is read when the task runs, not when it is queued.
     */
    protected void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2f(location, point.x, point.y);
            }
        });
    }

    protected void runOnDraw(Runnable runnable) {
        mRunOnDraw.add(runnable);
    }
}
