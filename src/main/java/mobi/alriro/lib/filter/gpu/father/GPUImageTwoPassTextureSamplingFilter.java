/*
 * Sets the sampling step of a two-pass filter: the first pass steps across by ratio / width and
 * the second down by ratio / height. The offsets are set after init and again after each resize,
 * and subclasses change the step by overriding the ratio getters.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

/**
 * Two passes of a separable sampling shader: the first samples along rows, the second along
 * columns, each a texel (times the ratio) apart through texelWidthOffset / texelHeightOffset.
 */
public class GPUImageTwoPassTextureSamplingFilter extends GPUImageTwoPassFilter {

    public GPUImageTwoPassTextureSamplingFilter(String firstVertexShader, String firstFragmentShader,
                                                String secondVertexShader, String secondFragmentShader) {
        super(firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Called after super.onInit, once both programs exist, so the uniform lookups find their
        // locations.
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        initTexelOffsets();
    }

    protected void initTexelOffsets() {
        // Before a size is known the offsets are skipped, since dividing by 0 would give infinity.
        if (mOutputWidth == 0 || mOutputHeight == 0) {
            return;
        }
        // For example, a width of 720 with ratio 1 gives 1/720 ≈ 0.00139, one texel in texture
        // units.
        setTexelOffsets(getFilters().get(0), getHorizontalTexelOffsetRatio() / mOutputWidth, 0);
        setTexelOffsets(getFilters().get(1), 0, getVerticalTexelOffsetRatio() / mOutputHeight);
    }

    private static void setTexelOffsets(GPUImageFilter filter, float widthOffset, float heightOffset) {
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset"), widthOffset);
        filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset"), heightOffset);
    }

    public float getVerticalTexelOffsetRatio() {
        return 1f;
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1f;
    }
}
