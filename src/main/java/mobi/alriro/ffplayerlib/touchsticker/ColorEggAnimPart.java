/*
 * Emits rising, spinning egg sprites along a touch path: one sprite on the first touch, then one
 * more every 60 ms or more of touch time. Six bitmaps sit in a static array shared by all
 * instances, loaded and recycled under the create-record helpers keyed on this class. Each sprite
 * appears near the touch point, floats upward with a small sideways drift, grows from a quarter of
 * its width, turns and fades to transparent. Its times are relative to startTime, and endTime
 * grows to include it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 彩蛋
 */
public class ColorEggAnimPart extends AbsTouchAnimPart {
    private static String paths[] = {
            "touchanim/coloregg/01.png",
            "touchanim/coloregg/02.png",
            "touchanim/coloregg/03.png",
            "touchanim/coloregg/04.png",
            "touchanim/coloregg/05.png",
            "touchanim/coloregg/06.png"
    };

    public ColorEggAnimPart(Context context, long startTime) {
        super(context, startTime);
        // The shared bitmaps load only when addCreateObjectRecord returns true; otherwise existing
        // entries are reused.
        if (addCreateObjectRecord(ColorEggAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            addStarAnim(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Unlike the duration-based throttles, this one uses a fixed 60 ms gap, so a fast drag
        // leaves a dense trail of single eggs.
        if ( Math.abs(time-lastAddTime)>= 60 ) {
            //生成动画
            addStarAnim(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // The bitmaps are recycled only when delCreateObjectRecord returns true, then nulled so a
        // later constructor can reload them.
        if (delCreateObjectRecord(ColorEggAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private PointF lastPoint;
    /**
     * Initialised after paths in textual order, giving six slots.
     */
    private static Bitmap bmps[] = new Bitmap[paths.length];

    private void addStarAnim(float x, float y, long start) {
        if (bmps == null) {
            return;
        }
        //添加动画
        AnimImage animImage=new AnimImage(context);

        //设置位图
        List<Bitmap> bitmaps=new ArrayList<>();

        int r=random.nextInt(bmps.length);
        bitmaps.add(bmps[r]);
        animImage.setImages(bitmaps);

        // Start is jittered by under 100 ms, and lifetime ranges from duration up to just under
        // three times duration.
        start+=random.nextInt(100);
        long end=start+ duration+random.nextInt((int) duration*2);
        // endTime only moves later, so the part outlives every egg it has spawned.
        if (endTime < startTime + end ){
            endTime = startTime + end ;
        }
        long aTime= end -start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        animImage.setAlpha(255);

        int imageWidth = getIValueFromRelative(110.0f);
        int imageHeight = Math.round(imageWidth * animImage.getWhScale());

        // 设置起始状态
        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> animatorList=new ArrayList<>();

        // 运动
        double offsetY = getIValueFromRelative(500.0f);

        // The sprite starts within 20 relative units right and below the touch point, centred by
        // half its size.
        int r2=getIValueFromRelative(20.0f);
        animImage.setX(x + random.nextInt(r2) - imageWidth / 2);
        animImage.setY(y + random.nextInt(r2) - imageHeight / 2);

        // Horizontal drift ends between 100 relative units left and just under 100 right of the
        // start.
        ObjectAnimator animatorX=ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),  animImage.getX()-getIValueFromRelative(100.0f) + random.nextInt(getIValueFromRelative(200.0f)));
        animatorX.setDuration(aTime);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.setRepeatCount(0);
        animatorList.add(animatorX);

        // Every egg rises by the same 500 relative units over its lifetime.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), (float) (animImage.getY()-Math.round(offsetY)));
        animatorY.setDuration(aTime);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setRepeatCount(0);
        animatorList.add(animatorY);

        // Width grows from a quarter through two-thirds and four-fifths to full size; the
        // decelerate interpolator makes most of that growth happen early.
        ObjectAnimator animatorWidth=ObjectAnimator.ofFloat(animImage,"showWidth", imageWidth/4,imageWidth*2/3f,imageWidth*4/5f,  imageWidth);
        animatorWidth.setDuration(aTime);
        animatorWidth.setInterpolator(new DecelerateInterpolator());
        animatorWidth.setRepeatCount(0);
        animatorList.add(animatorWidth);

        ObjectAnimator animatorRotate;
        if(random.nextInt(2)==0) {
            animatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        }else{
            animatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }
        // The rotation period is twice the lifetime plus up to 200 ms, so an egg turns roughly
        // half a revolution before it ends, in a direction chosen by coin flip.
        animatorRotate.setDuration(2*aTime + random.nextInt(Math.round(200)));
        animatorRotate.setInterpolator(new LinearInterpolator());
        animatorRotate.setRepeatCount(ValueAnimator.INFINITE);
        animatorRotate.setRepeatMode(ValueAnimator.RESTART);
        animatorList.add(animatorRotate);

        // Opacity flickers slightly near full, then drops to 0 over the last keyframes, so the egg
        // is invisible by its end time.
        ObjectAnimator animatorAlpha= ObjectAnimator.ofInt(animImage,"alpha",255,250,255,250,255,240,200,0);
        animatorAlpha.setDuration(aTime);
        animatorAlpha.setInterpolator(new LinearInterpolator());
        animatorAlpha.setRepeatCount(0);
        animatorList.add(animatorAlpha);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);
    }

    /**
     * 比较对象是否相同用此类分辨
     */
    @Override
    public int hashCode() {
        // All instances share one hash value derived from a fixed string.
        String s="ColorEggAnimPart";
        int result = s.hashCode();
        return result;
    }
}
