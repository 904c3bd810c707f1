/*
 * Builds the GL filter chain for playing and recording: a first stage that draws a background and
 * the placed video frame, then an optional clip filter, effect filter and vignette. Layout, YUV
 * planes and the background bitmap are stored under this object's lock together with change flags;
 * the first stage, on the GL thread, uploads pending data at the start of each draw. Any change in
 * which filters are used rebuilds the group and hands it to FilterListener. destroyFilters frees
 * the first stage's GL objects and must run on the GL thread.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * 播放/录制画面的 GL 控制: 背景 (图片或模糊的画面), 按矩阵摆放的视频帧 (OES 纹理或 YUV 平面),
 * 片段滤镜, 特效滤镜和暗角组成的滤镜链, 通过 FilterListener 交给渲染器
 */
public class PlayerListener {

    public interface FilterListener {
        void onFilterChanged(GPUImageFilter filter);
    }

    /**
     * uMatrix places and orients the quad built by frameMatrix; uTexScale shrinks texture
     * coordinates so only the valid part is sampled, e.g. 0.5 keeps coordinates 0 to 0.5 on that
     * axis.
     */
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

    /** 渲染器把解码器的 OES 画面 (YUV 平面先画成 RGB) 复制成和图片一样排列的纹理 */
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

    private final GPUImageRenderer renderer;
    /**
     * When true, both frameMatrix and the background matrix negate Y, turning the picture upside
     * down for read-back.
     */
    private final boolean offscreen;
    private final FilterListener filterListener;
    private final FrameInputFilter inputFilter = new FrameInputFilter();

    private GPUImageFilter videoFilter;
    private GPUImageFilter effectFilter;
    private boolean useVignette;
    private GPUImageFilter vignetteFilter;

    /**
     * Read on the GL thread in onDraw, hence volatile; true selects the converted YUV frame, false
     * the texture passed into onDraw.
     */
    private volatile boolean yuvInput;
    private ByteBuffer[] yuvPlanes;
    private int yuvWidth;
    private int yuvHeight;
    /**
     * Set when new planes arrive and cleared once uploadTextures has drawn them into yuvFrame;
     * guarded by this object's lock.
     */
    private boolean yuvChanged;

    private Bitmap bgBitmap;
    private boolean bgChanged;
    private volatile boolean useBgBlur;

