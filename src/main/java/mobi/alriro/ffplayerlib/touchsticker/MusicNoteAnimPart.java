/*
 * Spawns small music-note sprites that float diagonally upward while growing fivefold, turning,
 * and fading in and out. Every constructor rebuilds the five asset paths into a static array
 * before loading. The shared bitmaps load only when addCreateObjectRecord returns true, and
 * onRelease recycles them only when delCreateObjectRecord does. onTouch spawns two notes per
 * burst, and addAnimImage builds each AnimImage, appends it to animImages and extends endTime.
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

public class MusicNoteAnimPart extends AbsTouchAnimPart {

    /**
     * Filled by the constructor with touchanim/music_note/01.png through 05.png. The load loop
     * reads it afterwards, so the fill has to come first.
     */
    private static String[] paths=new String[5];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public MusicNoteAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            paths[i]="touchanim/music_note/0"+(i+1)+".png";
        }
        if (addCreateObjectRecord(MusicNoteAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i]=BitmapUtils.loadAssetBitmap(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return "CarrotAnimPart".hashCode();
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        if(isFirst){
            for (int i = 0; i < 2; i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        // Bursts are paced by a tenth of duration, so with duration 1000 a gap of more than 100 is
        // enough.
        if(Math.abs(time-lastAddTime)>duration/10){
            for (int i = 0; i < 2; i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(MusicNoteAnimPart.class)){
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

        // Start jitter is up to a quarter of duration and lifetime is [1.5, 2.5) times duration,
        // so duration must be at least 4.
        long s=time+random.nextInt((int)duration/4);
        long e=s+duration + random.nextInt((int)duration)+duration/2;
        if (endTime < startTime + e) {
            endTime = startTime + e;
        }//更新整套动画结束时间
        long time1 = (e - s);
        animImage.setStartTime(s);
        animImage.setEndTime(e);
        animImage.setAlpha(255);

        int iw=getIValueFromRelative(10f);
        int ih=Math.round(iw/ animImage.getWhScale());

        // The start point is random within plus or minus getFValueFromRelative(10) of the touch,
        // clipped to the canvas. A clipped span under one pixel falls back to 10.
        float l=x-getFValueFromRelative(10);
        float r=x+getFValueFromRelative(10);
        float t=y-getFValueFromRelative(10);
        float b=y+getFValueFromRelative(10);
        if(l<0)l=0;
        if(r>canvasWidth)r=canvasWidth;
        if(t<0)t=0;
        if(b>canvasHeight)b=canvasHeight;

        int range=(int)(r-l);
        if(range<1)range=10;
        int range2=(int)(b-t);
        if(range2<1)range2=10;

        animImage.setX(l+random.nextInt(range)-iw/2);
        animImage.setY(t+random.nextInt(range2)-ih/2);
        animImage.setShowWidth(iw);

        List<ValueAnimator> animators = new ArrayList<>();


        ObjectAnimator scale_x = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1f,5f});
        setAnim(scale_x, time1);
        animators.add(scale_x);
        ObjectAnimator scale_y = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1f,5f});
        setAnim(scale_y, time1);
        animators.add(scale_y);

        // Adding 25 to a draw below getIValueFromRelative(130) gives 25..154 degrees when that
        // value is 130. Sine is positive across that range, and it is negated below, so y always
        // decreases and notes move up the screen. The random sign on x picks left or right.
        int value22 = random.nextInt(getIValueFromRelative(130));//与X轴的夹角角度 值
        value22+=25;//只往斜上偏移

        // Travel distance is getIValueFromRelative(80) plus up to getIValueFromRelative(40) more.
        int offLong2=getIValueFromRelative(80)+random.nextInt(getIValueFromRelative(40));//移动随机偏移值

        double cosWidth = Math.cos(Math.toRadians(value22));
        double sinHeight = Math.sin(Math.toRadians(value22));
        double v3 = offLong2 * cosWidth * (random.nextBoolean()?-1:1);
        double v4 = -offLong2 * sinHeight;

        ObjectAnimator it = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(),animImage.getX()+Math.round(v3)});
        setAnim(it, time1);
        animators.add(it);
        ObjectAnimator it1 = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(),animImage.getY()+Math.round(v4)});
        setAnim(it1, time1);
        animators.add(it1);


        // Turns either from 0 to 30 or from 15 to 60 degrees, chosen at random.
        if(random.nextBoolean()) {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0f,30f});
            setAnim(rotate, time1);
            animators.add(rotate);
        }else {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{15f,60f});
            setAnim(rotate, time1);
            animators.add(rotate);
        }

        // Six keyframes over five equal intervals make the note fade in during the first fifth,
        // stay opaque, then fade out in the last fifth.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{10,255,255,255,255,10});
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
