/*
 * Reports touches on an image to a listener. onDown fires at once on every press, and a release
 * within 200 ms of that press schedules onTap 200 ms later. The view consumes every touch event
 * and does not pass it on to the ImageView's own handling.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private OnDownListener downListener;
    /**
     * Wall-clock time of the latest press in milliseconds, compared on release to detect a quick
     * tap.
     */
    private long lastDownTime = 0;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownTime = System.currentTimeMillis();
            if (downListener != null) {
                downListener.onDown(this);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - lastDownTime < 200) {
                if (downListener != null) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downListener.onTap();
                        }
                    }, 200);
                }
            }
        }
        // Returning true keeps the rest of the gesture coming to this view; the base touch
        // handling, including click listeners, is never invoked.
        return true;
    }

    public void setOnDownListener(OnDownListener listener) {
        this.downListener = listener;
    }

    public interface OnDownListener {
        void onTap();

        void onDown(View v);
    }

}
