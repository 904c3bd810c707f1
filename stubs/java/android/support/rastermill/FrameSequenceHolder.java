/*
 * Stand-in for android.support.rastermill.FrameSequenceHolder, the app-side wrapper (no published artifact)
 * around FrameSequence that the frame, spotlight and touch-sticker parts use for GIF and animated WebP
 * frames. It reads a file path, or else an asset of that name.
 */
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FrameSequenceHolder {
    private final Context context;
    private final String path;
    private FrameSequence sequence;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** Decodes the file: false when it can't be read or is no GIF/WebP. */
    public boolean createFrameSequence() {
        InputStream in = null;
        try {
            in = new File(path).isFile() ? new FileInputStream(path) : context.getAssets().open(path);
            sequence = FrameSequence.decodeStream(in);
        } catch (IOException e) {
            sequence = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return sequence != null;
    }

    public int getWidth() {
        return sequence != null ? sequence.getWidth() : 0;
    }

    public int getHeight() {
        return sequence != null ? sequence.getHeight() : 0;
    }

    public int getFrameCount() {
        return sequence != null ? sequence.getFrameCount() : 0;
    }

    /** the mean delay between frames, in ms */
    public double getWaitGifFrameTime() {
        if (sequence == null) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < sequence.getFrameCount(); i++) {
            sum += sequence.getDelay(i);
        }
        return (double) sum / sequence.getFrameCount();
    }

    public long getFrame(Bitmap out, int frame) {
        return getFrame(out, frame, frame - 1);
    }

    public long getFrame(Bitmap out, int frame, int previousFrame) {
        return sequence != null ? sequence.getFrame(frame, out, previousFrame) : 0;
    }

    public void release() {
        sequence = null;
    }
}
