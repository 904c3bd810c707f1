package mobi.alriro.lib.filter.gpu.father;

/**
 * A group of two programs drawn one after the other.
 */
public class GPUImageTwoPassFilter extends GPUImageFilterGroup {

    public GPUImageTwoPassFilter(String firstVertexShader, String firstFragmentShader,
                                 String secondVertexShader, String secondFragmentShader) {
        addFilter(new GPUImageFilter(firstVertexShader, firstFragmentShader));
        addFilter(new GPUImageFilter(secondVertexShader, secondFragmentShader));
    }
}
