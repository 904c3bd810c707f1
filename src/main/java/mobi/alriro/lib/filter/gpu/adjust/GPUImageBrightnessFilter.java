/*
 * Shifts red, green and blue by the same brightness and leaves alpha alone; for example, 0.2 turns
 * a channel of 0.5 into 0.7 and -0.5 turns it into 0.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Adds the brightness (-1..1) to each channel. */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float brightness;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n"
            + "}";

    public GPUImageBrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        // The value is stored and sent to the shader at every draw, so setting it before init is
        // fine.
        setUniform("brightness", brightness);
    }
}
