/*
 * Emits tinted heart sprites around a touch: two on the first touch, then two more whenever over a
 * sixteenth of duration has passed. A single static bitmap is shared by all instances, loaded and
 * recycled under the create-record helpers keyed on this class. Each heart is tinted with a colour
 * picked at random from the list, placed in a box just right of and below the touch, drifted in a
 * random direction and faded out. Its schedule is relative to startTime, and endTime is extended
 * to cover it.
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

public class ColorHeartAnimPart extends AbsTouchAnimPart {
    private static Bitmap bmp;
    /**
     * Each entry is a six-digit hex RGB value. Indices 0 and 1 hold the same colour but receive
     * different starting opacities in addAnimImage.
     */
    private String colors[] ={"FF003D","FF003D","F6FF24","00FFCE","8D00FF","FF003D","FF003D"};

    public ColorHeartAnimPart(Context context, long startTime) {
        super(context, startTime);
        // The heart bitmap loads only when addCreateObjectRecord reports true for this class.
        if (addCreateObjectRecord(ColorHeartAnimPart.class)) {
            bmp = BitmapUtils.loadAssetBitmap(context.getResources(), "touchanim/heart/heart_default.png");
        }
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        if (isFirst){
            for (int i = 0; i < 2; i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // With duration 1600, a new pair of hearts needs more than 100 ms since the last pair.
        if ( Math.abs(time-lastAddTime)> duration /16  ) {
            //生成动画
            for (int i = 0; i < 2; i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmap is recycled and cleared only when delCreateObjectRecord returns true;
        // after that, addAnimImage returns early until a constructor reloads it.
        if (delCreateObjectRecord(ColorHeartAnimPart.class)){
            if ( bmp!=null && !bmp.isRecycled() ){
                bmp.recycle();
                bmp=null;
            }
        }
    }


    private void addAnimImage(float x, float y,long start){
        if (bmp==null){
            return;
        }

        //添加动画
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps=new ArrayList<>();


        bitmaps.add(bmp);
        animImage.setImages(bitmaps);

        int r=random.nextInt(colors.length);
        String cl=colors[r];
        // Each two-digit hex pair is parsed in base 16 and divided by 255, giving a channel value
        // from 0 to 1; for example, FF gives 255 / 255 = 1.0.
        animImage.setRGB(
                Integer.valueOf(cl.substring(0,2),16)/255.0f,
                Integer.valueOf(cl.substring(2,4),16)/255.0f,
                Integer.valueOf(cl.substring(4,6),16)/255.0f
                );

        // Start is jittered below duration/16. Subtracting nextInt(100)-200 adds 101 to 200 ms, so
        // lifetime is duration plus 101 to 200 ms.
        start+=random.nextInt((int)duration /16 );
        long end=start+ duration -(random.nextInt(100)-200);

        // endTime only grows, so the part stays active until the latest heart ends.
        if (endTime < startTime + end ){
            endTime = startTime + end ;
        }
        long aTime= end -start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        // The spawn box runs from the touch point 100 relative units right and down, clipped to
        // the canvas edges.
        float xf2 = x + getFValueFromRelative(100.0f);
        float yf2 = y + getFValueFromRelative(100.0f);

        float xf = x;
        float yf = y;
        if ( xf < 0 ){
            xf = 0;
        }
        if ( xf2 > canvasWidth){
            xf2 = canvasWidth;
        }
        if ( yf < 0 ){
            yf = 0;
        }
        if ( yf2 > canvasHeight ){
            yf2 = canvasHeight;
        }

        int sizeRange = getIValueFromRelative(20.0f);
        // Width is 99 relative units plus up to 20 more; height keeps the bitmap's aspect ratio.
        int imageWidth = getIValueFromRelative(99.0f) + random.nextInt(sizeRange);

        int imageHeight = Math.round(imageWidth / animImage.getWhScale());

        int wRect = (int) (xf2 - xf);
        // A range below 1 becomes 10 because Random.nextInt rejects non-positive bounds.
        wRect = (wRect<1 ? 10:wRect);
        int hRect=  (int) (yf2 - yf);
        hRect = (hRect<1 ? 10:hRect);

        animImage.setX(xf + random.nextInt(wRect)-imageWidth/2 );
        animImage.setY(yf + random.nextInt(hRect)-imageHeight/2 );
        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> animatorList=new ArrayList<>();

        // Each axis drifts by -100 up to just under +100 relative units, so hearts scatter in any
        // direction.
        ObjectAnimator animatorY=ObjectAnimator.ofFloat(animImage, "y",animImage.getY(),animImage.getY() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200.0f)) );
        setAnim(animatorY,aTime);
        animatorList.add(animatorY);

        ObjectAnimator animatorX=ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX()-getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200.0f)));
        setAnim(animatorX,aTime);
        animatorList.add(animatorX);

        // Colour index 0 fades from half opacity and index 1 from quarter opacity; every other
        // index starts near full. All of them end at 0.
        if (r==0){
            ObjectAnimator animatorAlpha= ObjectAnimator.ofInt(animImage,"alpha",128,120,110,0);
            setAnim(animatorAlpha,aTime);
            animatorList.add(animatorAlpha);
        }else if (r==1){
            ObjectAnimator animatorAlpha= ObjectAnimator.ofInt(animImage,"alpha",64,60,50,0);
            setAnim(animatorAlpha,aTime);
            animatorList.add(animatorAlpha);
        }else{
            ObjectAnimator animatorAlpha= ObjectAnimator.ofInt(animImage,"alpha",255,250,240,0);
            setAnim(animatorAlpha,aTime);
            animatorList.add(animatorAlpha);
        }


        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Shared setup: a single linear run lasting the heart's lifetime.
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
        // The hash is fixed per class, so every instance returns the same value.
        String s="ColorHeartAnimPart";
        int result = s.hashCode();
        return result;
    }
}
