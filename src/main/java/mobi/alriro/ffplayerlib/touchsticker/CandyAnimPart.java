/*
 * Spawns falling candy sprites while a touch moves: each qualifying touch adds ten AnimImage
 * entries, each drawn at random from four shared bitmaps, to the inherited animImages list. The
 * bitmaps live in a static array shared by all instances; the constructor fills it and onRelease
 * recycles it, each gated by the create-record helpers keyed on this class. Sprite start and end
 * times are stored relative to startTime, and endTime is pushed out to cover the latest sprite.
 * The animators drop each sprite past the canvas bottom, drift it left, fade it in and spin it.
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
 * 糖果
 */
public class CandyAnimPart extends AbsTouchAnimPart {
    /**
     * Asset order matters: the index chosen in addAnimImage selects both the bitmap and its base
     * width.
     */
    private static String paths[]={
            "touchanim/candy/01.png",
            "touchanim/candy/02.png",
            "touchanim/candy/03.png",
            "touchanim/candy/04.png"
    };

    public CandyAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Bitmaps are loaded only when addCreateObjectRecord reports true for this class;
        // otherwise the instance reuses whatever the static array already holds.
        if (addCreateObjectRecord(CandyAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i]= BitmapUtils.loadAssetBitmap(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        // A burst fires once more than a quarter of duration has passed since the last one, in
        // either direction because of abs; with duration 2000, touches within 500 ms of the
        // previous burst add nothing.
        if ( Math.abs(time-lastAddTime)> duration /4 ) {
            //生成动画
            int n=10;
            for (int i = 0; i <n; i++) {
                // Passing time - startTime makes each sprite's schedule relative to this part's
                // own start.
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        // Recycling happens only when delCreateObjectRecord returns true, because the static
        // bitmaps may still be in use by other instances of this class.
        if (delCreateObjectRecord(CandyAnimPart.class)){
            for (Bitmap bmp : bmps) {
                if ( bmp!=null && !bmp.isRecycled() ){
                    bmp.recycle();
                }
            }
            // Clearing the slots leaves the array ready for the next constructor that passes
            // addCreateObjectRecord to refill it.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }

    /**
     * Static fields initialise in textual order, so paths is already set here and the array gets
     * four slots.
     */
    private static Bitmap bmps[]=new Bitmap[paths.length];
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

        // Each sprite starts at a random offset below duration/4 after the touch, so a burst of
        // ten is staggered rather than simultaneous.
        start+=random.nextInt((int)duration /4);
        long end=start+ duration;
        if(r!=0){
            // Subtracting nextInt(100)-200, a value from -200 to -101, lengthens the lifetime by
            // 101 to 200 ms for every candy except index 0.
            end-=random.nextInt(100)-200;
        }


        // endTime only grows, so the part stays active until its longest-lived sprite has
        // finished.
        if (endTime < startTime + end ){
            endTime = startTime + end ;
        }
        long aTime= end -start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        // Sprites may appear across the full canvas width, but only within a band from the touch y
        // down 200 relative units, clipped to the canvas height.
        float wRectX=canvasWidth;
        float hRectY=y+ getFValueFromRelative(200);//下边界
        if ( wRectX > canvasWidth){
            wRectX = canvasWidth;//右边界
        }
        if ( y < 0 ){
            y = 0;//上边界
        }
        if ( hRectY > canvasHeight ){
            hRectY = canvasHeight;//下边界
        }


        // Base width depends on the chosen bitmap index, plus up to 20 relative units of random
        // variation.
        int sizeRange = getIValueFromRelative(20.0f);
        int imageWidth=0;
        if (r==0){
            imageWidth = getIValueFromRelative(120.0f) + random.nextInt(sizeRange);
        }else if (r==1){
            imageWidth = getIValueFromRelative(150.0f) + random.nextInt(sizeRange);
        }else if (r==2){
            imageWidth = getIValueFromRelative(90.0f) + random.nextInt(sizeRange);
        }else if (r==3){
            imageWidth = getIValueFromRelative(110.0f) + random.nextInt(sizeRange);
        }
        // Height follows the bitmap's aspect ratio so the image is not distorted.
        int imageHeight = Math.round(imageWidth / animImage.getWhScale());

        int wRect = (int) (wRectX - 0);
        // A degenerate range falls back to 10 because Random.nextInt throws on a bound below 1.
        wRect = (wRect<1 ? 10:wRect);
        int hRect=  (int) (hRectY - y);
        hRect = (hRect<1 ? 10:hRect);

        // Subtracting half the size centres the image on the random point.
        animImage.setX(0 + random.nextInt(wRect)-imageWidth/2 );
        animImage.setY(y + random.nextInt(hRect)-imageHeight/2 );
        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> animatorList=new ArrayList<>();

        //y轴移动
        ObjectAnimator animatorY=ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()+canvasHeight+random.nextInt(getIValueFromRelative(300.0f)));
        // The fall covers the full canvas height plus up to 300 relative units, so the sprite
        // leaves the screen before its animation ends. The x animator then shifts it left by 1 to
        // 200 relative units.
        setAnim(animatorY,aTime);
        animatorList.add(animatorY);


        //x轴移动
        ObjectAnimator animatorX=ObjectAnimator.ofFloat(animImage, "x",animImage.getX(),  animImage.getX()-getIValueFromRelative(200.0f) + random.nextInt(getIValueFromRelative(200.0f)));
        setAnim(animatorX,aTime);
        animatorList.add(animatorX);

        //淡入
        ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(animImage, "alpha",0,255);
        // The fade-in takes a fixed 200 ms, independent of lifetime, so the sprite reaches full
        // opacity soon after it appears.
        setAnim(animatorAlpha ,200);
        animatorList.add(animatorAlpha);

        //旋转
        ObjectAnimator animatorRotate = null;
        // A coin flip picks clockwise or counter-clockwise spin.
        if (random.nextInt(2) == 0) {
            animatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        } else {
            animatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }
        // One revolution takes half the lifetime plus up to 200 ms and repeats indefinitely, so
        // each candy turns roughly twice before it ends.
        animatorRotate.setDuration(aTime/2 + random.nextInt(Math.round(200)));
        animatorRotate.setInterpolator(new LinearInterpolator());
        animatorRotate.setRepeatCount(ValueAnimator.INFINITE);
        animatorRotate.setRepeatMode(ValueAnimator.RESTART);
        animatorList.add(animatorRotate);

        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * All one-shot animators share a linear interpolator and run exactly once over the given
     * length.
     */
    private void setAnim(ObjectAnimator animator, long aTime) {
        animator.setDuration(aTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * 比较对象是否相同用此类分辨
     */
    @Override
    public int hashCode() {
        // Every instance returns the same hash, derived from a fixed string, so instances are
        // distinguished only by class.
        String s="CandyAnimPart";
        int result = s.hashCode();
        return result;
    }
}
