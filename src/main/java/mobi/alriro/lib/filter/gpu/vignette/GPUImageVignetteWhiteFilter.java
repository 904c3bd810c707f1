/*
 * The vignette filter with white as its colour.
 */
package mobi.alriro.lib.filter.gpu.vignette;

/**
 * The vignette in white.
 */
public class GPUImageVignetteWhiteFilter extends GPUImageVignetteFilter {

    public GPUImageVignetteWhiteFilter(float vignetteStart) {
        super(vignetteStart);
        // Set after the super constructor, which first sets black.
        setUniform("vignetteColor", 1f, 1f, 1f);
    }
}
