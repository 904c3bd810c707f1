/*
 * Draws touch-triggered sticker animations on a timeline and saves and restores them. Each tap
 * passed to touch is recorded, then handed to the subclass's onTouch. onDraw turns the timeline
 * time into part-local time and draws every AnimImage active at that moment, scaled from the
 * reference canvas width to the real canvas. createMemento stores timing, canvas size, the
 * recorded taps and a type tag picked from the exact runtime class. CreateTouchAnimPartFromType
 * maps that tag back to a new instance, and restoreFromMemento replays the taps through onTouch,
 * so the two class-to-type chains must list the same pairs.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchStickerAnimType;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 用户点击贴纸时的动画
 */

public abstract class AbsTouchAnimPart implements TimeRange,ObjectOriginator{

    /**
     * Static and shared by every instance: maps each concrete class to the instances registered
     * through addCreateObjectRecord, so callers can tell the first registration and the last
     * removal for that class apart.
     */
    private static HashMap<Class<? extends AbsTouchAnimPart>, BitmapUseTable> bitmapUseTable = new HashMap<>();
    protected long startTime;
    protected long endTime;
    /**
     * Only copied into and out of the memento here; CreateTouchAnimPartFromType sets it to 600 for
     * the heart type and leaves it 0 for all others.
     */
    protected long duration;
    /**
     * Reference width that positions are expressed in; onDraw divides the real canvas width by it,
     * so it must be set to a non-zero value before drawing, or the float scale becomes Infinity or
     * NaN.
     */
    protected float canvasWidth;
    protected float canvasHeight;
    protected Random random;
    /**
     * Screen width in pixels, read once in the constructor; the relative-value helpers scale
     * against it, and restoreFromMemento keeps this value rather than the one saved in the
     * memento.
     */
    private float screenWidth;
    protected Context context;
    /**
     * Sprites whose start and end times are relative to startTime; onDraw reads them and release
     * empties the list.
     */
    protected List<AnimImage> animImages = new ArrayList<>();
    /**
     * Not read or written here except when saving to and restoring from the memento.
     */
    protected long lastAddTime;
    /**
     * Starts true and is only exposed through isFirst(); nothing in this class changes it.
     */
    protected boolean isFirst = true;
    /**
     * Every tap passed to touch, in call order; it goes into the memento, and restoreFromMemento
     * replaces it with the memento's list.
     */
    private List<TouchData> touchDataList;

    public AbsTouchAnimPart(Context context, long startTime){
        this.context = context;
        this.startTime = startTime;
        // The default active window is [startTime, startTime + 1000), in the same units as
        // startTime.
        this.endTime = startTime + 1000;
        random = new Random();
        screenWidth = DensityUtil.getScreenWidth(context);
        touchDataList = new ArrayList<>();
    }

    protected abstract void onTouch(float x, float y, long time);
    /**
     * Records the tap before delegating, so a later restoreFromMemento can replay the same onTouch
     * calls in the same order.
     */
    public void touch(float x, float y, long time){

        TouchData touchData = new TouchData();
        touchData.time = time;
        touchData.x = x;
        touchData.y = y;
        touchDataList.add(touchData);

        onTouch(x, y, time);
    }

    public abstract void onRelease();
    /**
     * The images are cleared before onRelease runs, so the subclass hook already sees an empty
     * animImages.
     */
    public void release(){
        animImages.clear();
        onRelease();
    }

    /**
     * Each sprite is drawn with time measured from its own start. Example: startTime 5000, time
     * 5300 gives lTime 300; a sprite spanning [200, 800) is drawn at local time 100.
     */
    public void onDraw(Canvas canvas, long time){
        long lTime = time - startTime;
        for(AnimImage animImage : animImages){
            if(animImage.contains(lTime)){
                // canvas.getWidth() is an int divided by a float, so the division is done in
                // float. Example: canvasWidth 720 on a 1080-pixel-wide canvas gives 1.5.
                float scale = canvas.getWidth() / canvasWidth;
                animImage.onDraw(canvas, lTime - animImage.getStartTime(), scale);
            }
        }
    }

    /**
     * Converts a value given against a 1080-unit width into screen pixels. Example: screenWidth
     * 720 and value 540 give 360.0.
     */
    public float getFValueFromRelative(float value){
        return screenWidth * (value / 1080f);
    }

