package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * 播放/录制画面的 GL 控制: 背景 (图片或模糊的画面), 按矩阵摆放的视频帧 (OES 纹理或 YUV 平面),
 * 片段滤镜, 特效滤镜和暗角组成的滤镜链, 通过 FilterListener 交给渲染器
 */
public class PlayerListener {

    public interface FilterListener {
        void onFilterChanged(GPUImageFilter filter);
    }

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "uniform mat4 uMatrix;\n"
            + "uniform vec2 uTexScale;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate * uTexScale;\n"
            + "}";

    /** 3x3 取样, uBlur 为 0 时只取中心 */
    private static final String SAMPLE = ""
            + "vec4 blurred(vec2 c) {\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int i = -1; i <= 1; i++) {\n"
            + "        for (int j = -1; j <= 1; j++) {\n"
            + "            sum += sampleAt(c + vec2(float(i), float(j)) * uBlur);\n"
            + "        }\n"
            + "    }\n"
            + "    return sum / 9.0;\n"
            + "}\n"
            + "void main() {\n"
            + "    gl_FragColor = blurred(textureCoordinate);\n"
            + "}";

    private static final String YUV_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "uniform vec2 uBlur;\n"
            + "vec4 sampleAt(vec2 c) {\n"
            + "    float y = texture2D(yTexture, c).r;\n"
            + "    float u = texture2D(uTexture, c).r - 0.5;\n"
            + "    float v = texture2D(vTexture, c).r - 0.5;\n"
            + "    y = 1.164 * (y - 0.0625);\n"
            + "    return vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n" + SAMPLE;

    /** 渲染器把解码器的 OES 画面复制成和图片一样排列的纹理 */
    private static final String FRAME_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D frameTexture;\n"
            + "uniform vec2 uBlur;\n"
            + "vec4 sampleAt(vec2 c) {\n"
            + "    return texture2D(frameTexture, c);\n"
            + "}\n" + SAMPLE;

    private static final String BITMAP_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D bgTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(bgTexture, textureCoordinate);\n"
            + "}";

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** 第一行数据在上方 */
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GPUImageRenderer renderer;
    private final boolean offscreen;
    private final FilterListener filterListener;
    private final FrameInputFilter inputFilter = new FrameInputFilter();

    private GPUImageFilter videoFilter;
    private GPUImageFilter effectFilter;
    private boolean useVignette;
    private GPUImageFilter vignetteFilter;

    private volatile boolean yuvInput;
    private ByteBuffer[] yuvPlanes;
    private int yuvWidth;
    private int yuvHeight;
    private boolean yuvChanged;

    private Bitmap bgBitmap;
    private boolean bgChanged;
    private volatile boolean useBgBlur;

    private float srcWidth = 1;
    private float srcHeight = 1;
    private float dstWidth = 1;
    private float dstHeight = 1;
    private int rotation;
    private boolean mirror;
    private boolean flip;
    private float validWidthScale = 1f;
    private float validHeightScale = 1f;

    public PlayerListener(GPUImageRenderer renderer, FilterListener filterListener) {
        this(renderer, false, filterListener);
    }

    /**
     * @param offscreen 画面读回内存 (录制), 需要上下翻转
     */
    public PlayerListener(GPUImageRenderer renderer, boolean offscreen, FilterListener filterListener) {
        this.renderer = renderer;
        this.offscreen = offscreen;
        this.filterListener = filterListener;
        setup();
    }

