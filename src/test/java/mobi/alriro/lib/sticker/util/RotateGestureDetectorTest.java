/*
 * Feeds a RotateGestureDetector hand-built touch events and checks the signed rotation deltas it
 * reports, then checks Vector2D.angle directly. The event helper turns a flat list of x,y pairs
 * into one pointer per pair. The first test follows two fingers from the first touch to the lift.
 * The second fixes the sign convention and the short way across the negative x axis.
 */
package mobi.alriro.lib.sticker.util;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RotateGestureDetectorTest {

    /**
     * xy holds x0, y0, x1, y1 and so on; pointer i gets id i, so the second finger keeps id 1 in
     * every event.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0, and the other arguments are plain defaults: meta state 0, no
        // buttons, precision 1 on both axes, device 0, no edge flags, source 0 and flags 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersTurningAnticlockwiseGivePositiveDeltasUntilTheyLift() {
        final List<String> calls = new ArrayList<>();
        final List<Float> deltas = new ArrayList<>();
        RotateGestureDetector detector = new RotateGestureDetector(RuntimeEnvironment.getApplication(),
                new RotateGestureDetector.SimpleOnRotateGestureListener() {
                    @Override
                    public boolean onRotate(RotateGestureDetector d) {
                        deltas.add(d.getRotationDegreesDelta());
                        return true;
                    }

                    @Override
                    public void onRotateEnd(RotateGestureDetector d) {
                        calls.add("end");
                    }
                });
        // ACTION_POINTER_DOWN with pointer index 1 packed into the action's index bits, meaning
        // the second finger goes down.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100));
        detector.onTouchEvent(event(pointer2Down, 100, 100, 200, 100));
        // the second finger goes up the screen: anticlockwise; then on round past the 180 degree line
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 100, 0));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 0, 101));
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 100, 100));

        // Only the two two-finger moves report a delta; the one-finger move before the second
        // touch reports none, and the lift ends the gesture once.
        assertEquals(2, deltas.size());
        // First move: the vector from finger 1 to finger 2 goes from (100, 0) to (0, -100),
        // straight up on screen, and is reported as +90.
        assertEquals(90f, deltas.get(0), 0.01f);
        // Second move: from (0, -100) to (-100, 1), which is atan(1/100) ≈ 0.573 degrees below the
        // negative x axis, so the turn is 90 + 0.573 ≈ 90.57 the short way round.
        assertEquals(90.57f, deltas.get(1), 0.01f);
        assertEquals(1, calls.size());
    }

    @Test
    public void vectorAngleIsSignedAndTakesTheShortWay() {
        Vector2D a = new Vector2D(-100, 17);   // just below the negative x axis (y down)
        Vector2D b = new Vector2D(-100, -17);  // just above it
        // a and b each lie atan(17/100) ≈ 9.648 degrees off the negative x axis, so they are
        // 19.296 apart across it. Going from a to b turns clockwise on screen and gives a negative
        // angle, whereas (0,1) to (1,0), down to right, turns anticlockwise and gives +π/2.
        assertEquals(-Math.toRadians(19.296), a.angle(b), 1e-4);
        assertEquals(Math.PI / 2, new Vector2D(0, 1).angle(new Vector2D(1, 0)), 1e-9);
    }
}
