package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Dims the video and lights it where the second input (light spots on black) is bright.
 */
public class GPUImageSpotlightFilter extends GPUImageTwoInputFilter {
    private static final String FRAGMENT_SHADER = TWO_INPUT_HEADER
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 spot = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n"
            + "    gl_FragColor = vec4(min(base.rgb * (0.45 + spot) + spot * 0.25, vec3(1.0)), base.a);\n"
            + "}";

    public GPUImageSpotlightFilter() {
        super(FRAGMENT_SHADER);
    }
}
