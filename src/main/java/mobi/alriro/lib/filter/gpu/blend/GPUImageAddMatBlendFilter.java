/*
 * Lightens each frame additively with a second texture, weighting the mat's colour by its alpha
 * and capping each channel at 1; for example, base 0.5 plus mat 0.8 at alpha 0.5 gives 0.9. The
 * frame's alpha is kept.
 */
package mobi.alriro.lib.filter.gpu.blend;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Adds the overlay ("mat") bitmap, weighted by its alpha, onto each frame.
 */
public class GPUImageAddMatBlendFilter extends GPUImageTwoInputFilter {
    private static final String FRAGMENT_SHADER = TWO_INPUT_HEADER
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 mat = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(min(base.rgb + mat.rgb * mat.a, vec3(1.0)), base.a);\n"
            + "}";

    public GPUImageAddMatBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}
