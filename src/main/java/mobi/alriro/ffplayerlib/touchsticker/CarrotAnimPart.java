/*
 * Spawns carrot sprites that burst outward from the touch point: the first touch adds four
 * immediately, and later touches add four more whenever a quarter of duration has passed.
 * Seventeen bitmaps are held in a static array shared by all instances, loaded and recycled under
 * the create-record helpers keyed on this class. Each sprite starts near the touch, travels a
 * random distance in a random direction, shrinks or grows toward a common width and fades out. Its
 * start and end times are relative to startTime, and endTime is stretched to cover it.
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

public class CarrotAnimPart extends AbsTouchAnimPart {
    private static String[]  paths = new String[17];
    static {
        // Indices 0 to 8 give two-digit names 01 to 09 and indices 9 to 16 give 10 to 17; for
        // example i=0 yields 01.png and i=9 yields 10.png.
        for (int i = 0; i < 9; i++) {
            paths[i]="touchanim/carrot/0"+ (i+1)+".png";
        }
        for (int i = 9; i < 17; i++) {
            paths[i]="touchanim/carrot/"+ (i+1)+".png";
        }
    }
    /**
     * Declared after the static block, so paths is already filled and the array has 17 slots.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];


    public CarrotAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Loading runs only when addCreateObjectRecord reports true; otherwise the already
        // populated shared array is reused.
        if (addCreateObjectRecord(CarrotAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        // The first touch spawns at once; setting lastAddTime here also stops the throttled branch
        // below from firing in the same call.
        if (isFirst){
            int n=4;
            for (int i = 0; i < n; i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // With duration 2000, later bursts need more than 500 ms since the previous one.
        if ( Math.abs(time-lastAddTime)> duration /4  ) {
            //生成动画
            int n=4;
            for (int i = 0; i < n; i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and cleared only when delCreateObjectRecord returns
        // true.
        if (delCreateObjectRecord(CarrotAnimPart.class)){
            for (Bitmap bmp : bmps) {
                if ( bmp!=null && !bmp.isRecycled() ){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }

    private void addAnimImage(float x, float y,long start){
        if (bmps==null){
            return;
        }
        //添加动画
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps=new ArrayList<>();

        int r=random.nextInt(bmps.length);
        bitmaps.add(bmps[r]);
        animImage.setImages(bitmaps);

        // Lifetime is 1.5 to 2.5 times duration: for example, duration 1000 and nextInt giving 300
        // yields end = start + 1800.
        start+=random.nextInt((int)duration /4);
        long end=start+ duration+random.nextInt((int)duration)+duration/2 ;

        // endTime only ever grows, so the part lasts until its latest sprite ends.
        if (endTime < startTime + end ){
            endTime = startTime + end ;
        }
        long aTime= end -start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        animImage.setAlpha(0xff);
        int whf;
        // Base width depends on the bitmap index: 100 for the first ten, 50 for indices 13 and 15,
        // and 80 otherwise.
        if (r<10){
            whf=100;
        }else if (r==13||r==15){
            whf=50;
        }else{
            whf=80;
        }
        int imageWidth = getIValueFromRelative(whf);

        int imageHeight = Math.round(imageWidth / animImage.getWhScale());

        // The spawn area is a square 60 relative units on each side of the touch, clipped to the
        // canvas.
        float wRectX=x-getFValueFromRelative(60.0f);
        float wRectX2=x+getFValueFromRelative(60.0f);
        float hRectY=y-getFValueFromRelative(60.0f);
        float hRectY2=y+getFValueFromRelative(60.0f);

        if ( wRectX < 0 ){
            wRectX = 0;//左边界
        }
        if ( wRectX2 > canvasWidth){
            wRectX2 = canvasWidth;//右边界
        }
        if ( hRectY < 0 ){
            hRectY = 0;//上边界
        }
        if ( hRectY2 > canvasHeight ){
            hRectY2 = canvasHeight;//下边界
        }

        int wRect = (int) (wRectX2 - wRectX);
        // Random.nextInt needs a positive bound, so an empty range falls back to 10.
        wRect = (wRect<1 ? 10:wRect);
        int hRect=  (int) (hRectY2 - hRectY);
        hRect = (hRect<1 ? 10:hRect);

        animImage.setX(wRectX + random.nextInt(wRect)-imageWidth/2 );
        animImage.setY(hRectY + random.nextInt(hRect)-imageHeight/2 );
        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> animatorList=new ArrayList<>();


        // Every carrot's width moves from its starting size toward 80 relative units over its
        // lifetime.
        ObjectAnimator animatorWidth=ObjectAnimator.ofFloat(animImage,"showWidth",imageWidth,getIValueFromRelative(80.0f));
        setAnim(animatorWidth,aTime);
        animatorList.add(animatorWidth);

        // The angle is drawn in degrees below the scaled value of 180, and the distance is 120 to
        // 179 relative units; independent random signs on each axis spread the bursts into all
        // four quadrants.
        int rr=random.nextInt(getIValueFromRelative(180));
        int l=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(60));
        double jdx=Math.cos(Math.toRadians(rr)) * l * (random.nextInt(2)==0?-1:1);
        double jdy=Math.sin(Math.toRadians(rr)) * l * (random.nextInt(2)==0?-1:1);

        ObjectAnimator animatorX=ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX()+ Math.round(jdx));
        setAnim(animatorX,aTime);
        animatorList.add(animatorX);

        ObjectAnimator animatorY=ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()+Math.round(jdy));
        setAnim(animatorY,aTime);
        animatorList.add(animatorY);

        // Opacity steps down through the keyframes from full to almost transparent, evenly spaced
        // over the lifetime.
        ObjectAnimator animatorAlpha= ObjectAnimator.ofInt(animImage,"alpha",0xff,0xf0,0xe6,0xdc,10);
        setAnim(animatorAlpha,aTime);
        animatorList.add(animatorAlpha);



        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * These one-shot animators run once with a linear interpolator over the sprite's lifetime.
     */
    private void setAnim(ObjectAnimator animator,long aTime) {
        animator.setDuration(aTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * 比较对象是否相同用此类分辨
     */
    @Override
    public int hashCode() {
        // The hash depends only on a fixed string, so every instance of this class yields the same
        // value.
        String s="CarrotAnimPart";
        int result = s.hashCode();
        return result;
    }
}
