/*
 * Spawns bursts of one mouth sprite at touch points, and each copy flies off in a random direction
 * while fading out. The bitmap is static and shared by all instances. It is loaded only when
 * addCreateObjectRecord returns true for this class and recycled only when delCreateObjectRecord
 * does. onTouch paces the bursts. addAnimImage builds each AnimImage with its animators, appends
 * it to animImages and pushes endTime later when needed.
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

public class MouthAnimPart extends AbsTouchAnimPart {

    private static  Bitmap bitmap;

    public MouthAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(MouthAnimPart.class)) {
            bitmap = BitmapUtils.loadAssetBitmap(context.getResources(),"touchanim/mouth/mouth.png");
        }
    }

    @Override
    public int hashCode() {
        return "mouth".hashCode();
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        // The first touch spawns six at once. Resetting lastAddTime stops the check below from
        // firing again in the same call.
        if(isFirst){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        // Another six spawn only after more than a quarter of duration has passed; with duration
        // 1000, the gap must be at least 251.
        if(Math.abs(time-lastAddTime)>duration/4){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(MouthAnimPart.class)){
            if(bitmap!=null&&!bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap=null;
        }
    }

    private void addAnimImage(float x,float y,long time){

        if(bitmap==null)return;

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bmps=new ArrayList<>();
        bmps.add(bitmap);
        animImage.setImages(bmps);

        // Times here are relative to startTime. The cast binds before the division, so duration
        // must be at least 4, or nextInt gets a zero bound and throws.
        long s=time+random.nextInt((int)duration/4);
        // Lifetime e - s lies in [1.5, 2.5) times duration, for example 1500 to 2499 for duration
        // 1000.
        long e=s+duration + random.nextInt((int)duration)+duration/2;
        if (endTime < startTime + e) {
            endTime = startTime + e;
        }//更新整套动画结束时间
        long time1 = (e - s);
        animImage.setStartTime(s);
        animImage.setEndTime(e);
        int rotate_value = random.nextInt(30);
        // Tilt is 15 minus 0..29, so -14 to 15 degrees.
        animImage.setRotate(15-rotate_value);
        animImage.setAlpha(255);

        int iw=getIValueFromRelative(100f);
        int ih=Math.round(iw/ animImage.getWhScale());
        animImage.setX(x-iw/2);
        animImage.setY(y-ih/2);
        animImage.setShowWidth(iw);

        List<ValueAnimator> animators = new ArrayList<>();

        // Angle is 0..89 degrees, and the random sign on each axis below spreads the flight over
        // all four quadrants.
        int value22 = random.nextInt(90);
        float offLong=getIValueFromRelative(100);//移动随机偏移值
        int offLong2=getIValueFromRelative(120)+random.nextInt(Math.round(offLong));//移动随机偏移值
        double cosWidth = Math.cos(Math.toRadians(value22));
        double sinHeight = Math.sin(Math.toRadians(value22));
        double v3 = offLong2 * cosWidth * (random.nextInt(2)==0?-1:1);
        double v4 = offLong2 * sinHeight * (random.nextInt(2)==0?-1:1);

        ObjectAnimator it = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(),animImage.getX()+Math.round(v3)});
        it.setDuration(time1).setInterpolator(new DecelerateInterpolator());
        it.setRepeatCount(0);//动画重复次数
        animators.add(it);
        ObjectAnimator it1 = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(),animImage.getY()+Math.round(v4)});
        it1.setDuration(time1).setInterpolator(new DecelerateInterpolator());
        it1.setRepeatCount(0);//动画重复次数
        animators.add(it1);



        // Fades from 220, not the 255 set above, down to 0 over the whole lifetime.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{220, 0});
        setAnim(alpha, time1);
        animators.add(alpha);


        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long time1){
        animator.setDuration(time1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);//动画重复次数
    }

}
