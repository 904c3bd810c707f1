/*
 * Magnifies about the centre by sampling nearer to (0.5, 0.5). With scale 2, the output edge at 0
 * reads 0.25, so the middle half fills the frame. A scale below 1 reads coordinates outside 0..1.
 */
package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Enlarges the picture about its centre by the scale.
 */
public class GPUImageZoomFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float scale;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, (textureCoordinate - 0.5) / scale + 0.5);\n"
            + "}";

    public GPUImageZoomFilter(float scale) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        setUniform("scale", scale);
    }
}
