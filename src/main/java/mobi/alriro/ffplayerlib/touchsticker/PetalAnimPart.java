/*
 * Spawns bursts of ten falling petals, each using one of three static shared bitmaps. Petals are
 * scattered across the canvas width near the touch height, then fall past the bottom while
 * drifting left, spinning and flipping. Bitmaps load only when addCreateObjectRecord returns true
 * and are recycled only when delCreateObjectRecord does. onTouch paces bursts by a quarter of
 * duration, and addAnimImage builds each AnimImage, appends it to animImages and extends endTime.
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

public class PetalAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {"touchanim/petal/img_01.png","touchanim/petal/img_02.png","touchanim/petal/img_03.png"};//变图用
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public PetalAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(PetalAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i]=BitmapUtils.loadAssetBitmap(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return "petal".hashCode();
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        if(isFirst){
            for (int i = 0; i < 10; i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        if(Math.abs(time-lastAddTime)>duration/4){
            for (int i = 0; i < 10; i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(PetalAnimPart.class)){
            for (Bitmap bmp : bmps) {
                if(bmp!=null&&!bmp.isRecycled())
                    bmp.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }

    private void addAnimImage(float x,float y,long time){

        if(bmps==null)return;

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bmps_=new ArrayList<>();
        int i_type = random.nextInt(bmps.length);
        bmps_.add(bmps[i_type]);
        animImage.setImages(bmps_);

        // Start jitter is up to a quarter of duration, so duration must be at least 4. Petal 0
        // lives for exactly duration.
        long s=time+random.nextInt((int)duration/4);
        long e=s+duration;
        // For the other petals, nextInt(100) - 200 lies in -200..-101, so subtracting it adds 101
        // to 200 to the lifetime.
        if(i_type!=0)
            e-=random.nextInt(100)-200;
        if (endTime < startTime + e) {
            endTime = startTime + e;
        }//更新整套动画结束时间
        long time1 = (e - s);
        animImage.setStartTime(s);
        animImage.setEndTime(e);

        // l covers the whole canvas width. r ends getFValueFromRelative(200) below the touch,
        // clamped to the canvas height, and y is clamped to 0 only after r is computed.
        float l=canvasWidth;
        float r=getFValueFromRelative(200) + y;
        if(l>canvasWidth)l=canvasWidth;
        if(y<0)y=0;
        if(r>canvasHeight)r=canvasHeight;
        int sw=getIValueFromRelative(20);
        int iw=0;
        // Base width depends on which petal was picked, plus up to getIValueFromRelative(20) of
        // jitter.
        if(i_type==0)iw=getIValueFromRelative(120)+random.nextInt(sw);
        else if(i_type==1)iw=getIValueFromRelative(150)+random.nextInt(sw);
        else if(i_type==2)iw=getIValueFromRelative(90)+random.nextInt(sw);
        int ih=Math.round(iw/ animImage.getWhScale());

        int range=(int)(l-0);
        if(range<1)range=10;
        int range2=(int)(r-y);
        if(range2<1)range2=10;

        // x is random across the canvas width, and y is random in the band from the touch down to
        // r. For example, y=-50 with 200 gives r=150, y=0 and a band of 150.
        animImage.setX(0+random.nextInt(range)-iw/2);
        animImage.setY(y+random.nextInt(range2)-ih/2);
        animImage.setShowWidth(iw);

        List<ValueAnimator> animators = new ArrayList<>();


        // Falls by the canvas height plus up to getIValueFromRelative(300), so it always travels
        // at least one full canvas height.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(),animImage.getY()+canvasHeight+random.nextInt(getIValueFromRelative(300))});
        setAnim(rotate, time1);
        animators.add(rotate);
        // Drifts left, since getIValueFromRelative(200) is subtracted and nextInt of the same
        // value adds back at most one less.
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(),animImage.getX()-getIValueFromRelative(200)+random.nextInt(getIValueFromRelative(200))});
        setAnim(rotate2, time1);
        animators.add(rotate2);
        // Fades in over a fixed 200 instead of the lifetime, then holds at 255.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0,255});
        setAnim(alpha, 200);
        animators.add(alpha);

        // Spins a full turn per period, in a random direction, with no end to the repeats. The
        // period is half the lifetime plus up to 199.
        if(random.nextInt(2)==0) {
            ObjectAnimator rotate3 = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0f,360f});
            rotate3.setDuration(time1/2+random.nextInt(Math.round(200))).setInterpolator(new LinearInterpolator());
            rotate3.setRepeatCount(ValueAnimator.INFINITE);//动画重复次数
            rotate3.setRepeatMode(ValueAnimator.RESTART);
            animators.add(rotate3);
        }else {
            ObjectAnimator rotate3 = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{360f,0f});
            rotate3.setDuration(time1/2+random.nextInt(Math.round(200))).setInterpolator(new LinearInterpolator());
            rotate3.setRepeatCount(ValueAnimator.INFINITE);//动画重复次数
            rotate3.setRepeatMode(ValueAnimator.RESTART);
            animators.add(rotate3);
        }

        // yScale swings between 0.1 and 1 and back forever, flattening and restoring the petal.
        // The period is a quarter of the lifetime plus up to half of it.
        ObjectAnimator rotate31 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{0.1f,1f});
        rotate31.setDuration(time1/4+random.nextInt((int)time1/2)).setInterpolator(new LinearInterpolator());
        rotate31.setRepeatCount(ValueAnimator.INFINITE);//动画重复次数
        rotate31.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(rotate31);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long time1){
        animator.setDuration(time1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);//动画重复次数
    }
}
