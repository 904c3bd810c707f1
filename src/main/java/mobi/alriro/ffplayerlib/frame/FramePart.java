/*
 * Base class for timed frame overlays. A part holds an inclusive start and end time, a target
 * frame size and a phone width. By default it draws a centered crop of frameBmp, stretched over
 * the whole canvas, while the time is in range. The part saves and restores those values through
 * FramePartMemento. To rebuild a part, CreateFramePartFromType makes a blank instance from the
 * saved type, and restoreFromMemento then fills in times and sizes. release recycles frameBmp and
 * sets it to null, so the default draw shows nothing afterwards until setFrameBmp supplies a new
 * bitmap.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.player.SharedState;

public abstract class FramePart implements TimeRange,ObjectOriginator {
    protected long startTime;
    protected long endTime;
    protected float frameWidth;
    protected float frameHeight;

    /**
     * Anti-aliased paint, built once in the constructor and used when drawing.
     */
    protected Paint mPaint;
    /**
     * Bitmap used by the default draw. release recycles whatever bitmap was passed to setFrameBmp.
     */
    protected Bitmap frameBmp;

    /**
     * Reference screen width; DropGifFramePart divides the bitmap width by it to scale the frame
     * size into pixels.
     */
    protected int phoneWidth;



    public FramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float
            frameHeight) {
        this.phoneWidth = phoneWidth;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        initPaint();
    }

    private void initPaint(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean contains(long time) {
        // Both ends count as inside, so a part whose start equals its end still contains that
        // single instant.
        if(startTime <= time && time <= endTime){
            return true;
        }
        return false;
    }

    public abstract FramePart copy(long startTime, long endTime);

    public abstract FramePart copy();

    /**
     * Draws nothing outside the time range, or when frameBmp is missing or recycled.
     */
    public void draw(Canvas canvas, long currentTime) {
        if(startTime > currentTime || currentTime > endTime){
            return;
        }

        if(frameBmp == null || frameBmp.isRecycled()){
            return;
        }
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        // When the bitmap is larger than the frame, the middle frameWidth by frameHeight region is
        // cropped; otherwise the full extent is used. A 1200 by 800 bitmap with a 1080 by 720
        // frame gives the source rectangle 60, 40, 1140, 760.
        if(frameBmp.getWidth() > frameWidth) {
            startX = (int) (frameBmp.getWidth() - frameWidth)/2;
            endX = (int) frameWidth + startX;
        }else{
            endX = frameBmp.getWidth();
        }
        if(frameBmp.getHeight() > frameHeight){
            startY = (int) (frameBmp.getHeight() - frameHeight)/2;
            endY = (int) frameHeight + startY;
        }else{
            endY = frameBmp.getHeight();
        }
        Rect rect = new Rect(startX, startY, endX, endY);
        // The crop is stretched to the full canvas, so its aspect ratio is kept only when the crop
        // and the canvas match.
        RectF desRect = new RectF(0,0,canvas.getWidth(),canvas.getHeight());

        canvas.drawBitmap(frameBmp,rect,desRect,mPaint);
    }

    public void release(){
        if(frameBmp != null){
            if(!frameBmp.isRecycled()){
                frameBmp.recycle();
            }
        }

        frameBmp = null;
    }

    public Bitmap getFrameBmp() {
        return frameBmp;
    }

    public void setFrameBmp(Bitmap frameBmp) {
        this.frameBmp = frameBmp;
    }

    /**
     * Every part reports 0 here.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public FramePartMemento createMemento() {
        FramePartMemento memento = new FramePartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setFrameWidth(frameWidth);
        memento.setFrameHeight(frameHeight);
        memento.setPhoneWidth(phoneWidth);

        // Matches the exact runtime class, so subclasses of the listed classes, and any class not
        // listed, get a null type from this method.
        FramePartType framePartType = null;
        Class c = this.getClass();
        if(c == RainFramePart.class){
            framePartType = FramePartType.RAIN_FRAME;
        }else if(c == StarFramePart.class){
            framePartType = FramePartType.STAR_FRAME;
        }else if(c == LightFramePart.class){
            framePartType = FramePartType.LIGHT_FRAME;
        }else if(c == HatFramePart.class){
            framePartType = FramePartType.HAT_FRAME;
        }else if(c == MOMFramePart.class){
            framePartType = FramePartType.MOM_FRAME;
        }else if(c == RainbowBIgFramePart.class){
            framePartType = FramePartType.RAINBOW_BIG_FRAME;
        }else if(c == RainbowSmallFramePart.class){
            framePartType = FramePartType.RAIN_BOW_SMALL_FRAME;
        }else if(c== WaterFramePart.class){
            framePartType = FramePartType.WATER_FRAME;
        }else if(c== LoveFramePart.class){
            framePartType = FramePartType.LOVIE_FRAME;
        }
        memento.setFramePartType(framePartType);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types are ignored and leave the part unchanged.
        if(memento instanceof FramePartMemento){
            FramePartMemento frameMemento = (FramePartMemento)memento;
            this.phoneWidth = frameMemento.getPhoneWidth();
            this.setStartTime(frameMemento.getStartTime());
            this.setEndTime(frameMemento.getEndTime());
            this.frameWidth = frameMemento.getFrameWidth();
            this.frameHeight = frameMemento.getFrameHeight();
        }
    }

    /**
     * Builds an empty part for a saved type, to be filled in by restoreFromMemento; unmatched or
     * null types give null. The gif types and LoveFramePart are given the shared context.
     */
    public static FramePart CreateFramePartFromType(FramePartType framePartType){
        if(framePartType == FramePartType.RAIN_FRAME){
            return new RainFramePart();
        }else if(framePartType == FramePartType.STAR_FRAME){
            return new StarFramePart();
        }else if(framePartType == FramePartType.LIGHT_FRAME){
            return new LightFramePart();
        }else if(framePartType == FramePartType.HAT_FRAME){
            return new HatFramePart();
        }else if(framePartType == FramePartType.MOM_FRAME){
            return new MOMFramePart();
        }else if(framePartType == FramePartType.GIF_FRAME){
            return new GifFramePart(SharedState.sharedContext);
        }else if(framePartType == FramePartType.MONOCH_GIF_FRAME){
            return new MonochGifFramePart(SharedState.sharedContext);
        }else if(framePartType == FramePartType.DROP_GIF_FRAME){
            return new DropGifFramePart(SharedState.sharedContext);
        }else if(framePartType == FramePartType.RAINBOW_BIG_FRAME){
            return new RainbowBIgFramePart();
        }else if(framePartType == FramePartType.RAIN_BOW_SMALL_FRAME){
            return new RainbowSmallFramePart();
        }else if(framePartType == FramePartType.WATER_FRAME){
            return new WaterFramePart();
        }else if(framePartType == FramePartType.LOVIE_FRAME){
            return new LoveFramePart(SharedState.sharedContext);
        }
        return null;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }

    @Override
    public String toString() {
        return "FramePart{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
