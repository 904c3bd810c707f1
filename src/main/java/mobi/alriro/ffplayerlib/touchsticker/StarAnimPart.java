/*
 * Throws spinning star sprites up from touch points. The constructor loads five star bitmap slots
 * into a static array that all instances share. onTouch adds a star on the first call and on any
 * later call with a new timestamp, and onRelease recycles and clears the array. Each star picks a
 * random slot, which also sets its base width. It then rises on a near-vertical path, grows from
 * half to full width, spins in a random direction and fades out.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class StarAnimPart extends AbsTouchAnimPart {

    /**
     * 02.png fills two of the five slots, so it is picked two times in five; slots 1 and 2 still
     * get different widths (100 versus 60).
     */
    private static String[] paths={
            "touchanim/star/01.png",
            "touchanim/star/02.png",
            "touchanim/star/02.png",
            "touchanim/star/03.png",
            "touchanim/star/04.png"
    };
    /**
     * Static, so every instance shares the loaded bitmaps until a gated release nulls them.
     */
    private static Bitmap[] bmps =new Bitmap[paths.length];
    private PointF lastPoint;
    public StarAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Loads only when the record call returns true.
        if(addCreateObjectRecord(StarAnimPart.class)){
        for (int i = 0; i < paths.length; i++) {
            bmps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), paths[i]);
        }}

    }


    @Override
    protected void onTouch(float x, float y, long addTime) {

        // lastAddTime is set here, so the check below fails on the same call and the first touch
        // adds one star.
        if (isFirst) {
            addStarAnim(x, y, addTime - startTime);

            isFirst = false;
            lastAddTime = addTime;
        }
        // Later calls add one star each unless they repeat the last timestamp.
        if (Math.abs(addTime - lastAddTime) >= 1) {
            addStarAnim(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(StarAnimPart.class)){
        for (Bitmap bitmap : bmps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }}

    private void addStarAnim(float x, float y, long beginTime) {
        if(bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        // Picks one of the five slots with equal chance.
        int index = random.nextInt(bmps.length);

        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bmps[index]);
        animImage.setImages(images);
        beginTime += random.nextInt(100);
        // The lifetime runs from duration to 3*duration-1; duration 400 gives 400 to 1199.
        long stopTime = beginTime + duration + random.nextInt((int) duration*2);
        if (endTime < startTime + stopTime) {
            endTime = startTime + stopTime;
        }
        long duration1 = stopTime - beginTime;
        animImage.setStartTime(beginTime);
        animImage.setEndTime(stopTime);
        animImage.setAlpha(0xff);

        int defShowWidth= getIValueFromRelative(100f);
        // Base widths are 110, 100, 60 and 50 for slots 0 to 3; slot 4 keeps the default 100.
        if(index==0){
            defShowWidth= getIValueFromRelative(110f);
        }else if(index==1){
            defShowWidth= getIValueFromRelative(100f);
        }else if(index==2){
            defShowWidth= getIValueFromRelative(60f);
        }else if(index==3){
            defShowWidth= getIValueFromRelative(50f);
        }

        int showWidth = defShowWidth;
        // Height is width multiplied by getWhScale; the next lines centre the star on the touch.
        int showHeight = Math.round(showWidth * animImage.getWhScale());
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // An angle of 80 to 89 degrees keeps the path near vertical.
        int angle = random.nextInt(10) + 80;
        // Travel distance is r(500) plus up to r(100).
        int move = getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(100));
        // cos is at most about 0.17, so the star drifts a little to a random side.
        double xMove = Math.cos(Math.toRadians(angle)) * move * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        double yMove = Math.sin(Math.toRadians(angle)) * move;
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(xMove));
        xAnim.setDuration(duration1);
        xAnim.setInterpolator(new LinearInterpolator());
        xAnim.setRepeatCount(0);
        animators.add(xAnim);

        // Subtracting the sin part moves the star up on the y-down canvas.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - Math.round(yMove));
        yAnim.setDuration(duration1);
        yAnim.setInterpolator(new LinearInterpolator());
        yAnim.setRepeatCount(0);
        animators.add(yAnim);


        // Grows linearly from half the base width to the full width over the lifetime.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", defShowWidth/2, defShowWidth);
        widthAnim.setDuration(duration1);
        widthAnim.setInterpolator(new LinearInterpolator());
        widthAnim.setRepeatCount(0);
        animators.add(widthAnim);


        // A coin flip picks clockwise (0 to 360) or the reverse (360 to 0).
        if (random.nextInt(2)==0){
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
            // Each turn lasts duration1-200 to duration1-1 and must not be negative for
            // setDuration; infinite RESTART repeats keep the star spinning.
            rotationAnim.setDuration(duration1 - 200+random.nextInt(Math.round(200)) );
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnim.setRepeatMode(ValueAnimator.RESTART);
            animators.add(rotationAnim);
        }else {
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
            rotationAnim.setDuration(duration1 - 200+random.nextInt(Math.round(200)) );
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnim.setRepeatMode(ValueAnimator.RESTART);
            animators.add(rotationAnim);
        }
        // Stays nearly opaque (255, 250, 240) for two thirds of its life, then fades linearly to
        // 0.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 250, 240, 0);
        alphaAnim.setDuration(duration1);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(0);

        animators.add(alphaAnim);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    /**
     * All instances share the hash of the string "star".
     */
    @Override
    public int hashCode() {
        return "star".hashCode();
    }
}
