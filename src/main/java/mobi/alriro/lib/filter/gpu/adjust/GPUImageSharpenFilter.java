/*
 * Sharpens with a cross-shaped kernel, or softens when sharpness is negative. The vertex shader
 * works out the four neighbour coordinates one texel away. The fragment shader weights the centre
 * by 1 + 4 * sharpness and subtracts each neighbour times sharpness. The texel size depends on the
 * output size, so it is stored in onOutputSizeChanged. The base class then sends it with the
 * sharpness at each draw.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Adds (or, below 0, takes off) the difference between a pixel and its four neighbours. */
public class GPUImageSharpenFilter extends GPUImageFilter {
    /**
     * The neighbour coordinates are computed per vertex and reach the fragment shader
     * interpolated, so no offsets are added per pixel.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform vec2 texelSize;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftCoordinate;\n"
            + "varying vec2 rightCoordinate;\n"
            + "varying vec2 topCoordinate;\n"
            + "varying vec2 bottomCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    leftCoordinate = textureCoordinate - vec2(texelSize.x, 0.0);\n"
            + "    rightCoordinate = textureCoordinate + vec2(texelSize.x, 0.0);\n"
            + "    topCoordinate = textureCoordinate + vec2(0.0, texelSize.y);\n"
            + "    bottomCoordinate = textureCoordinate - vec2(0.0, texelSize.y);\n"
            + "}";
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 leftCoordinate;\n"
            + "varying highp vec2 rightCoordinate;\n"
            + "varying highp vec2 topCoordinate;\n"
            + "varying highp vec2 bottomCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float sharpness;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 around = texture2D(inputImageTexture, leftCoordinate).rgb\n"
            + "            + texture2D(inputImageTexture, rightCoordinate).rgb\n"
            + "            + texture2D(inputImageTexture, topCoordinate).rgb\n"
            + "            + texture2D(inputImageTexture, bottomCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(color.rgb * (1.0 + 4.0 * sharpness) - around * sharpness, color.a);\n"
            + "}";

    public GPUImageSharpenFilter(float sharpness) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        setUniform("sharpness", sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One output pixel in texture coordinates; a 1080 px wide output gives about 0.000926.
        // super must run first so the base class stores the size.
        setUniform("texelSize", 1f / width, 1f / height);
    }
}
