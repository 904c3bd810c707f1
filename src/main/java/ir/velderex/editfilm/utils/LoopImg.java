/*
 * Custom view that stacks the given images full-size on top of one another and, every 10 seconds,
 * fades the top visible image out while fading the next one below it in. When the bottom image is
 * reached, it wraps back to the top. Timing runs on a main-looper Handler. Detaching from the
 * window cancels the loop, and attaching starts it again from the current count.
 */
package ir.velderex.editfilm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的动画轮播
 *
 */
public class LoopImg extends RelativeLayout {
    private List<ImageView> imageViews;
    private Context mContext;
    private List<Animation>  outAnim;//淡出动画
    private List<Animation>  inAnim;//淡入动画
    /**
     * Never reset, so after a detach and reattach the rotation continues from the image it had
     * reached.
     */
    private int count;//已轮播的次数
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each animation lasts 6 seconds, well inside the 10-second step.
     */
    private long time=6000;//动画时间


    public LoopImg(Context context) {
        super(context);

    }


    public LoopImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    public void setImageViews(List<ImageView> imageViews) {
        this.imageViews = imageViews;
        for (int i = 0; i < imageViews.size(); i++) {
            // -1, -1 is MATCH_PARENT for both sides. Later views are drawn over earlier ones, so
            // the last image starts visible.
            LayoutParams lp = new LayoutParams(-1, -1);
            addView(imageViews.get(i), lp);

        }
        createAnim();
        // Starts the loop straight away. If the view is attached afterwards, onAttachedToWindow
        // cancels that loop and restarts the delay.
        start();
    }


    /*
    * 开始动画
    * */
    private void start() {
        final int size = imageViews.size();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Trace with 3 images. Count 0 fades image 2 out and count 1 fades image 1 out,
                // each showing the image beneath. Count 2 fades image 0 out and image 2 back in.
                // From count 3 on, each step pairs a fade-out with a fade-in: 2 out and 1 in, 1
                // out and 0 in, then 0 out and 2 in.
                int destNum = count % (size);
                // During the first pass, the lower images have never faded, so they only need to
                // be revealed, not faded in.
                if (count < size) {
                    if (destNum == size - 1) {
                        imageViews.get(0).startAnimation(outAnim.get(0));
                        imageViews.get(size - 1).startAnimation(inAnim.get(size-1));
                    } else {
                        imageViews.get(size - 1 - destNum).startAnimation(outAnim.get(size-1 - destNum));
                    }
                } else if (destNum == size - 1) {
                    imageViews.get(0).startAnimation(outAnim.get(0));
                    imageViews.get(size - 1).startAnimation(inAnim.get(size-1));
                } else {
                    imageViews.get(size - 1 - destNum).startAnimation(outAnim.get(size-1 - destNum));
                    imageViews.get(size - 2 - destNum).startAnimation(inAnim.get(size-2 - destNum));
                }
                count++;
                // Reposts this same Runnable, so exactly one step stays pending until the
                // Handler's callbacks are removed.
                handler.postDelayed(this, 10000);
            }
        }, 10000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing pending callbacks first keeps a second loop from running alongside the one
        // setImageViews may have started.
        handler.removeCallbacksAndMessages(null);
        if (imageViews != null && outAnim != null) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating step while the view is off screen.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /*
    * 添加动画
    * */
    private void createAnim() {
        // Builds one out-animation and one in-animation per image, with matching indices.
        // Animation objects are not shared between views.
        outAnim = new ArrayList<>();
        inAnim = new ArrayList<>();
        for (int i = 0; i < imageViews.size(); i++) {
            Animation o = createZoomOutAnim();
            // setFillAfter keeps each image at its end state (hidden or shown) after the 6-second
            // animation, until its next animation.
            o.setFillAfter(true);
            outAnim.add(o);
            Animation a = createZoomInAnim();
            a.setFillAfter(true);
            inAnim.add(a);
        }

    }

    //    创建图像放大并消失的动画
    public Animation createZoomOutAnim() {
        // false lets each child animation keep its own interpolator. The scale uses the default,
        // and the fade uses a decelerate interpolator.
        AnimationSet set = new AnimationSet(false);
       Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
       // Grows the image from 1.0 to 1.2 times its size around its centre while it fades out.
       Animation scaleAnimation = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f, ScaleAnimation.RELATIVE_TO_SELF
               ,0.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(time);
        alphaAnimation.setDuration(time);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        return set;
    }


    //    创建图像淡入的动画
    public Animation createZoomInAnim() {
       AnimationSet set = new AnimationSet(false);
       Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
       // Scales from 1.0 to 1.0, so the image does not change size. The visible effect is a linear
       // fade from transparent to opaque.
       Animation scaleAnim = new ScaleAnimation(1.0f,1.0f,1.0f,1.0f, ScaleAnimation.RELATIVE_TO_SELF
               ,0.5f, ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        scaleAnim.setDuration(time);
        alphaAnim.setDuration(time);
        alphaAnim.setInterpolator(new LinearInterpolator());
        set.addAnimation(alphaAnim);
        set.addAnimation(scaleAnim);
        return set;
    }


}
