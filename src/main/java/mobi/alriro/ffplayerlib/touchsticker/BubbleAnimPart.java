/*
 * Blows bubbles along a touch path. The first touch adds three at once, and more follow in threes
 * after each gap longer than duration/4. Every bubble uses one static bitmap shared by all
 * instances, loaded when addCreateObjectRecord returns true and recycled and nulled when
 * delCreateObjectRecord returns true. Each bubble is placed at random in a clipped box above the
 * touch, then rises, shrinks and fades in then out.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 泡泡动画部分
 */
public class BubbleAnimPart extends AbsTouchAnimPart {

    /**
     * Shared by all instances; it is null before loading and after onRelease releases it.
     */
    private static Bitmap bitmap;

    public BubbleAnimPart(Context context, long startTimeMs) {
        super(context, startTimeMs);
        if (addCreateObjectRecord(BubbleAnimPart.class)) {
            bitmap = BitmapUtils.loadAssetBitmap(context.getResources(), "touchanim/bubble/01.png");
        }
    }

    @Override
    protected void onTouch(float x, float y, long curTimeMs) {
        // The first batch is added at once and starts the interval clock.
        if (isFirst) {
            for(int i=0;i< 3;i++) {
                addAnimImage(x, y, curTimeMs - startTime);// 第一个点

            }
            isFirst = false;
            lastAddTime = curTimeMs;
        }
        // With duration 1000, each later batch needs more than 250 ms since the previous one.
        if (Math.abs(curTimeMs - lastAddTime) > (duration / 4)) {
            for(int i=0;i< 3;i++) {
                addAnimImage(x, y, curTimeMs - startTime);

            }
            lastAddTime = curTimeMs;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BubbleAnimPart.class)) {
            if(bitmap!=null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = null;
        }
    }


    private void addAnimImage(float x, float y, long curTimeMs) {
        // Once onRelease has nulled the shared bitmap, no bubble is created.
        if (bitmap == null) {
            return;
        }
        AnimImage image = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        list.add(bitmap);
        image.setImages(list);
        ///设置出现的时间
        long showTime = curTimeMs + random.nextInt((int) duration/4);// 随机显示时间
        // Life is duration + 0..duration−1 + duration/2; with duration 1000 that is 1500 to 2499
        // ms, after a start jitter of 0..249 ms.
        long downTime = showTime + duration + random.nextInt((int) duration) + duration/2;
        // endTime keeps the latest absolute end among bubbles.
        endTime = endTime > startTime + downTime ? endTime : startTime + downTime;

        long animDuration = downTime - showTime;//动画持续时间

        image.setStartTime(showTime);
        image.setEndTime(downTime);
        /**图片初始化居中,*/
        float xLeft = x - getFValueFromRelative(100);
        float xRight = x + getFValueFromRelative(100);
        float yTop = y - getFValueFromRelative(300);
        //         为了图片平均分布，需要控制边界
        xLeft = xLeft >= 0 ? xLeft : 0;
        xRight = xRight <= canvasWidth ? xRight : canvasWidth;
        yTop = yTop >= 0 ? yTop : 0;
        y = y <= canvasHeight ? y : canvasHeight;

        int w_h = (int) (getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(50)));
        int h_w = Math.round(w_h / image.getWhScale());
        // The offset is drawn over the clipped span, or 0..9 if the span is under one pixel, then
        // moved by half the size so the bubble is centred.
        xLeft = xLeft + random.nextInt((int) (xRight - xLeft) < 1 ? 10 : (int) (xRight - xLeft)) - w_h / 2;
        yTop = yTop + random.nextInt((int) (y - yTop) < 1 ? 10 : (int) (y - yTop)) - h_w / 2;
        image.setX(xLeft);
        image.setY(yTop);
        image.setShowWidth(w_h);
        List<ValueAnimator> animators = new ArrayList<>();
        // Each bubble narrows by relative 25 and rises by relative 300 over its life.
        ObjectAnimator animator = ObjectAnimator.ofFloat(image, "showWidth", w_h, w_h - getIValueFromRelative(25));
        setAnim(animator, animDuration);
        animators.add(animator);


        animator = ObjectAnimator.ofFloat(image, "y", image.getY(), image.getY() - getIValueFromRelative(300));
        setAnim(animator, animDuration);
        animators.add(animator);


        // 渐失动画
        ObjectAnimator animatorIn = ObjectAnimator.ofInt(image, "alpha", 255, 0);
        setAnim(animatorIn, animDuration - 600);

        // 渐现动画
        ObjectAnimator animatorOut = ObjectAnimator.ofInt(image, "alpha", 0, 255);
        setAnim(animatorOut, 600);

        // The 600 ms fade-in and the fade-out of animDuration − 600 are passed in that order,
        // together filling animDuration.
        ValueAnimator llAnim2 = new LinearPlayAnimator(animatorOut, animatorIn);
        animators.add(llAnim2);
        image.setAnimators(animators);
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator animator,long duration){
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // All bubble parts share one hash value.
        return "bubble".hashCode();
    }
}