    /** 把当前滤镜链交给渲染器 */
    public void setup() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(inputFilter);
        if (videoFilter != null) {
            group.addFilter(videoFilter);
        }
        if (effectFilter != null) {
            group.addFilter(effectFilter);
        }
        if (useVignette) {
            if (vignetteFilter == null) {
                vignetteFilter = new GPUImageVignetteFilter(0.3f);
            }
            group.addFilter(vignetteFilter);
        }
        if (filterListener != null) {
            filterListener.onFilterChanged(group);
        }
    }

    /** 片段的滤镜 (组) */
    public void setVideoFilter(GPUImageFilter filter) {
        if (filter != videoFilter) {
            videoFilter = filter;
            setup();
        }
    }

    /** 时间线上的特效滤镜 */
    public void setEffectFilter(GPUImageFilter filter) {
        if (filter != effectFilter) {
            effectFilter = filter;
            setup();
        }
    }

    public void setUseVignetteFilter(boolean useVignetteFilter) {
        if (useVignetteFilter != useVignette) {
            useVignette = useVignetteFilter;
            setup();
        }
    }

    /** 画面只从 YUV 平面输入 (图片) */
    public void setYuvInput(boolean yuvInput) {
        this.yuvInput = yuvInput;
    }

    public synchronized void setBgImage(Bitmap bitmap) {
        bgBitmap = bitmap;
        bgChanged = true;
    }

    public void setUseBgBlur(boolean useBgBlur) {
        this.useBgBlur = useBgBlur;
    }

    public void setValidWidthScale(float validWidthScale) {
        this.validWidthScale = validWidthScale;
    }

    public void setValidHeightScale(float validHeightScale) {
        this.validHeightScale = validHeightScale;
    }

    /**
     * @param srcW 画面宽
     * @param srcH 画面高
     * @param dstW 输出宽
     * @param dstH 输出高
     * @param srcRotation 视频自带的旋转
     * @param rotate 用户设置的旋转
     */
    public synchronized void updateLayout(float srcW, float srcH, float dstW, float dstH, int srcRotation, int rotate, boolean mirror, boolean flip) {
        srcWidth = Math.max(1, srcW);
        srcHeight = Math.max(1, srcH);
        dstWidth = Math.max(1, dstW);
        dstHeight = Math.max(1, dstH);
        rotation = ((srcRotation + rotate) % 360 + 360) % 360;
        this.mirror = mirror;
        this.flip = flip;
    }

    /** 新的 YUV420P 画面, 下一次绘制时上传 */
    public synchronized void updateFrameToYUV(ByteBuffer[] yuvBuffers, int w, int h) {
        yuvPlanes = yuvBuffers;
        yuvWidth = w;
        yuvHeight = h;
        yuvChanged = true;
        yuvInput = true;
    }

    /** 解码器的纹理上有新画面 */
    public void update() {
        yuvInput = false;
    }

    /** 清除画面和背景数据 */
    public synchronized void clear() {
        yuvPlanes = null;
        yuvChanged = false;
        bgBitmap = null;
        bgChanged = true;
    }

    /** 释放 Java 端的资源 (GL 资源见 destroyFilters) */
    public void release() {
        clear();
        videoFilter = null;
        effectFilter = null;
    }

    /** 在 GL 线程删除程序和纹理 */
    public void destroyFilters() {
        inputFilter.deleteGl();
    }

    /** 按旋转/镜像/翻转把画面放进输出区域; cover 为铺满 (背景) */
    private synchronized float[] frameMatrix(boolean cover) {
        boolean swap = rotation % 180 != 0;
        float w = swap ? srcHeight : srcWidth;
        float h = swap ? srcWidth : srcHeight;
        float scale = cover ? Math.max(dstWidth / w, dstHeight / h) : Math.min(dstWidth / w, dstHeight / h);
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, scale / dstWidth, (offscreen ? -1 : 1) * scale / dstHeight, 1f);
        Matrix.rotateM(m, 0, -rotation, 0f, 0f, 1f);
        Matrix.scaleM(m, 0, mirror ? -srcWidth : srcWidth, flip ? -srcHeight : srcHeight, 1f);
        return m;
    }

    private static int loadProgram(String vertex, String fragment) {
        int[] status = new int[1];
        int vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vs, vertex);
        GLES20.glCompileShader(vs);
        int fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fs, fragment);
        GLES20.glCompileShader(fs);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    /**
     * 滤镜链的第一级: 画背景和视频帧 (YUV 模式忽略输入纹理; 否则输入纹理是解码器的画面)
     */
    private class FrameInputFilter extends GPUImageFilter {
        private final FloatBuffer cube = floats(CUBE);
        private final FloatBuffer texture = floats(TEXTURE);
        private int yuvProgram;
        private int frameProgram;
        private int bitmapProgram;
        private final int[] yuvTextures = new int[3];
        private final int[] bgTexture = new int[1];

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            if (yuvProgram == 0) {
                yuvProgram = loadProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER);
                frameProgram = loadProgram(VERTEX_SHADER, FRAME_FRAGMENT_SHADER);
                bitmapProgram = loadProgram(VERTEX_SHADER, BITMAP_FRAGMENT_SHADER);
            }
            uploadTextures();
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            boolean yuv = yuvInput;
            if (yuv && yuvTextures[0] == 0) {
                return;
            }
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            if (offscreen) {
                Matrix.scaleM(identity, 0, 1f, -1f, 1f);
            }
            if (useBgBlur) {
                drawFrame(yuv, textureId, frameMatrix(true), 0.02f);
            } else if (bgTexture[0] != 0) {
                int program = bitmapProgram;
                GLES20.glUseProgram(program);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgTexture[0]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "bgTexture"), 4);
                drawQuad(program, identity, 1f, 1f);
            }
            drawFrame(yuv, textureId, frameMatrix(false), 0f);
        }

        private void drawFrame(boolean yuv, int textureId, float[] matrix, float blur) {
            int program = yuv ? yuvProgram : frameProgram;
            GLES20.glUseProgram(program);
            if (yuv) {
                String[] names = {"yTexture", "uTexture", "vTexture"};
                for (int i = 0; i < 3; i++) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE5 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
                    GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), 5 + i);
                }
            } else {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "frameTexture"), 0);
            }
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uBlur"), blur, blur);
            drawQuad(program, matrix, validWidthScale, validHeightScale);
        }

        private void drawQuad(int program, float[] matrix, float texScaleX, float texScaleY) {
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTexScale"), texScaleX, texScaleY);
            int position = GLES20.glGetAttribLocation(program, "position");
            int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            cube.position(0);
            texture.position(0);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cube);
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, texture);
            GLES20.glEnableVertexAttribArray(coordinate);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(coordinate);
        }

        private void uploadTextures() {
            synchronized (PlayerListener.this) {
                if (yuvChanged && yuvPlanes != null) {
                    if (yuvTextures[0] == 0) {
                        GLES20.glGenTextures(3, yuvTextures, 0);
                    }
                    for (int i = 0; i < 3; i++) {
                        int w = i == 0 ? yuvWidth : yuvWidth / 2;
                        int h = i == 0 ? yuvHeight : yuvHeight / 2;
                        yuvPlanes[i].position(0);
                        bindNewTexture(GLES20.GL_TEXTURE5 + i, yuvTextures[i]);
                        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvPlanes[i]);
                    }
                    yuvChanged = false;
                }
                if (bgChanged) {
                    if (bgTexture[0] != 0) {
                        GLES20.glDeleteTextures(1, bgTexture, 0);
                        bgTexture[0] = 0;
                    }
                    if (bgBitmap != null && !bgBitmap.isRecycled()) {
                        GLES20.glGenTextures(1, bgTexture, 0);
                        bindNewTexture(GLES20.GL_TEXTURE4, bgTexture[0]);
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bgBitmap, 0);
                    }
                    bgChanged = false;
                }
            }
        }

        private void bindNewTexture(int unit, int texture) {
            GLES20.glActiveTexture(unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        void deleteGl() {
            if (yuvTextures[0] != 0) {
                GLES20.glDeleteTextures(3, yuvTextures, 0);
                yuvTextures[0] = 0;
                synchronized (PlayerListener.this) {
                    yuvChanged = yuvPlanes != null;
                }
            }
            if (bgTexture[0] != 0) {
                GLES20.glDeleteTextures(1, bgTexture, 0);
                bgTexture[0] = 0;
                bgChanged = true;
            }
            for (int program : new int[]{yuvProgram, frameProgram, bitmapProgram}) {
                if (program != 0) {
                    GLES20.glDeleteProgram(program);
                }
            }
            yuvProgram = frameProgram = bitmapProgram = 0;
        }
    }
}
