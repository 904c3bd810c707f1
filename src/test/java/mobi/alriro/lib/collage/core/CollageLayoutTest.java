/*
 * Checks the collage cell layouts without a screen, using Robolectric's native graphics so path
 * and region math really run. A LinePathImageLayout builds its cell from ControlLines: each
 * meeting of neighbouring lines is a vertex, and their bounding box is the cell's rect. Padding
 * moves the named lines towards the side each is mapped to. A ShapePathImageLayout turns a rect
 * and its margins into layout params and a path in its own coordinates. The ControlLine test
 * checks that a copy moved to a point keeps its slope and leaves the original where it was.
 */
package mobi.alriro.lib.collage.core;

import android.graphics.RectF;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.collage.SelectedLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageLayoutTest {

    /**
     * A tolerance of 0.01 absorbs float error in the line intersections.
     */
    private static void assertRect(RectF r, float left, float top, float right, float bottom) {
        assertEquals(left, r.left, 0.01f);
        assertEquals(top, r.top, 0.01f);
        assertEquals(right, r.right, 0.01f);
        assertEquals(bottom, r.bottom, 0.01f);
    }

    @Test
    public void edgesIntersectIntoTheCellAndPaddingMovesThemInwards() {
        LinePathImageLayout layout = new LinePathImageLayout(RuntimeEnvironment.getApplication());
        // a quadrilateral cell: left edge x=0, top y=0, a slanted right edge from (100,0) to (80,100), bottom y=100
        List<ControlLine> lines = new ArrayList<>(Arrays.asList(
                new ControlLine("left", 0, 100, 0, 0, false),
                new ControlLine("top", 0, 0, 200, 0, false),
                new ControlLine("right", 100, 0, 80, 100, true),
                new ControlLine("bottom", 200, 100, 0, 100, false)));
        layout.setLineList(lines);
        // The cell's vertices, rect and layout params follow from the lines once updateMargins has
        // run.
        layout.updateMargins();

        RectF rect = new RectF();
        layout.getLocationRect(rect);
        assertRect(rect, 0, 0, 100, 100);
        // Vertices follow line order: left/top at (0,0), top/right at (100,0), right/bottom at
        // (80,100), bottom/left at (0,100).
        assertEquals(4, layout.getOriVertexPointList().size());
        assertEquals(100, layout.getOriVertexPointList().get(1).x, 0.01f);  // top meets right at (100,0)
        assertEquals(80, layout.getOriVertexPointList().get(2).x, 0.01f);   // right meets bottom at (80,100)
        // The slanted edge is x = 100 − 0.2y, so it is at 98 for y = 10 (85 is inside) and at 82
        // for y = 90 (95 is outside).
        assertTrue(layout.isPointInside(85, 10));
        assertFalse(layout.isPointInside(95, 90));  // right of the slanted edge
        assertEquals(100, ((RelativeLayout.LayoutParams) layout.getLayoutParams()).width);

        // Each key is the name of a line and each value is the way it moves; "right" has no entry,
        // so the slanted edge stays put.
        Map<String, String> inwards = new HashMap<>();
        inwards.put("left", "right");
        inwards.put("top", "bottom");
        inwards.put("bottom", "top");
        layout.setPaddingOrientation(inwards);
        layout.setPaddingLayout(10);
        layout.getLocationRect(rect);
        // The moved lines are x = 10, y = 10 and y = 90, and the slanted edge crosses y = 10 at
        // 98, which is the widest point left.
        assertRect(rect, 10, 10, 98, 90);  // the slanted edge meets the moved top edge at x=98
        assertFalse(layout.isPointInside(5, 50));
        assertTrue(layout.isPointInside(15, 50));
    }

    @Test
    public void marginsInsetOneSideOfTheShapeCell() {
        ShapePathImageLayout layout = new ShapePathImageLayout(RuntimeEnvironment.getApplication());
        // With a left margin of 10 and a bottom margin of 20, the 100x80 rect leaves 90 wide by 60
        // tall, starting at x = 10.
        layout.setLocationRect(new RectF(0, 0, 100, 80));
        layout.setMarginLeft(10);
        layout.setMarginBottom(20);
        RectF padded = new RectF();
        layout.getPaddedRect(padded);
        assertRect(padded, 10, 0, 100, 60);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(90, lp.width);
        assertEquals(60, lp.height);
        RectF shape = new RectF();
        // The path's bounds start at 0,0 because it is drawn in the view's own coordinates, not in
        // the collage's.
        layout.getDrawPath().computeBounds(shape, true);
        assertRect(shape, 0, 0, 90, 60);
    }

    @Test
    public void selectionFrameAddsItsFourPullButtonsToTheirFather() {
        SelectedLayout selected = new SelectedLayout(RuntimeEnvironment.getApplication());
        RelativeLayout father = new RelativeLayout(RuntimeEnvironment.getApplication());
        selected.setBtnFather(father);
        // Setting the button parent adds the four pull buttons to it as children.
        assertEquals(4, father.getChildCount());
    }

    @Test
    public void controlLineCopyAndTranslateKeepTheLineParallel() throws Exception {
        // From (100,0) to (80,100) the slope is 100 / −20 = −5.
        ControlLine line = new ControlLine("right", 100, 0, 80, 100, true);
        ControlLine copy = line.copy();
        copy.translateTo(new android.graphics.PointF(80, 50));
        // Moving the copy leaves the original's start point at (100,0).
        assertEquals(100, line.getStartPoint().x, 0f);
        assertEquals(-5, copy.slope, 0.001f);
        assertEquals(line.slope, copy.slope, 0f);
        // the moved line passes through (80,50): a*x + b*y + c = 0
        assertEquals(0, copy.a * 80 + copy.b * 50 + copy.c, 0.01f);
        // (90,50) is the original line's midpoint, so it must still satisfy the original's
        // equation.
        assertEquals(0, line.a * 90 + line.b * 50 + line.c, 0.01f);
    }
}
