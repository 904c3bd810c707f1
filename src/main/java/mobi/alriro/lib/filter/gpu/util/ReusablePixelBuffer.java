package mobi.alriro.lib.filter.gpu.util;

import java.nio.IntBuffer;

/**
 * A PixelBuffer that reads every frame into one buffer, kept for the next frames.
 */
public class ReusablePixelBuffer extends PixelBuffer {
    private IntBuffer mBuffer;

    public ReusablePixelBuffer(int width, int height) {
        super(width, height);
    }

    /** Draws one frame (running the renderer's queued work) and returns its pixels at position 0. */
    public IntBuffer renderInBuffer() {
        if (mBuffer == null) {
            mBuffer = IntBuffer.allocate(mWidth * mHeight);
        }
        return render(mBuffer);
    }
}
