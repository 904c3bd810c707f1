package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Warms or cools the picture: above 6000 K it is overlaid more and more with a warm orange,
 * below 6000 K it is moved away from it, up to 0.3 of the way at 2000 K off.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float warmth;\n"
            + "const vec3 warm = vec3(0.93, 0.54, 0.0);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 low = 2.0 * color.rgb * warm;\n"
            + "    vec3 high = 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - warm);\n"
            + "    vec3 overlay = mix(low, high, step(0.5, color.rgb));\n"
            + "    gl_FragColor = vec4(mix(color.rgb, overlay, warmth), color.a);\n"
            + "}";

    public GPUImageWhiteBalanceFilter(float temperature) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        setUniform("warmth", (temperature - 6000f) / 2000f * 0.3f);
    }
}
