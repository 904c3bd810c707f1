/*
 * Spawns bursts of four colored mouth sprites, each using one of six static shared bitmaps. Each
 * sprite starts near the touch point, then shrinks, drifts and fades linearly. Bitmaps are loaded
 * only when addCreateObjectRecord returns true for this class. Every slot is recycled and nulled
 * only when delCreateObjectRecord does. onTouch paces bursts by a quarter of duration, and
 * addAnimImage builds each AnimImage, appends it to animImages and extends endTime.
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

public class MouthColorAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {"touchanim/mouth_color/201.png","touchanim/mouth_color/202.png","touchanim/mouth_color/203.png","touchanim/mouth_color/204.png","touchanim/mouth_color/205.png","touchanim/mouth_color/206.png"};//变图用

    /**
     * Indexed in step with paths, so slot i holds the bitmap loaded from paths[i].
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public MouthColorAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(MouthColorAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i]=BitmapUtils.loadAssetBitmap(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return "MouthColorAnimPart".hashCode();
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        if(isFirst){
            for (int i = 0; i < 4; i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        if(Math.abs(time-lastAddTime)>duration/4){
            for (int i = 0; i < 4; i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(MouthColorAnimPart.class)){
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
        int jtem = random.nextInt(bmps.length);
        bmps_.add(bmps[jtem]);
        animImage.setImages(bmps_);

        // Start jitter is up to a quarter of duration and lifetime is [1.5, 2.5) times duration.
        // Duration must be at least 4 for the nextInt bounds.
        long s=time+random.nextInt((int)duration/4);
        long e=s+duration + random.nextInt((int)duration)+duration/2;
        if (endTime < startTime + e) {
            endTime = startTime + e;
        }//更新整套动画结束时间
        long time1 = (e - s);
        animImage.setStartTime(s);
        animImage.setEndTime(e);
        animImage.setAlpha(255);

        int iw=getIValueFromRelative(180f);
        int ih=Math.round(iw/ animImage.getWhScale());

        // The start point is random in a box of plus or minus getFValueFromRelative(60) around the
        // touch, clipped to the canvas. For example, x=10 with a half-width of 60 clips l to 0 and
        // r to 70, so x lands in [0, 70) before centering.
        float l=x-getFValueFromRelative(60);
        float r=x+getFValueFromRelative(60);
        float t=y-getFValueFromRelative(60);
        float b=y+getFValueFromRelative(60);
        if(l<0)l=0;
        if(r>canvasWidth)r=canvasWidth;
        if(t<0)t=0;
        if(b>canvasHeight)b=canvasHeight;

        int range=(int)(r-l);
        // If clipping leaves less than one pixel, as when the touch lies outside the canvas, a
        // span of 10 keeps the nextInt bound positive.
        if(range<1)range=10;
        int range2=(int)(b-t);
        if(range2<1)range2=10;

        animImage.setX(l+random.nextInt(range)-iw/2);
        animImage.setY(t+random.nextInt(range2)-ih/2);
        animImage.setShowWidth(iw);

        List<ValueAnimator> animators = new ArrayList<>();


        // Shrinks the shown width from getIValueFromRelative(180) to getIValueFromRelative(80)
        // over the lifetime.
        ObjectAnimator scale_iw = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{iw,getIValueFromRelative(80)});
        setAnim(scale_iw, time1);
        animators.add(scale_iw);

        // The angle bound is a scaled value used as degrees. The signs chosen per axis below pick
        // left or right and up or down.
        int angle = random.nextInt(getIValueFromRelative(180));//偏移的角度
        int dis=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(60));//偏移的距离+随机

        double cosWidth = Math.cos(Math.toRadians(angle));
        double sinHeight = Math.sin(Math.toRadians(angle));
        double to_cosWidth = dis * cosWidth * (random.nextInt(2)==0?-1:1);// 偏移随机 左或右
        double to_sinHeight = dis * sinHeight * (random.nextInt(2)==0?-1:1);//偏移随机 上或下

        ObjectAnimator it = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(),animImage.getX()+Math.round(to_cosWidth)});
        setAnim(it, time1);
        animators.add(it);
        ObjectAnimator it1 = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(),animImage.getY()+Math.round(to_sinHeight)});
        setAnim(it1, time1);
        animators.add(it1);

        // Five keyframes spread evenly over the lifetime give a slow dim to 220, then a fade to 10
        // in the last quarter.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255,240,230,220,10});
        setAnim(alpha, time1);
        animators.add(alpha);


        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long time1){
        animator.setDuration(time1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);//动画重复次数
    }
}
