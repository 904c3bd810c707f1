/*
 * Runs a list of filters as one filter, each drawing from the previous one's output. onInit
 * initialises each filter in turn and onDestroy frees the group's framebuffers before destroying
 * the filters. onOutputSizeChanged passes the size to every filter and makes one framebuffer for
 * each filter but the last. onDraw draws nothing until that has happened, because it needs exactly
 * one framebuffer fewer than there are filters. The first filter gets the caller's coordinates;
 * each later one gets the group's own quad and framebuffer texture coordinates.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Chains its filters: each but the last draws into a framebuffer of the output size, whose texture
 * feeds the next one; the last draws into the framebuffer bound by the caller.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Filters in draw order. Adding one after the size is set makes the framebuffer count one
     * short, so onDraw returns early until onOutputSizeChanged runs again.
     */
    private final List<GPUImageFilter> mFilters = new ArrayList<GPUImageFilter>();
    /**
     * Each entry is {framebuffer, texture} from genFrameBuffer, and entry i receives the output of
     * filter i.
     */
    private final List<int[]> mFrameBuffers = new ArrayList<int[]>();
    private final FloatBuffer mGLCubeBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.CUBE);
    /**
     * The framebuffer coordinates flip vertically, because a framebuffer texture's first row is
     * the bottom of the picture.
     */
    private final FloatBuffer mGLTextureBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_FRAMEBUFFER);

    public GPUImageFilterGroup() {
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The old framebuffers are freed first so that a resize does not pile them up and the list
        // stays at filters - 1 entries: with 3 filters that is 2.
        destroyFrameBuffers();
        for (int i = 0; i < mFilters.size(); i++) {
            mFilters.get(i).onOutputSizeChanged(width, height);
            if (i < mFilters.size() - 1) {
                mFrameBuffers.add(OpenGlUtils.genFrameBuffer(width, height));
            }
        }
    }

    private void destroyFrameBuffers() {
        for (int[] frameBuffer : mFrameBuffers) {
            OpenGlUtils.deleteFrameBuffer(frameBuffer);
        }
        mFrameBuffers.clear();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // An empty group also stops here, since 0 framebuffers never equals 0 - 1 = -1.
        if (!isInitialized() || mFrameBuffers.size() != mFilters.size() - 1) {
            return;
        }
        int[] target = new int[1];
        // Reads the framebuffer the caller has bound, so the last filter draws there and not into
        // framebuffer 0.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int previousTexture = textureId;
        for (int i = 0; i < mFilters.size(); i++) {
            boolean last = i == mFilters.size() - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : mFrameBuffers.get(i)[0]);
            if (!last) {
                // Each intermediate texture is cleared before a filter draws into it.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (i == 0) {
                mFilters.get(i).onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                mFilters.get(i).onDraw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (!last) {
                // The texture just drawn into becomes the input of the next filter.
                previousTexture = mFrameBuffers.get(i)[1];
            }
        }
    }
}
