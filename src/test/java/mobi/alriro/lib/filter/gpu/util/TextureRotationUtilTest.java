package mobi.alriro.lib.filter.gpu.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class TextureRotationUtilTest {

    @Test
    public void quarterTurnsAndFlipsMoveTheCornersTogether() {
        float[] normal = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        // Delta 0: the arrays are expected to hold exactly the same corner values.
        assertArrayEquals(TextureRotationUtil.TEXTURE_NO_ROTATION, normal, 0f);
        // a half turn is both flips; a quarter turn flipped both ways is three quarter turns
        assertArrayEquals(TextureRotationUtil.getRotation(Rotation.NORMAL, true, true),
                TextureRotationUtil.getRotation(Rotation.ROTATION_180, false, false), 0f);
        assertArrayEquals(TextureRotationUtil.getRotation(Rotation.ROTATION_270, false, false),
                TextureRotationUtil.getRotation(Rotation.ROTATION_90, true, true), 0f);
        // a quarter turn: the bottom-left corner shows what was bottom-right
        float[] turned = TextureRotationUtil.getRotation(Rotation.ROTATION_90, false, false);
        // Each corner takes two floats, x then y, so 0–1 is the first corner and 2–3 the second.
        assertArrayEquals(new float[]{normal[2], normal[3]}, new float[]{turned[0], turned[1]}, 0f);
        // the vertical flip that offscreen readers ask for puts the bitmap's first row at the bottom,
        // where glReadPixels starts
        assertArrayEquals(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
                TextureRotationUtil.getRotation(Rotation.NORMAL, false, true), 0f);
    }

    @Test
    public void fitsTheImageWholeAndCentred() {
        // A 200x100 image in a 100x100 output: the width fills it, the height is halved, and y
        // spans -0.5 to 0.5.
        assertArrayEquals(new float[]{-1f, -0.5f, 1f, -0.5f, -1f, 0.5f, 1f, 0.5f},
                TextureRotationUtil.getFitCube(200, 100, 100, 100, Rotation.NORMAL), 1e-6f);
        // A quarter turn makes the image 100x200, so now the x span is halved.
        assertArrayEquals(new float[]{-0.5f, -1f, 0.5f, -1f, -0.5f, 1f, 0.5f, 1f},
                TextureRotationUtil.getFitCube(200, 100, 100, 100, Rotation.ROTATION_90), 1e-6f);
        // no image (a video frame) or no output yet: the whole output
        assertArrayEquals(TextureRotationUtil.CUBE,
                TextureRotationUtil.getFitCube(0, 0, 100, 100, Rotation.NORMAL), 0f);
    }
}
