/*
 * Holds one still image on a timeline: its source Uri, a cache key, its pixel size, scale,
 * rotation, mirror and flip flags, and a duration that getFrameCount turns into frames.
 * reloadImage decodes the Uri into a bitmap trimmed to multiples of 16 and stores it through
 * YuvFileCache under a key taken from the Uri. It also records the key, size and aspect ratio, and
 * getImageBytes then lazily reads those YUV bytes back. Mementos carry the settings, and restoring
 * one that has a Uri reruns reloadImage.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;
import mobi.alriro.ffplayerlib.bitmap.YuvFileCache;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class PicPart implements ObjectOriginator {
    private String bmpName;
    private int bmpWidth;
    private int bmpHeight;
    private long lengthInTime;
    /**
     * Divisor for getFrameCount; the constructor sets it to 50.0 and nothing here changes it.
     */
    private double frameWaitTime;
    /**
     * reloadImage sets this to the stored bitmap's width-to-height ratio, and otherwise it comes
     * from setImage's caller or a memento.
     */
    private float scale;
    private int rotate;
    private boolean mirror;
    private boolean flip;
    /**
     * getImageBytes fills this lazily, and clearImageBytes drops it so the next call reads the
     * cache again.
     */
    private byte[] imageBytes;
    private Uri uri;

    /**
     * Loads the YUV data for bmpName only when nothing is held. Width and height come from the
     * Point that loadYuv fills, overwriting values from the setters.
     */
    public byte[] getImageBytes() {
        if (imageBytes == null) {
            Point wh = new Point();
            imageBytes = YuvFileCache.loadYuv(bmpName, wh);
            bmpWidth = wh.x;
            bmpHeight = wh.y;
        }
        return imageBytes;
    }

    public String getBmpName() {
        return bmpName;
    }

    public void setImage(String imgName,float scale) {
        bmpName = imgName;
        this.scale = scale;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    /**
     * Rounds to the nearest whole frame: a lengthInTime of 1025 gives 1025 / 50.0 = 20.5, which
     * rounds to 21.
     */
    public int getFrameCount(){
        return (int) Math.round(lengthInTime/frameWaitTime);
    }

    public float getScale() {
        return scale;
    }

    public PicPart(long lengthInTime) {
        frameWaitTime = 50.0;
        scale = 1;
        rotate = 0;
        this.lengthInTime = lengthInTime;
    }


    public void clearImageBytes() {
        imageBytes = null;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Wraps by at most one turn: 370 becomes 10 and -90 becomes 270, while 720 becomes 360.
     */
    public void setRotate(int rotate) {
        rotate = rotate >= 360 ? rotate - 360 : rotate;
        this.rotate = rotate < 0 ? rotate + 360 : rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;

    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getBmpWidth() {
        return bmpWidth;
    }

    public void setBmpWidth(int bmpWidth) {
        this.bmpWidth = bmpWidth;
    }

    public int getBmpHeight() {
        return bmpHeight;
    }

    public void setBmpHeight(int bmpHeight) {
        this.bmpHeight = bmpHeight;
    }

    /**
     * Copies settings only; size and image bytes stay empty, so the copy fills them from the cache
     * on its first getImageBytes.
     */
    public PicPart copy() {
        PicPart out = new PicPart(lengthInTime);
        out.setUri(uri);
        out.setImage(bmpName,scale);
        out.setMirror(mirror);
        out.setFlip(flip);
        out.setRotate(rotate);

        return out;
    }


    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public ObjectMemento createMemento() {
        return toMemento();
    }

    public PicPartMemento toMemento() {
        PicPartMemento m = new PicPartMemento();
        m.setBmpName(bmpName);
        m.setLengthInTime(lengthInTime);
        m.setFrameWaitTime(frameWaitTime);
        m.setScale(scale);
        m.setRotate(rotate);
        m.setMirror(mirror);
        m.setFlip(flip);
        if (uri != null) m.setUri(uri.toString());
        return m;
    }


    @Override
    public long getOriginatorMark() {
        return 0;
    }

    /**
     * A Uri triggers reloadImage, which sets bmpName itself. The memento's name and scale are used
     * only when bmpName is still null afterwards, as with no Uri or a failed load.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof PicPartMemento) {
            PicPartMemento m = (PicPartMemento) memento;
            this.setLengthInTime(m.getLengthInTime());
            this.setRotate(m.getRotate());
            this.setMirror(m.isMirror());
            this.setFlip(m.isFlip());
            String u = m.getUri();
            if (u != null) {
                uri = Uri.parse(u);
                reloadImage();
            }
            if (bmpName == null) {
                this.setImage(m.getBmpName(), m.getScale());
            }

        }
    }


    public synchronized void reloadImage() {

        // Removes the cache entry under the old name before the new one is written.
        YuvFileCache.deleteYuv(bmpName);
        int prefSize = getPreferredSize();
        Uri u = getUri();
        setUri(u);
        Bitmap bmp = BitmapLoader.loadBitmap(SharedState.sharedContext, u,
                prefSize);
        if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) return;
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Takes each side to a multiple of 16 no larger than itself: for 1000, 1000 / 16 - 1 =
        // 61.5 rounds to 62, giving 992. A side under 16 ends at zero or below, and the next check
        // returns.
        if (w % 16 > 0) w = Math.round(w / 16f - 1) * 16;
        if (h % 16 > 0) h = Math.round(h / 16f - 1) * 16;

        if (h <= 0 || w <= 0) return;
        // Drawing the original at the origin onto the smaller bitmap crops the extra right and
        // bottom pixels; the source is then recycled.
        Bitmap bmp2 = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bmp2);
        canvas.drawBitmap(bmp, 0f, 0f, null);
        if (!bmp.isRecycled()) bmp.recycle();
        String key = u.toString();
        // The key is the Uri text from its last slash onward, slash included, so a/b/7 gives /7.
        // Text with no slash is kept whole, and text of one character or less falls back to the
        // bitmap's hash code.
        if (key == null || key.length() <= 1) key = String.valueOf(bmp2.hashCode());
        else {
            int index = key.lastIndexOf("/");
            index = index < 0 ? 0 : index;
            key = key.substring(index, key.length());
        }

        YuvFileCache.saveYuv(key, bmp2);
        setBmpWidth(bmp2.getWidth());
        setBmpHeight(bmp2.getHeight());
        // Scale becomes width over height, so 992 by 560 gives about 1.77. Dropping the held bytes
        // makes getImageBytes read the newly saved entry.
        setImage(key, (float) bmp2.getWidth() / bmp2.getHeight());
        clearImageBytes();
    }

    /**
     * Picks a decode size from the screen height: heights up to 960 get 720, and taller screens
     * reach the final return of 800.
     */
    public static int getPreferredSize()
    {
        int height= DensityUtil.getScreenHeight(SharedState.sharedContext);
        if (height <= 960) {
            return 720;
        } else if (DensityUtil.getScreenHeight(SharedState.sharedContext) <= 720) {
            return 640;
        } else if (DensityUtil.getScreenHeight(SharedState.sharedContext) <= 640) {
            return 540;
        } else if (DensityUtil.getScreenHeight(SharedState.sharedContext) <= 540) {
            return 480;
        } else if (DensityUtil.getScreenHeight(SharedState.sharedContext) <= 540) {
            return 320;
        }
        return 800;
    }
}
