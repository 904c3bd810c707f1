/*
 * Scales the colour channels by 2 to the power of exposure and keeps alpha; exposure 1 turns 0.3
 * into 0.6, -1 turns it into 0.15, and 0 leaves the picture unchanged.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Multiplies each channel by 2 to the power of the exposure (in stops). */
public class GPUImageExposureFilter extends GPUImageFilter {
    /**
     * highp is used because lowp only promises about -2..2, and pow(2.0, exposure) passes that
     * once exposure exceeds 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float exposure;\n"
            + "void main() {\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb * pow(2.0, exposure), color.a);\n"
            + "}";

    public GPUImageExposureFilter(float exposure) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        setUniform("exposure", exposure);
    }
}
