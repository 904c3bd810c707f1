/*
 * Drives image zoom views that are 100 x 100 pixels and show a 200 x 200 bitmap with display type
 * NONE, so the image is wider than the view and can be panned. ShapeViewTouch must pan by the
 * given amount but stop once the bitmap's left edge meets the view's left edge.
 * MaskScrollImageViewTouch must report its drawable to a listener and pan the full amount with no
 * stop. A locked view must refuse a down event it accepted before.
 */
package it.sephiroth.android.library.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeViewTouchTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The display type is set before the bitmap so it is in force when the image is first placed;
     * the later clamp needs the image to overhang the view.
     */
    private <T extends ImageViewTouchBase> T showBigBitmap(T view) {
        view.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        view.setImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        return view;
    }

    @Test
    public void panMovesTheImageButKeepsItsEdgesOutsideTheView() {
        ShapeViewTouch view = showBigBitmap(new ShapeViewTouch(activity, null));
        // Copied, so the starting values stay fixed even if the view hands back the same rect
        // object after panning.
        RectF start = new RectF(view.getBitmapRect());

        view.panBy(20, 0);
        RectF r = view.getBitmapRect();
        assertEquals(start.left + 20, r.left, 0.01f);

        // A 200 pixel pan would carry the left edge well past the view's left side; the clamp
        // stops it at 0 so the image still covers that side.
        view.panBy(200, 0);
        assertEquals(0, view.getBitmapRect().left, 0.01f);
    }

    @Test
    public void maskScrollHandsTheDrawableOnAndPansWithoutClamping() {
        final Drawable[] changed = {null};
        MaskScrollImageViewTouch view = new MaskScrollImageViewTouch(activity);
        view.setOnDrawableChangedListener(new ImageViewTouchBase.OnDrawableChangeListener() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                changed[0] = drawable;
            }
        });
        showBigBitmap(view);
        // The listener was set before showBigBitmap, so the change caused by setImageBitmap
        // reaches it with the drawable now shown.
        assertSame(view.getDrawable(), changed[0]);
        RectF start = new RectF(view.getBitmapRect());

        view.panBy(200, 0);
        // The same 200 pixel pan that ShapeViewTouch clamps moves this view the full 200.
        assertEquals(start.left + 200, view.getBitmapRect().left, 0.01f);
    }

    @Test
    public void lockedViewIgnoresTouches() {
        ShapeViewTouch view = showBigBitmap(new ShapeViewTouch(activity, null));
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0);
        assertTrue(view.onTouchEvent(down));
        view.setLockTouch(true);
        assertFalse(view.onTouchEvent(down));
    }
}
