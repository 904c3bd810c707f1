/*
 * Stretches (contrast above 1) or squeezes (below 1) each colour channel about 0.5 and keeps
 * alpha; with contrast 2 a channel of 0.7 becomes (0.7 - 0.5) * 2 + 0.5 = 0.9, and 0 turns every
 * pixel mid grey.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Scales each channel's distance from mid grey by the contrast (1 = unchanged). */
public class GPUImageContrastFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float contrast;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n"
            + "}";

    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        setUniform("contrast", contrast);
    }
}
