/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable, which decodes through an
 * Android-only native library that this JVM host can't load): the members the stickers call, decoding the
 * GIF's real frames with the FrameSequence stand-in. It is not used as a Drawable.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.rastermill.FrameSequence;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable {
    private FrameSequence sequence;
    private boolean recycled;

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    private GifDrawable(InputStream in) throws IOException {
        try {
            sequence = FrameSequence.decodeStream(in);
        } finally {
            in.close();
        }
        if (sequence == null) {
            throw new IOException("not a GIF");
        }
    }

    /** one loop of the animation, in ms */
    public int getDuration() {
        int sum = 0;
        for (int i = 0; i < sequence.getFrameCount(); i++) {
            sum += sequence.getDelay(i);
        }
        return sum;
    }

    public int getNumberOfFrames() {
        return sequence.getFrameCount();
    }

    /** a new bitmap of the given frame */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        Bitmap bitmap = Bitmap.createBitmap(sequence.getWidth(), sequence.getHeight(), Bitmap.Config.ARGB_8888);
        sequence.getFrame(frameIndex, bitmap, frameIndex - 1);
        return bitmap;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        sequence = null;
    }
}