    /**
     * Sizes start at 1 and updateLayout clamps them to at least 1, so frameMatrix never divides by
     * zero.
     */
    private float srcWidth = 1;
    private float srcHeight = 1;
    private float dstWidth = 1;
    private float dstHeight = 1;
    private int rotation;
    private boolean mirror;
    private boolean flip;
    /**
     * Fractions of the frame texture that hold picture; they scale the frame's coordinates only,
     * never the background image's.
     */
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
        // The order is fixed: frame input, clip filter, effect filter, vignette; filters that are
        // null or switched off are left out. The vignette is created once with 0.3 and reused.
        // Since the constructor calls this, the listener first receives a group holding only the
        // input stage.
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
        // Compares by identity, so passing the same instance again does not rebuild the group.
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
        // Only records the bitmap; its texture is made on the GL thread at the next draw, and a
        // bitmap recycled by then leaves no background.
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
        // Sizes below 1 become 1. The rotation sum is brought into 0 to 359 even when negative: 90
        // plus -180 gives -90, and (-90 + 360) % 360 = 270.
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
        // Keeps references to the caller's buffers, which uploadTextures reads on the GL thread at
        // the next draw, and switches input to YUV.
        yuvPlanes = yuvBuffers;
        yuvWidth = w;
        yuvHeight = h;
        yuvChanged = true;
        yuvInput = true;
    }

    /** 解码器的纹理上有新画面 */
    public void update() {
        // Switches input back to the texture passed into onDraw; stored YUV planes are kept.
        yuvInput = false;
    }

    /** 清除画面和背景数据 */
    public synchronized void clear() {
        // bgChanged makes the next draw delete the background texture; the already converted
        // yuvFrame stays and is still drawn while YUV input is on.
        yuvPlanes = null;
        yuvChanged = false;
        bgBitmap = null;
        bgChanged = true;
    }

    /** 释放 Java 端的资源 (GL 资源见 destroyFilters) */
    public void release() {
        // Drops the clip and effect filters without calling setup, so the group last handed to the
        // listener is not rebuilt.
        clear();
        videoFilter = null;
        effectFilter = null;
    }

    /** 在 GL 线程删除程序和纹理 */
    public void destroyFilters() {
        // Needs the GL context current; deleteGl sets the change flags again so data still held is
        // uploaded afresh on the next draw.
        inputFilter.deleteGl();
    }

    /** 按旋转/镜像/翻转把画面放进输出区域; cover 为铺满 (背景) */
    private synchronized float[] frameMatrix(boolean cover) {
        // Fits the rotated frame into the output: at 90 or 270 degrees the source width and height
        // swap. cover takes the larger ratio to fill and crop, otherwise the smaller one to fit.
        // Example: 1920x1080 into 1080x1080 at 0 degrees gives fit scale min(0.5625, 1) = 0.5625,
        // so the quad spans x ±1.0 and y ±0.5625; cover scale 1 spans x ±1.78 and y ±1.
        boolean swap = rotation % 180 != 0;
        float w = swap ? srcHeight : srcWidth;
        float h = swap ? srcWidth : srcHeight;
        float scale = cover ? Math.max(dstWidth / w, dstHeight / h) : Math.min(dstWidth / w, dstHeight / h);
        float[] m = new float[16];
        // scaleM and rotateM multiply on the right, so each vertex is first scaled to source
        // pixels (negated for mirror or flip), then rotated clockwise by rotation degrees, then
        // scaled into clip space with Y negated when offscreen.
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, scale / dstWidth, (offscreen ? -1 : 1) * scale / dstHeight, 1f);
        Matrix.rotateM(m, 0, -rotation, 0f, 0f, 1f);
        Matrix.scaleM(m, 0, mirror ? -srcWidth : srcWidth, flip ? -srcHeight : srcHeight, 1f);
        return m;
    }

    /**
     * 滤镜链的第一级: 画背景和视频帧 (YUV 模式忽略输入纹理; 否则输入纹理是解码器的画面)
     */
    private class FrameInputFilter extends GPUImageFilter {
        private final FloatBuffer cube = OpenGlUtils.floatBuffer(TextureRotationUtil.CUBE);
        /** 第一行数据在上方 */
        private final FloatBuffer texture = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        private final FloatBuffer yuvTexture = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_FRAMEBUFFER);
        /**
         * Uses texture units 5 to 7, apart from unit 0 for the frame and unit 4 for the
         * background.
         */
        private final GPUImageYUV420PFilter yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5,
                GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
        /** YUV 画面画成的 RGB 纹理 {framebuffer, texture} 和它的宽高 */
        private int[] yuvFrame;
        private int yuvFrameWidth;
        private int yuvFrameHeight;
        private int frameProgram;
        private int bitmapProgram;
        private final int[] bgTexture = new int[1];

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            // The two programs are loaded in the same branch as yuvFilter.init, so they are built
            // only while yuvFilter reports itself uninitialized.
            if (!yuvFilter.isInitialized()) {
                yuvFilter.init();
                frameProgram = OpenGlUtils.loadProgram(VERTEX_SHADER, FRAME_FRAGMENT_SHADER);
                bitmapProgram = OpenGlUtils.loadProgram(VERTEX_SHADER, BITMAP_FRAGMENT_SHADER);
            }
            uploadTextures();
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The volatile flag is read once so the check and the texture choice agree within this
            // frame; in YUV mode with nothing converted yet the output stays black.
            boolean yuv = yuvInput;
            if (yuv && yuvFrame == null) {
                return;
            }
            int frame = yuv ? yuvFrame[1] : textureId;
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            // Matrix for the background image quad, flipped like frameMatrix when offscreen.
            if (offscreen) {
                Matrix.scaleM(identity, 0, 1f, -1f, 1f);
            }
            // A blurred background wins over a background image: the frame itself is drawn to
            // cover the output with uBlur 0.02, so the shader averages nine samples spaced 0.02
            // apart in texture coordinates.
            if (useBgBlur) {
                drawFrame(frame, frameMatrix(true), 0.02f);
            } else if (bgTexture[0] != 0) {
                int program = bitmapProgram;
                GLES20.glUseProgram(program);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgTexture[0]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "bgTexture"), 4);
                drawQuad(program, identity, 1f, 1f);
            }
            drawFrame(frame, frameMatrix(false), 0f);
        }

        /**
         * Binds the frame to unit 0; the valid-area texture scale applies to both the blurred
         * background and the fitted frame.
         */
        private void drawFrame(int textureId, float[] matrix, float blur) {
            int program = frameProgram;
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "frameTexture"), 0);
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uBlur"), blur, blur);
            drawQuad(program, matrix, validWidthScale, validHeightScale);
        }

        private void drawQuad(int program, float[] matrix, float texScaleX, float texScaleY) {
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTexScale"), texScaleX, texScaleY);
            int position = GLES20.glGetAttribLocation(program, "position");
            int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            // Rewound on every draw because glVertexAttribPointer reads from each buffer's current
            // position.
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
            // Holds the outer lock so planes or the bitmap cannot be swapped mid-upload.
            synchronized (PlayerListener.this) {
                if (yuvChanged && yuvPlanes != null) {
                    int[] target = new int[1];
                    int[] viewport = new int[4];
                    // The group may be drawing into its own framebuffer, so the current binding
                    // and viewport are saved here and restored after the YUV pass.
                    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
                    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
                    // The RGB target is reallocated only when the frame size changes; frames of
                    // the same size reuse it.
                    if (yuvFrame == null || yuvFrameWidth != yuvWidth || yuvFrameHeight != yuvHeight) {
                        if (yuvFrame != null) {
                            OpenGlUtils.deleteFrameBuffer(yuvFrame);
                        }
                        yuvFrame = OpenGlUtils.genFrameBuffer(yuvWidth, yuvHeight);
                        yuvFrameWidth = yuvWidth;
                        yuvFrameHeight = yuvHeight;
                    }
                    // Converts the planes to RGB by drawing yuvFilter into yuvFrame at the frame's
                    // own size.
                    yuvFilter.updateYUV(yuvPlanes, yuvWidth, yuvHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, yuvFrame[0]);
                    GLES20.glViewport(0, 0, yuvWidth, yuvHeight);
                    yuvFilter.onDraw(OpenGlUtils.NO_TEXTURE, cube, yuvTexture);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                    GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
                    yuvChanged = false;
                }
                if (bgChanged) {
                    if (bgTexture[0] != 0) {
                        GLES20.glDeleteTextures(1, bgTexture, 0);
                        bgTexture[0] = 0;
                    }
                    if (bgBitmap != null && !bgBitmap.isRecycled()) {
                        bgTexture[0] = OpenGlUtils.loadTexture(bgBitmap, OpenGlUtils.NO_TEXTURE, false);
                    }
                    bgChanged = false;
                }
            }
        }

        void deleteGl() {
            // After the GL objects are freed, the change flags are set again if data is still
            // held, so the next onDraw uploads it into new objects.
            if (yuvFrame != null) {
                OpenGlUtils.deleteFrameBuffer(yuvFrame);
                yuvFrame = null;
                synchronized (PlayerListener.this) {
                    yuvChanged = yuvPlanes != null;
                }
            }
            if (bgTexture[0] != 0) {
                GLES20.glDeleteTextures(1, bgTexture, 0);
                bgTexture[0] = 0;
                bgChanged = true;
            }
            yuvFilter.destroy();
            for (int program : new int[]{frameProgram, bitmapProgram}) {
                if (program != 0) {
                    GLES20.glDeleteProgram(program);
                }
            }
            // Reset to 0 so a second call does not delete the same program ids again.
            frameProgram = bitmapProgram = 0;
        }
    }
}
