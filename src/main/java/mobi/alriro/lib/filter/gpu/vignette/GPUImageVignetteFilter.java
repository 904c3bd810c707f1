/*
 * Blends each pixel towards a colour by its distance from a centre point, from no blend at
 * vignetteStart to full blend at vignetteEnd, with a smooth curve between; alpha is kept.
 */
package mobi.alriro.lib.filter.gpu.vignette;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Darkens towards the edges: from vignetteStart to vignetteEnd (distances from the centre, in
 * texture units) the picture fades into the vignette colour (black).
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 vignetteCenter;\n"
            + "uniform vec3 vignetteColor;\n"
            + "uniform float vignetteStart;\n"
            + "uniform float vignetteEnd;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float d = distance(textureCoordinate, vignetteCenter);\n"
            + "    float percent = smoothstep(vignetteStart, vignetteEnd, d);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, vignetteColor, percent), color.a);\n"
            + "}";

    public GPUImageVignetteFilter(float vignetteStart) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        // The centre of the texture.
        setUniform("vignetteCenter", 0.5f, 0.5f);
        setUniform("vignetteColor", 0f, 0f, 0f);
        setUniform("vignetteStart", vignetteStart);
        // The corners lie about 0.707 from the centre, less than 0.75, so no pixel in the picture
        // reaches the full colour.
        setUniform("vignetteEnd", 0.75f);
    }
}
