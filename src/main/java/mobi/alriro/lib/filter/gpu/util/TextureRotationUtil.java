package mobi.alriro.lib.filter.gpu.util;

/**
 * Vertex and texture coordinates of the full-screen quad, drawn as a triangle strip in the order
 * bottom-left, bottom-right, top-left, top-right.
 */
public class TextureRotationUtil {

    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates of a bitmap upload: its first row is at t = 0, on top of the screen. */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /** The quad's corners in turning order: bottom-left, bottom-right, top-right, top-left. */
    private static final int[] CORNERS = {0, 1, 3, 2};

    /** Texture coordinates of a framebuffer texture, whose first row is the bottom of the picture. */
    public static final float[] TEXTURE_FRAMEBUFFER = getRotation(Rotation.NORMAL, false, true);

    /**
     * Texture coordinates that turn the picture by the rotation (each corner takes the coordinate of
     * the corner a quarter turn on per step), then mirror it.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = new float[8];
        int turns = rotation.ordinal();
        for (int i = 0; i < 4; i++) {
            int to = CORNERS[i];
            int from = CORNERS[(i + turns) % 4];
            coords[to * 2] = TEXTURE_NO_ROTATION[from * 2];
            coords[to * 2 + 1] = TEXTURE_NO_ROTATION[from * 2 + 1];
        }
        for (int i = 0; i < 8; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }

    /**
     * The quad that shows an image whole and centred in the output, keeping its aspect ratio
     * (a quarter-turned image shows its width upright).
     */
    public static float[] getFitCube(int imageWidth, int imageHeight, int outputWidth, int outputHeight,
                                     Rotation rotation) {
        if (imageWidth <= 0 || imageHeight <= 0 || outputWidth <= 0 || outputHeight <= 0) {
            return CUBE.clone();
        }
        float shownWidth = imageWidth;
        float shownHeight = imageHeight;
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            shownWidth = imageHeight;
            shownHeight = imageWidth;
        }
        float scale = Math.min(outputWidth / shownWidth, outputHeight / shownHeight);
        float scaleX = shownWidth * scale / outputWidth;
        float scaleY = shownHeight * scale / outputHeight;
        float[] cube = new float[8];
        for (int i = 0; i < 8; i += 2) {
            cube[i] = CUBE[i] * scaleX;
            cube[i + 1] = CUBE[i + 1] * scaleY;
        }
        return cube;
    }
}
