/*
 * Keeps this frame sized to the full screen. After every layout pass it posts a task that sets its
 * layout params to the screen width and height reported by DensityUtil, unless they already match.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class FullScreenFrameLayout extends FrameLayout {

    private Context context;

    public FullScreenFrameLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler();
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Posting defers setLayoutParams until after the current layout pass, instead of
        // requesting a new layout from inside onLayout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int w = DensityUtil.getScreenWidth(context);
                int h = DensityUtil.getScreenHeight(context);
                android.view.ViewGroup.LayoutParams cur = FullScreenFrameLayout.this.getLayoutParams();
                // Without this check each setLayoutParams would trigger another layout and another
                // post, with no end.
                if (cur != null && cur.width == w && cur.height == h) {
                    return;
                }
                LayoutParams lp= new LayoutParams(w, h);
                FullScreenFrameLayout.this.setLayoutParams(lp);
            }
        });

    }
}
