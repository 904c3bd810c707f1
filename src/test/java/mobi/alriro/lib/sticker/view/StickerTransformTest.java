/*
 * Each test starts from one sticker that setUp adds to a fresh StickerCanvasView after
 * startRender, translated so that its box spans x 200–300 and y 100–150, with its centre at
 * (250,125). Touches go straight to onTouchEvent as single-pointer events. assertMapsTo maps a
 * point of the sticker's bitmap through the item's matrix and checks where it lands, to within
 * half a pixel. contains and hitTest check the transformed box.
 */
package mobi.alriro.lib.sticker.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 100x50 sticker placed at (200,100) on a StickerCanvasView, moved, scaled and turned, then hit-tested. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTransformTest {

    private StickerCanvasView view;

    @Before
    public void setUp() {
        view = new StickerCanvasView(RuntimeEnvironment.getApplication());
        view.startRender();
        view.addSticker(sticker(), translate(200, 100), new Matrix(), new Matrix());
    }

    private static Sticker sticker() {
        Sticker sticker = new Sticker();
        sticker.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        return sticker;
    }

    private static Matrix translate(float x, float y) {
        Matrix m = new Matrix();
        m.setTranslate(x, y);
        return m;
    }

    private StickerItem item() {
        // The sticker from setUp, which comes first in the list, ahead of any added later.
        return view.getStickers().get(0);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * bx and by are in the bitmap's own pixels, 0–100 by 0–50.
     */
    private static void assertMapsTo(StickerItem item, float bx, float by, float x, float y) {
        float[] p = {bx, by};
        item.getMatrix().mapPoints(p);
        assertEquals(x, p[0], 0.5f);
        assertEquals(y, p[1], 0.5f);
    }

    @Test
    public void hitTestFindsTheTopVisibleStickerInsideItsBox() {
        StickerLayer layer = view.getStickersRenderer();
        // (250,125) is the box centre; x 199 lies one pixel left of the box and y 151 one pixel
        // below it.
        assertSame(item(), layer.hitTest(250, 125));
        assertNull(layer.hitTest(199, 125));
        assertNull(layer.hitTest(250, 151));

        // The second sticker spans x 250–350, so both cover (280,125): the one added later is hit,
        // and once it is hidden the hit falls through to the first.
        view.addSticker(sticker(), translate(250, 100), new Matrix(), new Matrix());
        StickerItem top = view.getStickers().get(1);
        assertSame(top, layer.hitTest(280, 125));
        top.isVisible = false;
        assertSame(item(), layer.hitTest(280, 125));
    }

    @Test
    public void draggingTheStickerMovesIt() {
        touch(MotionEvent.ACTION_DOWN, 250, 125);
        touch(MotionEvent.ACTION_MOVE, 300, 175);
        touch(MotionEvent.ACTION_UP, 300, 175);
        // Runs the work queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The drag moved by (50,50), taking the top-left from (200,100) to (250,150), so the box
        // now spans 250–350 by 150–200: (340,195) is inside and (210,110) is not.
        assertMapsTo(item(), 0, 0, 250, 150);
        assertTrue(item().contains(340, 195));
        assertFalse(item().contains(210, 110));
    }

    @Test
    public void draggingTheTransformButtonScalesAndTurnsAboutTheCentre() {
        // the bottom-right corner (300,150) is 50,25 from the centre (250,125); drag it to twice that, turned 90 degrees clockwise
        touch(MotionEvent.ACTION_DOWN, 300, 150);
        // (200,225) is (-50,100) from the centre: (50,25) turned 90 degrees clockwise on screen is
        // (-25,50), and doubled it is (-50,100), so this drag means scale 2 and a quarter turn
        // about a fixed centre.
        touch(MotionEvent.ACTION_MOVE, 200, 225);
        touch(MotionEvent.ACTION_UP, 200, 225);

        assertMapsTo(item(), 100, 50, 200, 225);
        assertMapsTo(item(), 50, 25, 250, 125);
        // The top-left is (-50,-25) from the centre; turned it becomes (25,-50), doubled
        // (50,-100), landing at (300,25), so the turned box covers x 200–300 and y 25–225.
        assertMapsTo(item(), 0, 0, 300, 25);
        assertTrue(item().contains(250, 200));   // below the old box, inside the turned one
        assertFalse(item().contains(160, 125));  // inside the old box's width no more
    }

    @Test
    public void focusSettersPlaceTheCentreAndSetScaleAndTurn() {
        // Top-left offset (-50,-25) turns to (25,-50) and doubles to (50,-100), landing at
        // (450,200) around the centre (400,300); at scale 1 it is (25,-50), giving (425,250).
        view.setFocusScale(2);
        view.setFocusRotate(90);
        view.setFocusTranslate(new PointF(400, 300));

        assertMapsTo(item(), 50, 25, 400, 300);
        assertMapsTo(item(), 0, 0, 450, 200);
        view.setFocusScale(1);
        assertMapsTo(item(), 0, 0, 425, 250);

        // Mirroring moves the top-left's offset from (25,-50) to (25,50), where the unmirrored
        // top-right corner lands. A second setMirror(true) keeps it there, so the call sets the
        // state rather than toggling it.
        view.setMirror(true);
        assertMapsTo(item(), 0, 0, 425, 350);
        view.setMirror(true);
        assertMapsTo(item(), 0, 0, 425, 350);
        view.setMirror(false);
        assertMapsTo(item(), 0, 0, 425, 250);
    }

    @Test
    public void cloneIsPlacedApartFromTheOriginal() {
        view.cloneCurSelectedSticker();
        assertEquals(2, view.getStickersCount());
        StickerItem copy = view.getStickers().get(1);
        assertNotSame(item(), copy);
        assertSame(item().getSticker(), copy.getSticker());

        // The drag is (0,200) from the shared centre and moves only the copy, whose top-left ends
        // at (200,300), so it started on top of the original at (200,100).
        touch(MotionEvent.ACTION_DOWN, 250, 125);
        touch(MotionEvent.ACTION_MOVE, 250, 325);
        touch(MotionEvent.ACTION_UP, 250, 325);
        assertMapsTo(copy, 0, 0, 200, 300);
        assertMapsTo(item(), 0, 0, 200, 100);
    }
}
