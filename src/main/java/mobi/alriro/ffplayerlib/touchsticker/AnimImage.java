/*
 * Draws one sprite of a touch animation at a given local time. onDraw first seeks every attached
 * ValueAnimator to that time, so anything the animators change is current before drawing. It then
 * builds a matrix that scales and rotates the bitmap about its centre, fits it to showWidth, moves
 * it to (x, y) and applies the canvas scale. Alpha and an optional brightness/RGB colour filter go
 * onto the paint before the selected frame is drawn. setImages and setAnimators must both be
 * called before onDraw.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

/**
 * 时间点上见的动画图片绘制
 */
public class AnimImage {
    /**
     * Iterated without a null check in onDraw, so it must be set before the first draw.
     */
    private List<ValueAnimator> animators;
    private float x;
    private float y;
    /**
     * Width the sprite should occupy in reference-canvas units; onDraw divides it by imageWidth.
     */
    private float showWidth;
    private Matrix matrix;
    private float imageWidth;
    private float imageHeight;
    /**
     * Width divided by height of the first bitmap, set only by setImages.
     */
    private float whScale;
    private float rotate;

    private float xScale = 1f;
    private float yScale = 1f;

    private List<Bitmap> bitmaps;
    /**
     * Selects the frame to draw; an index past the list's end draws nothing.
     */
    private int bmpIndex;

    /**
     * Starts at 0, so the sprite stays fully transparent until an alpha is set.
     */
    private int alpha = 0;
    private Paint paint;

    private long startTime;
    private long endTime;
    private Context context;

    /**
     * The value -1 means unset, both here and for r, g and b below; no colour filter is applied
     * while all four are -1.
     */
    private int brightness = -1;

    private float r = -1;
    private float g = -1;
    private float b = -1;

    public AnimImage(Context context){
        this.context = context;
        matrix = new Matrix();
        paint = new Paint();
    }

    /**
     * Dimensions come from the first bitmap only. If the list is null, empty, or its first bitmap
     * is null or recycled, the previous imageWidth, imageHeight and whScale are kept.
     */
    public void setImages(List<Bitmap> bitmaps){

        this.bitmaps = bitmaps;

        if(bitmaps == null)
            return;
        if(this.bitmaps.size() >= 1){
            Bitmap bitmap = this.bitmaps.get(0);
            if(bitmap != null && !bitmap.isRecycled()){
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                whScale = imageWidth / imageHeight;
            }
        }
    }

    public void onDraw(Canvas canvas, long time, float scale){

        for(ValueAnimator animator : animators){
            animator.setCurrentPlayTime(time);
        }

        // Example: a 200-pixel-wide bitmap with showWidth 100 gives 0.5.
        float scaleTmp = showWidth / imageWidth;

        // Order matters: stretch and rotate about the bitmap centre in bitmap pixels, then fit to
        // showWidth, then move to (x, y), then scale everything by the canvas ratio. Example: x =
        // 100 with scale 1.5 puts the left offset at 150.
        matrix.reset();
        matrix.postScale(xScale, yScale, imageWidth / 2.0f, imageHeight / 2.0f);
        matrix.postRotate(rotate, imageWidth / 2.0f, imageHeight / 2.0f);
        matrix.postScale(scaleTmp, scaleTmp);
        matrix.postTranslate(x, y);
        matrix.postScale(scale, scale);
        paint.setAlpha(alpha);

        if(brightness != -1 || r != -1 || g != -1 || b != -1) {
            ColorMatrix cMatrix = new ColorMatrix();
            float l = 0;
            if(brightness != -1) {
                // Maps brightness to an additive channel offset: 50 gives 0, 100 gives 255, and 0
                // gives -255.
                l = (brightness - 50) * 2 * 255 * 0.01f;
            }
            // An unset channel keeps a multiplier of 1, so its colour is unchanged.
            float r1 = r != -1 ? r : 1;
            float g1 = g != -1 ? g : 1;
            float b1 = b != -1 ? b : 1;

            // Each colour channel is multiplied by its factor and shifted by l; alpha passes
            // through unchanged.
            cMatrix.set(new float[]{
                    r1, 0, 0, 0, l,
                    0, g1, 0, 0, l,
                    0, 0, b1, 0, l,
                    0, 0, 0, 1, 0});
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }

        if(bitmaps != null && bmpIndex < bitmaps.size()) {
            Bitmap bitmap = bitmaps.get(bmpIndex);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
    }

    public boolean contains(long cTime){
        // Half-open interval, tested against the time local to the owning part.
        return startTime <= cTime && cTime < endTime;
    }

    public void setAnimators(List<ValueAnimator> animators) {
        this.animators = animators;
    }

    public float getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(float showWidth) {
        this.showWidth = showWidth;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getBmpIndex() {
        return bmpIndex;
    }

    public void setBmpIndex(int bmpIndex) {
        this.bmpIndex = bmpIndex;
    }

    /**
     * Replaces the paint used for drawing; onDraw still writes alpha and any colour filter onto
     * it.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public float getWhScale() {
        return whScale;
    }

    public float getXScale() {
        return xScale;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public float getYScale() {
        return yScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    /**
     * Per-channel colour multipliers; passing -1 for a channel leaves that channel unchanged.
     */
    public void setRGB(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    @Override
    public String toString() {
        return "AnimImage{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", showWidth=" + showWidth +
                ", x=" + x +
                ", y=" + y +
                ", rotate=" + rotate +
                ", alpha=" + alpha +
                '}';
    }
}