    public int getIValueFromRelative(float value){
        // Same conversion as getFValueFromRelative, rounded to the nearest int. Example:
        // screenWidth 720 and value 100 give 66.67, which rounds to 67.
        return Math.round(screenWidth * (value / 1080f));
    }

    @Override
    public boolean contains(long time) {
        // The interval is half-open: a time equal to endTime is already outside.
        return startTime <= time && time < endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    @Override
    public long getOriginatorMark() {
        // Returns 0 for every instance.
        return 0;
    }

    @Override
    public TouchAnimPartMemento createMemento() {
        TouchAnimPartMemento touchAnimPartMemento = new TouchAnimPartMemento();
        touchAnimPartMemento.setCanvasWidth(canvasWidth);
        touchAnimPartMemento.setCanvasHeight(canvasHeight);
        touchAnimPartMemento.setDuration(duration);
        touchAnimPartMemento.setStartTime(startTime);
        touchAnimPartMemento.setEndTime(endTime);
        touchAnimPartMemento.setScreenWidth(screenWidth);
        touchAnimPartMemento.setTouchDataList(touchDataList);
        touchAnimPartMemento.setLastAddTime(lastAddTime);

        // The type is chosen by exact class equality, so a subclass of a listed class, or any
        // class not listed, leaves the type null.
        Class cls = this.getClass();

        TouchStickerAnimType type = null;

        if(cls == BalloonAnimPart.class)
            type = TouchStickerAnimType.BALLOON_ANIM;
        else if(cls == HeartAnimPart.class) {
            type = TouchStickerAnimType.HEART_ANIM;
        }else if(cls == FireAnimPart.class) {
            type = TouchStickerAnimType.FIRE_ANIM;
        }else if(cls == BlueFireAnimPart.class) {
            type = TouchStickerAnimType.BLUE_FIREANIM;
        }else if(cls == PurpleFireAnimPart.class) {
            type = TouchStickerAnimType.PURPLE_FIRE_ANIM;
        }else if(cls == PetalAnimPart.class) {
            type = TouchStickerAnimType.PETAL_ANIM;
        }else if(cls == TickerTapeAnimPart.class) {
            type = TouchStickerAnimType.TICKER_TAPE_ANIM;
        }else if(cls == BubbleAnimPart.class) {
            type = TouchStickerAnimType.BUBBLE_ANIM;
        }else if(cls == MouthAnimPart.class) {
            type = TouchStickerAnimType.MOUTH_ANIM;
        }else if(cls == StarAnimPart.class) {
            type = TouchStickerAnimType.STAR_ANIM;
        }else if(cls == BoneAnimPart.class) {
            type = TouchStickerAnimType.BONE_ANIM;
        }else if(cls == ColorHeartAnimPart.class) {
            type = TouchStickerAnimType.COLOR_HEART_ANIM;
        }else if(cls == GlassAnimPart.class) {
            type = TouchStickerAnimType.GLASS_ANIM;
        }else if(cls == FeatherAnimPart.class) {
            type = TouchStickerAnimType.FEATHER_ANIM;
        }else if(cls == HazelnutAnimPart.class) {
            type = TouchStickerAnimType.HAZELNUT_ANIM;
        }else if(cls == LeafAnimPart.class) {
            type = TouchStickerAnimType.LEAF_ANIM;
        }else if(cls == RedHeartAnimPart.class) {
            type = TouchStickerAnimType.RED_HEART_ANIM;
        }else if(cls == EighteenAnimPart.class) {
            type = TouchStickerAnimType.EIGHTEEN_ANIM;
        }else if(cls == ColorStarAnimPart.class) {
            type = TouchStickerAnimType.COLOR_STAR_ANIM;
        }else if(cls == GoldSnowAnimPart.class) {
            type = TouchStickerAnimType.GOLD_SNOW_ANIM;
        }else if(cls == GoldDotAnimPart.class) {
            type = TouchStickerAnimType.GOLD_DOT_ANIM;
        }else if(cls == RoseAnimPart.class) {
            type = TouchStickerAnimType.ROSE_ANIM;
        }else if(cls == MouthColorAnimPart.class) {
            type = TouchStickerAnimType.MOUTH_COLOR_ANIM;
        }else if(cls == GiftAnimPart.class) {
            type = TouchStickerAnimType.GIFT_ANIM;
        }else if(cls == EmojisAnimPart.class) {
            type = TouchStickerAnimType.EMOJIS_ANIM;
        }else if(cls == CarrotAnimPart.class) {
            type = TouchStickerAnimType.CARROT_ANIM;
        }else if(cls == ColorEggAnimPart.class) {
            type = TouchStickerAnimType.COLOR_EGGANIM;
        }else if(cls == FlowerAnimPart.class) {
            type = TouchStickerAnimType.FLOWER_ANIM;
        }else if(cls == GoodAnimPart.class) {
            type = TouchStickerAnimType.GOOD_ANIM;
        }else if(cls == PinkStarAnimPart.class) {
            type = TouchStickerAnimType.PINK_STAR_ANIM;
        }else if(cls == MusicNoteAnimPart.class) {
            type = TouchStickerAnimType.MUSIC_NOTE_ANIM;
        } else if (cls == MotherLoveFramePart.class) {
            type = TouchStickerAnimType.MOTHER_LOVE_FRAME;
        } else if (cls == EggFramePart.class) {
            type = TouchStickerAnimType.EGG_FRAME;
        } else if (cls == GoldHeartFramePart.class) {
            type = TouchStickerAnimType.GOLD_HEART_FRAME;
        } else if (cls == PurpleHeartFramePart.class) {
            type = TouchStickerAnimType.PURPLE_HEART_FRAME;
        } else if (cls == GoldFramePart.class) {
            type = TouchStickerAnimType.GOLD_FRAME;
        } else if (cls == MosaicFramePart.class) {
            type = TouchStickerAnimType.MOSAIC_FRAME;
        }
        // The type may be null here if no branch above matched.
        touchAnimPartMemento.setTouchStickerAnimType(type);
        return touchAnimPartMemento;
    }

    public boolean isFirst(){
        return isFirst;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if(objectMemento instanceof TouchAnimPartMemento){
            TouchAnimPartMemento touchAnimPartMemento = (TouchAnimPartMemento) objectMemento;

            startTime = touchAnimPartMemento.getStartTime();
            endTime = touchAnimPartMemento.getEndTime();
            setDuration(touchAnimPartMemento.getDuration());

            setCanvasWidth(touchAnimPartMemento.getCanvasWidth());
            setCanvasHeight(touchAnimPartMemento.getCanvasHeight());
            lastAddTime = touchAnimPartMemento.getLastAddTime();
            touchDataList = touchAnimPartMemento.getTouchDataList();

            // Replays through onTouch rather than touch: touch would append to the very list being
            // iterated, which would throw ConcurrentModificationException. If the memento's list
            // is null, this loop throws NullPointerException.
            for(TouchData touchData : touchDataList){
                onTouch(touchData.x, touchData.y, touchData.time);
            }
        }
    }

    /**
     * Always adds this instance to the class's list. It returns true when the list was missing or
     * empty, meaning this is the first user, and false otherwise. Registering the same instance
     * twice adds it twice.
     */
    public boolean addCreateObjectRecord(Class<? extends AbsTouchAnimPart> cls){
        BitmapUseTable bitmapUseTable1 = bitmapUseTable.get(cls);
        if(bitmapUseTable1 == null){
            bitmapUseTable1 = new BitmapUseTable();
            bitmapUseTable1.addUsePart(this);
            bitmapUseTable.put(cls, bitmapUseTable1);
            return true;
        }else {
            if(bitmapUseTable1.size() == 0){
                bitmapUseTable1.addUsePart(this);
                return true;
            }else {
                bitmapUseTable1.addUsePart(this);
                return false;
            }
        }
    }

    /**
     * Removes one entry for this instance. It returns true only when that leaves the list empty
     * and the class's entry is dropped; it returns false when no entry exists or other users
     * remain.
     */
    public boolean delCreateObjectRecord(Class<? extends AbsTouchAnimPart> cls){
        BitmapUseTable bitmapUseTable1 = bitmapUseTable.get(cls);
        if(bitmapUseTable1 != null){
           if(bitmapUseTable1.delUsePart(this) == 0){
               bitmapUseTable.remove(cls);
               return true;
           }
        }
        return false;
    }

    /**
     * An inner, non-static class, so each table also keeps a reference to the instance that
     * created it.
     */
    public class BitmapUseTable{
        private List<AbsTouchAnimPart> useList = new ArrayList<>();

        public void addUsePart(AbsTouchAnimPart part){
            useList.add(part);
        }

        public int delUsePart(AbsTouchAnimPart part){
            // List.remove(Object) removes only the first equal entry and does nothing if the part
            // is absent; the remaining count is returned.
            useList.remove(part);
            return useList.size();
        }

        public int size(){
            return useList.size();
        }
    }

    /**
     * Inverse of the type chain in createMemento: every part is created with startTime 0, a null
     * or unlisted type returns null, and only HEART_ANIM gets an explicit duration.
     */
    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context, TouchStickerAnimType touchStickerAnimType){

        AbsTouchAnimPart absTouchAnimPart = null;

        if(touchStickerAnimType == TouchStickerAnimType.BALLOON_ANIM)
            absTouchAnimPart = new BalloonAnimPart(context, 0);
        else if(touchStickerAnimType == TouchStickerAnimType.HEART_ANIM) {
            absTouchAnimPart = new HeartAnimPart(context, 0);
            absTouchAnimPart.setDuration(600);
        }else if(touchStickerAnimType == TouchStickerAnimType.FIRE_ANIM) {
            absTouchAnimPart = new FireAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.BLUE_FIREANIM) {
            absTouchAnimPart = new BlueFireAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.PURPLE_FIRE_ANIM) {
            absTouchAnimPart = new PurpleFireAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.PETAL_ANIM) {
            absTouchAnimPart = new PetalAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.TICKER_TAPE_ANIM) {
            absTouchAnimPart = new TickerTapeAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.BUBBLE_ANIM) {
            absTouchAnimPart = new BubbleAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.MOUTH_ANIM) {
            absTouchAnimPart = new MouthAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.STAR_ANIM) {
            absTouchAnimPart = new StarAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.BONE_ANIM) {
            absTouchAnimPart = new BoneAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.COLOR_HEART_ANIM) {
            absTouchAnimPart = new ColorHeartAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.GLASS_ANIM) {
            absTouchAnimPart = new GlassAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.FEATHER_ANIM) {
            absTouchAnimPart = new FeatherAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.HAZELNUT_ANIM) {
            absTouchAnimPart = new HazelnutAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.LEAF_ANIM) {
            absTouchAnimPart = new LeafAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.RED_HEART_ANIM) {
            absTouchAnimPart = new RedHeartAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.EIGHTEEN_ANIM) {
            absTouchAnimPart = new EighteenAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.COLOR_STAR_ANIM) {
            absTouchAnimPart = new ColorStarAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.GOLD_SNOW_ANIM) {
            absTouchAnimPart = new GoldSnowAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.GOLD_DOT_ANIM) {
            absTouchAnimPart = new GoldDotAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.ROSE_ANIM) {
            absTouchAnimPart = new RoseAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.MOUTH_COLOR_ANIM) {
            absTouchAnimPart = new MouthColorAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.GIFT_ANIM) {
            absTouchAnimPart = new GiftAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.EMOJIS_ANIM) {
            absTouchAnimPart = new EmojisAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.CARROT_ANIM) {
            absTouchAnimPart = new CarrotAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.COLOR_EGGANIM) {
            absTouchAnimPart = new ColorEggAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.FLOWER_ANIM) {
            absTouchAnimPart = new FlowerAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.GOOD_ANIM) {
            absTouchAnimPart = new GoodAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.PINK_STAR_ANIM) {
            absTouchAnimPart = new PinkStarAnimPart(context, 0);
        }else if(touchStickerAnimType == TouchStickerAnimType.MUSIC_NOTE_ANIM) {
            absTouchAnimPart = new MusicNoteAnimPart(context, 0);
        } else if (touchStickerAnimType == TouchStickerAnimType.MOTHER_LOVE_FRAME) {
            absTouchAnimPart = new MotherLoveFramePart(context, 0);
        } else if (touchStickerAnimType == TouchStickerAnimType.EGG_FRAME) {
            absTouchAnimPart = new EggFramePart(context, 0);
        } else if (touchStickerAnimType == TouchStickerAnimType.GOLD_HEART_FRAME) {
            absTouchAnimPart = new GoldHeartFramePart(context, 0);
        } else if (touchStickerAnimType == TouchStickerAnimType.PURPLE_HEART_FRAME) {
            absTouchAnimPart = new PurpleHeartFramePart(context, 0);
        } else if (touchStickerAnimType == TouchStickerAnimType.GOLD_FRAME) {
            absTouchAnimPart = new GoldFramePart(context, 0);
        } else if (touchStickerAnimType == TouchStickerAnimType.MOSAIC_FRAME) {
            absTouchAnimPart = new MosaicFramePart(context, 0);
        }
        // May be null; callers must check before use.
        return absTouchAnimPart;
    }
}
