/*
 * Draws the current gif frame stretched over the whole canvas. The gif is cropped horizontally to
 * the frame's share of the phone width, and the crop is anchored at the top. Frame timing and
 * decoding use the GifFramePart state; this class adds the crop rule, copies, and a hash based on
 * gifPath.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class DropGifFramePart extends GifFramePart {

    public DropGifFramePart(Context context) {
        super(context);
    }

    public DropGifFramePart(int phoneWidth, Context context, String gifPath, long
            startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth,context, gifPath, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if(startTime > currentTime || currentTime > endTime){
            return;
        }

        // The frame number is elapsed time divided by the rounded per-frame wait, wrapped by
        // gifNumber. A new frame is decoded into frameBmp only when that number changes.
        int index = (int)((currentTime-startTime)/Math.round(waitGifFrameTime));
        index %= gifNumber;
        if(frameSequenceHolder == null){
            return;
        }
        if(index != gifCurrentIndex){
            gifCurrentIndex = index;
            frameSequenceHolder.getFrame(frameBmp,gifCurrentIndex);
        }
        if(frameBmp == null || frameBmp.isRecycled()){
            return;
        }
        // The frame size is mapped into bitmap pixels by the ratio of bitmap width to phone width.
        // With a 720-pixel bitmap, phoneWidth 1080 and frameWidth 900, realWidth is 600, so
        // columns 60 to 660 are used.
        float scaleW = (float) frameBmp.getWidth() / (float)phoneWidth;
        int realWidth = (int) (frameWidth * scaleW);
        int realHeight = (int) (frameHeight * scaleW);
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        if(frameBmp.getWidth() > realWidth) {
            startX = (frameBmp.getWidth() - realWidth) / 2;
            endX = realWidth + startX;
        }else{
            endX = frameBmp.getWidth();
        }
        // Unlike the base draw, rows are always taken from the top rather than centered.
        if(frameBmp.getHeight() > realHeight){
            endY = realHeight;
        }else{
            endY = frameBmp.getHeight();
        }
        Rect rect = new Rect(startX, startY, endX, endY);
        RectF desRect = new RectF(0,0,canvas.getWidth(),canvas.getHeight());

        canvas.drawBitmap(frameBmp,rect,desRect,mPaint);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new DropGifFramePart(phoneWidth,context,new String(gifPath),startTime,endTime,frameWidth,frameHeight);
    }

    @Override
    public FramePart copy() {
        return new DropGifFramePart(phoneWidth,context,new String(gifPath),startTime,endTime,frameWidth,frameHeight);
    }

    /**
     * Parts with equal gif paths hash the same.
     */
    @Override
    public int hashCode() {
        return gifPath.hashCode();
    }

}
