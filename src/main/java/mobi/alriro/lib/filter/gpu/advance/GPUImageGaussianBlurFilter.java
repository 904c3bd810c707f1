/*
 * Blurs with a nine-tap kernel (the centre plus four taps each side) along one axis per pass. The
 * same fragment shader serves both passes. The uniforms texelWidthOffset and texelHeightOffset
 * give the step between taps. Both offset ratios return the blur size, so rows and columns are
 * blurred equally.
 */
package mobi.alriro.lib.filter.gpu.advance;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoPassTextureSamplingFilter;

/**
 * Gaussian blur in two passes (rows, then columns) of nine taps each, blurSize texels apart.
 */
public class GPUImageGaussianBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float texelWidthOffset;\n"
            + "uniform highp float texelHeightOffset;\n"
            + "void main() {\n"
            + "    highp vec2 step = vec2(texelWidthOffset, texelHeightOffset);\n"
            + "    float weights[5];\n"
            + "    weights[0] = 0.18; weights[1] = 0.15; weights[2] = 0.12; weights[3] = 0.09; weights[4] = 0.05;\n"
            + "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * weights[0];\n"
            + "    for (int i = 1; i < 5; i++) {\n"
            + "        sum += (texture2D(inputImageTexture, textureCoordinate + step * float(i))\n"
            + "                + texture2D(inputImageTexture, textureCoordinate - step * float(i))) * weights[i];\n"
            + "    }\n"
            + "    gl_FragColor = sum;\n"
            + "}";

    private final float mBlurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER, NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        // Stored once and returned as the offset ratio for both directions.
        mBlurSize = blurSize;
    }

    @Override
    public float getVerticalTexelOffsetRatio() {
        return mBlurSize;
    }

    @Override
    public float getHorizontalTexelOffsetRatio() {
        return mBlurSize;
    }
}
