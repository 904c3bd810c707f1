package mobi.alriro.lib.collage;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgPathParserTest {

    private static void assertBounds(String d, float left, float top, float right, float bottom) {
        Path path = new SvgPathParser().parsePath(d);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(d, left, bounds.left, 0.01f);
        assertEquals(d, top, bounds.top, 0.01f);
        assertEquals(d, right, bounds.right, 0.01f);
        assertEquals(d, bottom, bounds.bottom, 0.01f);
    }

    @Test
    public void linesAbsoluteRelativeAndImplicit() {
        assertBounds("M10 20 L110 20 L110 70 Z", 10, 20, 110, 70);
        assertBounds("m10,20h100v50h-100z", 10, 20, 110, 70);
        // pairs after a move are lines; numbers run together on signs and second dots
        assertBounds("M10 20 110 20 110 70", 10, 20, 110, 70);
        assertBounds("M10-20l.5.5-1e1,1E1", 0.5f, -20, 10.5f, -9.5f);
        // a relative move after a close starts from the closed sub-path's start
        assertBounds("M10 10h10v10z m5 5 h30", 10, 10, 45, 20);
    }

    @Test
    public void curvesAndArcs() {
        assertBounds("M0 0Q50 100 100 0", 0, 0, 100, 100);
        // S reflects the last cubic control point (10,10) about (10,0) to (10,-10)
        assertBounds("M0 0C0 10 10 10 10 0S20-10 20 0", 0, -10, 20, 10);
        // T reflects the quadratic control point
        assertBounds("M0 0Q10 20 20 0T40 0", 0, -20, 40, 20);
        // upper half circle of radius 50 (sweep 1 goes clockwise on the screen), flags written together
        assertBounds("M0 50a50 50 0 01100 0", 0, 0, 100, 50);
        // a radius too small is scaled up to reach the end point
        assertBounds("M0 50A1 1 0 0 0 100 50", 0, 50, 100, 100);
    }

    @Test
    public void malformedStringsThrow() {
        String[] bad = {"M10", "M10 10 Z 5", "M10 10 X 5 5", "M0 0 A5 5 0 2 0 10 10"};
        for (String d : bad) {
            try {
                new SvgPathParser().parsePath(d);
                fail(d);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
