/*
 * Blends each pixel between a grey of its own luminance and its colour, using saturation as the
 * mix factor; values above 1 push past the original colour.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Mixes each pixel away from its grey (0 = grey, 1 = unchanged, 2 = twice as vivid). */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float saturation;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, saturation), color.a);\n"
            + "}";

    public GPUImageSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        setUniform("saturation", saturation);
    }
}
