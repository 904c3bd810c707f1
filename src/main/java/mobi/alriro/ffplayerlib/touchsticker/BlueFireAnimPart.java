/*
 * Emits blue flame sprites from the touch point: each touch at least 1 ms after the last adds two
 * flames. Each flame drifts mostly upward at a random steep angle while it spins, grows slightly,
 * dims and fades out. Two textures are loaded into a static array shared by all instances, but
 * only the first is drawn. Loading and recycling are gated by addCreateObjectRecord and
 * delCreateObjectRecord, and each flame extends endTime to its own end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 触屏 蓝色火焰
 */
public class BlueFireAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {
            "touchanim/fire/tex_fire_flame_blue.png",
            "touchanim/fire/tex_fullscreen_fog.png",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BlueFireAnimPart(Context context, long startTimeMs) {
        super(context, startTimeMs);
        if (addCreateObjectRecord(BlueFireAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // Each slot is written while holding the shared array's lock.
                synchronized (bmps) {
                    bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long curTimeMs) {
        // Only a 1 ms gap is required, so nearly every touch event adds a pair.
        if (Math.abs(curTimeMs - lastAddTime) >= 1) {
            for (int i = 0; i < 2; i++) {
                addFireAnim(x, y, curTimeMs - startTime);
            }
            lastAddTime = curTimeMs;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BlueFireAnimPart.class)) {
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
     * 添加 火焰动画
     */
    private void addFireAnim(float x, float y, long curTimeMs) {
        if (bmps == null) {
            return;
        }
        AnimImage image = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        // Only index 0, the flame texture, is drawn.
        list.add(bmps[0]);
        image.setImages(list);
        // 设置动画执行时间
        long showTime = curTimeMs + random.nextInt(100);// 随机显示时间
        // The start jitters by 0..99 ms, and the life is duration + 0..2·duration−1; with duration
        // 1000 that gives 1000 to 2999 ms.
        long downTime = showTime + duration + random.nextInt((int) duration * 2);
        // endTime is kept at the latest absolute end among all flames.
        endTime = endTime > startTime + downTime ? endTime : startTime + downTime;
        long animDuration = downTime - showTime;// 动画持续时间
        //设置图片出现的时间和消逝的时间
        image.setStartTime(showTime);
        image.setEndTime(downTime);
        //设置透明度
        image.setAlpha(0xff);

        /**
         * 初始化 x,y
         */
        int baseWidth = getIValueFromRelative(100);
        float w_h = baseWidth;
        // Height is width times getWhScale, and both are used to centre the image on the touch
        // point.
        int h_w = Math.round(w_h * image.getWhScale());
        x = x - baseWidth / 2;
        y = y - h_w / 2;

        image.setX(x);
        image.setY(y);
        image.setShowWidth(w_h);
        List<ValueAnimator> animators = new ArrayList<>();
        /**设置 x,y 动画偏移量*/
        int angle = random.nextInt(10) + 80;
        int len = getIValueFromRelative(500);//移动的长度范围
        len = (len + random.nextInt(len));
        double moveX = Math.cos(Math.toRadians(angle)) * len * (random.nextInt(2) == 0 ? -1 : 1);
        double moveY = Math.sin(Math.toRadians(angle)) * len;
        //设置x动画
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(image, "x", image.getX(), image.getX() + Math.round(moveX));
        setAnim(xAnim, animDuration, new LinearInterpolator());
        animators.add(xAnim);
        //设置y 动画
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(image, "y", image.getY(), image.getY() - Math.round(moveY));
        // The vertical rise accelerates while the sideways drift stays linear.
        setAnim(yAnim, animDuration, new AccelerateInterpolator());
        animators.add(yAnim);
        //设置w 动画
        ObjectAnimator wAnim = ObjectAnimator.ofFloat(image, "showWidth", baseWidth - 10, w_h);
        // Width grows from base−10 to base in the first quarter of the life only.
        setAnim(wAnim, animDuration / 4, new LinearInterpolator());
        animators.add(wAnim);
        //渐失 动画
        ObjectAnimator disInvisibleAnim = ObjectAnimator.ofInt(image, "alpha", 250, 0);
        setAnim(disInvisibleAnim, animDuration);
        animators.add(disInvisibleAnim);


        //旋转动画
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(image, "rotate", 0, 360 + random.nextInt(600));
        setAnim(rotateAnim, animDuration, new DecelerateInterpolator());
        // Repeat count 1 overrides the 0 set by setAnim, so the spin runs a second time.
        rotateAnim.setRepeatCount(1);
        animators.add(rotateAnim);

        // 亮度变化动画
        ObjectAnimator brightnessAnim = ObjectAnimator.ofInt(image, "brightness", 90, random.nextInt(2) == 0 ? 0 : 20);
        setAnim(brightnessAnim, animDuration);
        animators.add(brightnessAnim);

        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * The three-argument form lets each animator choose its curve; the two-argument form fixes
     * deceleration.
     */
    private void setAnim(ObjectAnimator animator, long duration, TimeInterpolator interpolator) {
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setRepeatCount(0);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "BlueFireAnimPart".hashCode();
    }
}
