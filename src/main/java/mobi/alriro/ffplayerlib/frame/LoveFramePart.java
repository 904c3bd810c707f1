/*
 * Plays an animated image, decoded through a FrameSequenceHolder, as a square overlay centred on
 * the canvas. Decoders are shared per asset path through the static gifUseTable map. The
 * constructor reuses or creates a holder and registers itself in that path's GifUseTable. release
 * unregisters, and once no parts remain it drops the entry and releases the holder. Each instance
 * owns its own ARGB_8888 frameBmp, and draw decodes a new frame into it only when the time-based
 * index changes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;

public class LoveFramePart extends FramePart {
    /**
     * Per-path record pairing one decoder with the parts that use it; the size of its list works
     * as the reference count.
     */
    public class GifUseTable {
        private FrameSequenceHolder holder;
        private List<LoveFramePart> useList = new ArrayList<>();

        public GifUseTable(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getFrameSequenceHolder() {
            return holder;
        }

        public void setFrameSequenceHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public void addUsePart(LoveFramePart part) {
            useList.add(part);
        }

        /**
         * Returns the remaining user count so the caller can tell when the holder may be released.
         */
        public int delUsePart(LoveFramePart part) {
            useList.remove(part);

            return useList.size();
        }


        public int size() {
            return useList.size();
        }

        public void release() {
            if (holder != null)
                holder.release();
            holder = null;
        }
    }

    /**
     * Keyed by asset path and static, so parts with the same path share one decoder.
     */
    protected static HashMap<String, GifUseTable> gifUseTable = new HashMap<>();

    protected Context context;
    protected FrameSequenceHolder frameSequenceHolder;
    protected String gifPath;
    protected int gifCurrentIndex = 0;
    /**
     * Milliseconds per frame; after the constructor's rounding it holds a whole number.
     */
    protected double waitGifFrameTime;
    protected int gifNumber;
    protected long gifDuration;

    public LoveFramePart(int width, Context context, String gif, long startT,
                         long totalT, float bmpW, float bmpH) {
        super(width, startT, totalT, bmpW, bmpH);

        GifUseTable table = gifUseTable.get(gif);

        this.context = context;
        this.gifPath = gif;

        // There are three cases. With no entry, a holder is created and registered. An entry with
        // no users gets a fresh holder built from SharedState.sharedContext. Otherwise the
        // existing holder is shared.
        if (table == null) {
            frameSequenceHolder = new FrameSequenceHolder(context, gif);
            frameSequenceHolder.createFrameSequence();

            table = new GifUseTable(frameSequenceHolder);
            table.addUsePart(this);
            gifUseTable.put(gif, table);
        } else if (table.size() == 0) {
            frameSequenceHolder = new FrameSequenceHolder(SharedState.sharedContext, gif);
            frameSequenceHolder.createFrameSequence();

            table.setFrameSequenceHolder(frameSequenceHolder);
            table.addUsePart(this);
        } else {
            table.addUsePart(this);
            frameSequenceHolder = table.getFrameSequenceHolder();
        }
        if (frameSequenceHolder != null) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            gifNumber = frameSequenceHolder.getFrameCount();

            // Rounds the total length to whole milliseconds, then recomputes the per-frame time
            // with long division. For example, 30 frames at 66.7 ms give gifDuration 2001 and
            // waitGifFrameTime 66.
            gifDuration = Math.round(gifNumber * waitGifFrameTime);
            waitGifFrameTime = gifDuration / gifNumber;

            // Each instance gets its own target bitmap, so parts sharing a decoder do not
            // overwrite each other's frame.
            frameBmp = Bitmap.createBitmap((int) frameSequenceHolder.getWidth(), (int) frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    public LoveFramePart(Context con) {
        this(0, con, "frame/gif/15.webp", 0, 0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time || time > endTime) {
            return;
        }
        // The frame index wraps with gifNumber. For example, at 66 ms per frame with 30 frames,
        // 2100 ms in gives 2100/66 = 31, and 31 % 30 = 1.
        int index = (int) ((time - startTime) / Math.round(waitGifFrameTime)) % gifNumber;

        if (frameSequenceHolder == null) {
            return;
        }
        // Decodes only when the index changes. The bitmap is cleared first so transparent areas of
        // the new frame show no pixels left from the old one.
        if (index != gifCurrentIndex) {
            gifCurrentIndex = index;
            Canvas frameBmpCanvas = new Canvas(frameBmp);
            frameBmpCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex, gifCurrentIndex - 3);
        }
        if (frameBmp != null && !frameBmp.isRecycled()) {
            // The overlay is a square whose side is the shorter canvas dimension; for example, a
            // 1280x720 canvas gives a 720 square at left 280, top 0.
            float f = canvas.getWidth() < canvas.getHeight() ? canvas.getWidth() : canvas.getHeight();
            float w = f;
            float h = f;

            float left = (canvas.getWidth() - w) / 2.0f;
            float top = (canvas.getHeight() - h) / 2.0f;

            Rect srcRect = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
            RectF dstRect = new RectF(left, top, w + left, h + top);
            canvas.drawBitmap(frameBmp, srcRect, dstRect, mPaint);
        }
    }


    @Override
    public void release() {
        super.release();

        GifUseTable table = gifUseTable.get(gifPath);
        if (table != null) {
            // The last user removes the map entry before releasing the holder, so the next
            // constructor for this path builds a new one.
            if (table.delUsePart(this) == 0) {
                gifUseTable.remove(gifPath);
                table.release();
            }
        }
        frameSequenceHolder = null;
    }

    public String getGifPath() {
        return gifPath;
    }

    @Override
    public FramePart copy(long newStart, long newEnd) {
        return new LoveFramePart(phoneWidth, context, new String(gifPath), newStart, newEnd, frameWidth, frameHeight);
    }


    @Override
    public FramePart copy() {
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    /**
     * Parts with the same gif path hash equal.
     */
    public int hashCode(){
        return gifPath.hashCode();
    }
}
