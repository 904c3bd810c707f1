/*
 * Shows thumbCount thumbnails of one video part, taken from frames spread evenly over it. The
 * first bind allocates the thumbs array and starts a single grab job on a one-thread executor. The
 * job seeks, decodes, rotates and scales each frame into a bitmap and posts it to the main thread,
 * which stores it and redraws that item. A posted result is recycled instead when the adapter was
 * released or the array was replaced in the meantime. A grabber passed in is rewound to the part's
 * start after grabbing; the other constructor opens its own grabber and frees it on release.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPart;

/**
 * A strip of thumbCount frames of one video part, evenly spread over the part; the strip
 * (thumbWidth * thumbCount px) stands for the whole part. Frames are grabbed off the UI thread.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {
    private Context context;
    private VideoPart videoPart;
    private VideoGrabber grabber;
    /**
     * True only with the own-decoder constructor. It decides whether release frees the grabber and
     * whether the grab job skips the rewind.
     */
    private boolean ownGrabber;
    private int thumbWidth = 100;
    /**
     * 0 means square thumbnails, with height equal to thumbWidth.
     */
    private int thumbHeight = 0;
    private int thumbCount = 10;
    private Bitmap[] thumbs;
    /**
     * Set on the first bind, so only one grab job starts per thumbs array; setThumbCount clears
     * it.
     */
    private boolean grabbing;
    /**
     * Volatile because the grab thread reads it to stop its loop early.
     */
    private volatile boolean released;
    /**
     * One worker thread runs tasks in the order submitted, so the grabber release queued by
     * release always runs after any grab job already queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());

    public PreviewAdapter(Context context, VideoPart videoPart, VideoGrabber grabber) {
        this.context = context;
        this.videoPart = videoPart;
        this.grabber = grabber;
    }

    /**
     * Grabs with a decoder of its own on the part's file, so that a playing source is not moved.
     */
    public PreviewAdapter(Context context, VideoPart videoPart, float frameRate) {
        this(context, videoPart, new VideoGrabber(videoPart.getSource().getPath()));
        ownGrabber = true;
        // The own grabber is started here, before any grab job reads its image size.
        grabber.startSafe();
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    private int thumbHeight() {
        return thumbHeight > 0 ? thumbHeight : thumbWidth;
    }

    public void setThumbCount(int thumbCount) {
        this.thumbCount = thumbCount;
        // Old bitmaps are recycled and the array dropped. The next bind allocates one of the new
        // size and starts a fresh grab, and results still in flight for the old array are recycled
        // when they arrive.
        recycleThumbs();
        thumbs = null;
        grabbing = false;
    }

    public int getShowPartWidth() {
        return thumbWidth * thumbCount;
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PreviewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        // Every cell is thumbWidth wide and thumbHeight() high.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, thumbHeight()));
        if (thumbs == null) {
            thumbs = new Bitmap[thumbCount];
        }
        Bitmap bmp = thumbs[position];
        // A slot that is not filled yet, or whose bitmap was recycled, shows no image.
        holder.image.setImageBitmap(bmp != null && !bmp.isRecycled() ? bmp : null);
        if (!grabbing) {
            grabbing = true;
            grabThumbs(thumbs);
        }
    }

    @Override
    public int getItemCount() {
        return thumbCount;
    }

    private void grabThumbs(final Bitmap[] target) {
        // Size and count are captured now, so a later setter call does not change a job already
        // running.
        final int count = target.length;
        final int width = thumbWidth;
        final int height = thumbHeight();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int grabWidth = grabber.getImageWidth();
                int grabHeight = grabber.getImageHeight();
                // With no known frame size the job ends without grabbing. grabbing stays true, so
                // nothing retries until setThumbCount resets it.
                if (grabWidth <= 0 || grabHeight <= 0) {
                    return;
                }
                int rotate = grabber.getVideoRotate();
                // Two bytes per pixel, matching RGB_565: a 1280x720 frame needs 1,843,200 bytes.
                byte[] buf = new byte[grabWidth * grabHeight * 2];
                Bitmap frameBmp = Bitmap.createBitmap(grabWidth, grabHeight, Bitmap.Config.RGB_565);
                // For 90 and 270 degrees the shown width and height swap, and the scale is
                // computed from the shown size.
                boolean turned = rotate == 90 || rotate == 270;
                float showW = turned ? grabHeight : grabWidth;
                float showH = turned ? grabWidth : grabHeight;
                // The larger ratio makes the frame cover the whole thumbnail. A shown 720x1280
                // frame into 100x100 gives max(0.139, 0.078) = 0.139, so it becomes about 100x178
                // with the top and bottom cut off.
                float scale = Math.max(width / showW, height / showH);
                for (int i = 0; i < count && !released; i++) {
                    // Frame i is start + frameCount * i / count, multiplied as long so it cannot
                    // overflow an int. With start 50, 300 frames and count 10, this gives frames
                    // 50, 80, ..., 320.
                    grabber.setFrameNumber(videoPart.getStartFrame() + (int) ((long) videoPart.getFrameCount() * i / count));
                    grabber.readFrameToArray(buf);
                    frameBmp.copyPixelsFromBuffer(ByteBuffer.wrap(buf));
                    Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    Matrix matrix = new Matrix();
                    // Moves the frame centre to the origin, rotates, scales, then moves it to the
                    // thumbnail centre, so the rotation is about the frame centre and the result
                    // is centred.
                    matrix.postTranslate(-grabWidth / 2f, -grabHeight / 2f);
                    matrix.postRotate(rotate);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(width / 2f, height / 2f);
                    new Canvas(thumb).drawBitmap(frameBmp, matrix, null);
                    final int index = i;
                    final Bitmap result = thumb;
                    // The bitmap goes back to the main thread, where thumbs is read and
                    // notifyItemChanged is called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // target differs from thumbs once setThumbCount or release has
                            // replaced the array, so the bitmap belongs to a discarded strip.
                            if (released || target != thumbs) {
                                result.recycle();
                                return;
                            }
                            target[index] = result;
                            notifyItemChanged(index);
                        }
                    });
                }
                frameBmp.recycle();
                // Runs even when release stopped the loop early. Only the grabber passed in is
                // rewound to the part's first frame.
                if (!ownGrabber) {
                    grabber.setFrameNumber(videoPart.getStartFrame());
                }
            }
        });
    }

    private void recycleThumbs() {
        if (thumbs == null) {
            return;
        }
        for (Bitmap bmp : thumbs) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * released is set first, so the running job stops after its current frame and its pending
     * results are recycled. The own grabber's release is queued behind that job. shutdown lets
     * queued tasks finish but accepts no new ones.
     */
    public void release() {
        released = true;
        if (ownGrabber) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    grabber.release();
                }
            });
        }
        executor.shutdown();
        recycleThumbs();
        thumbs = null;
    }

    public class PreviewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PreviewHolder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
