/*
 * Stamps bone sprites at the touch point. The first touch adds one, and later ones follow only
 * after more than duration ms have passed. Each bone uses one of two textures at random, appears
 * centred on the touch, fades in over 200 ms and widens linearly for its whole life. The two
 * bitmaps are a static array shared by all instances, loaded and recycled under
 * addCreateObjectRecord and delCreateObjectRecord, and each bone extends endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 骨头动画部分
 *
 */
public class BoneAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {
            "touchanim/bone/01.png",
            "touchanim/bone/02.png",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BoneAnimPart(Context context, long startTimeMs) {
        super(context, startTimeMs);
        if (addCreateObjectRecord(BoneAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }


    @Override
    protected void onTouch(float x, float y, long curTimeMs) {
        // The first touch places a bone at once and starts the interval clock.
        if (isFirst) {
            addAnimImage(x, y, curTimeMs - startTime);// 第一个点 骨头
            isFirst = false;
            lastAddTime = curTimeMs;
        }
        // After that, the gap between bones must exceed the whole duration, so bones come far more
        // sparsely than balloons or bubbles.
        if (Math.abs(curTimeMs - lastAddTime) > duration) {
            addAnimImage(x, y, curTimeMs - startTime);
            lastAddTime = curTimeMs;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BoneAnimPart.class)) {
            for(Bitmap bmp : bmps){
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            // Nulling the slots leaves no recycled bitmap reachable from the shared array.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    /**
     * 添加骨头动画
     */
    private void addAnimImage(float x, float y, long curTimeMs) {
        if (bmps == null) {
            return;
        }
        AnimImage image = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        // type picks the texture and also sets the lifetime and size below.
        int type = random.nextInt(bmps.length);
        list.add(bmps[type]);
        image.setImages(list);

        ///设置出现的时间
        long showTime = curTimeMs + random.nextInt((int) duration / 4);// 随机显示时间
        long downTime = showTime + duration;
        if (type != 0) {
            // random.nextInt(100) − 200 is −200..−101, so the second texture lives 101 to 200 ms
            // longer than duration.
            downTime -= (random.nextInt(100) - 200);
        }
        // endTime only moves later, to the latest absolute end among bones.
        endTime = endTime > startTime + downTime ? endTime : startTime + downTime;
        long animDuration = downTime - showTime;//动画持续时间
        image.setStartTime(showTime);
        image.setEndTime(downTime);
        float tempWidth = canvasWidth;
        float tempY = y + getFValueFromRelative(200);
        if (tempWidth > canvasWidth)
            tempWidth = canvasWidth;
        int i = 0;
        if (y < 0)
            i = -1;
        else if (y == 0)
            i = 0;
        else
            i = 1;

        if (tempY > canvasHeight)
            tempY = canvasHeight;
        int w_h = 0;
        int randomRange = getIValueFromRelative(20);
        // Type 0 starts at relative 300 wide and type 1 at relative 350, each plus
        // 0..relative(20)−1; w_h stays 0 only for a type that the two-entry array cannot yield.
        if (type == 0) {
            w_h = getIValueFromRelative(300) + random.nextInt(randomRange);
        } else if (type == 1) {
            w_h = getIValueFromRelative(350) + random.nextInt(randomRange);
        }

        // Height is width divided by getWhScale, used to centre the bone on the touch point.
        int h_w = Math.round(w_h / image.getWhScale());
        x = x - w_h / 2;
        y = y - h_w / 2;
        image.setX(x);
        image.setY(y);
        image.setShowWidth(w_h);
        List<ValueAnimator> animators = new ArrayList<>();
        /**w 膨胀 动画*/
        ObjectAnimator wAnim = ObjectAnimator.ofFloat(image, "showWidth", w_h, w_h + getIValueFromRelative(100));
        setAnim(wAnim, animDuration);
        animators.add(wAnim);

        // 渐现动画
        ObjectAnimator animatorOut = ObjectAnimator.ofInt(image, "alpha", 0, 255);
        // Only a 200 ms fade-in is set, so the bone stays opaque until its end time.
        setAnim(animatorOut, 200);
        animators.add(animatorOut);

        image.setAnimators(animators);
        animImages.add(image);
    }


    /**
     * Every animator here runs once on a linear curve.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "BoneAnimPart".hashCode();
    }
}
