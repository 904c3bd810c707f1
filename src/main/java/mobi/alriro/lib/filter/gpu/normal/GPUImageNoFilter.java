/*
 * Draws its input unchanged, with the quad's positions multiplied by a 4x4 matrix that starts as
 * the identity.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the input unchanged, with its quad moved by a 4x4 matrix (identity at first).
 */
public class GPUImageNoFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = transformMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public GPUImageNoFilter() {
        super(VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        float[] identity = new float[16];
        android.opengl.Matrix.setIdentityM(identity, 0);
        // The identity matrix leaves the quad where it is.
        setTransform(identity);
    }

    public void setTransform(float[] matrix) {
        // The uniform gets a copy, so the caller's later changes to its array do not reach it.
        setUniform("transformMatrix", matrix.clone());
    }
}
