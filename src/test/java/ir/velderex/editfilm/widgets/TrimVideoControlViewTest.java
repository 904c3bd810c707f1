package ir.velderex.editfilm.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The trim handles: a drag moves a handle by its share of the length; the start never reaches the end, the end
 * never passes the length, and a touch off both handles is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoControlViewTest {

    private static boolean touch(TrimVideoControlView v, int action, float x) {
        // Every event is preceded by a draw onto a bitmap 300 wide, matching the view width set
        // below. y = 10 lies within its 100 px height.
        v.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        return v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static void drag(TrimVideoControlView v, float x, float toX) {
        touch(v, MotionEvent.ACTION_DOWN, x);
        touch(v, MotionEvent.ACTION_MOVE, toX);
        touch(v, MotionEvent.ACTION_UP, toX);
    }

    @Test
    public void handlesStayInOrderAndInsideTheLength() {
        TrimVideoControlView v = new TrimVideoControlView(RuntimeEnvironment.getApplication());
        // 300 px for 3000 ms makes 10 ms per pixel.
        v.setViewWidth(300);
        v.setTotalTime(3000);
        v.setStartTime(0);
        v.setEndTime(3000);
        final List<String> moves = new ArrayList<>();
        v.setListener(new TrimVideoControlView.TrimControlListener() {
            @Override
            public void onChangeStart(long startTime) {
                moves.add("start " + startTime);
            }

            @Override
            public void onChangeEnd(long endTime) {
                moves.add("end " + endTime);
            }
        });

        drag(v, 5, 155);      // start: + 150 / 300 of 3 s
        // With the start at 1500, a press at 155 takes the start handle.
        drag(v, 155, 320);    // past the end: refused
        drag(v, 295, 350);    // past the length: refused
        drag(v, 295, 130);    // before the start: refused
        drag(v, 295, 220);    // end: - 75 / 300 of 3 s
        // Refused drags call neither callback, so only the two accepted moves are listed.
        assertEquals("[start 1500, end 2250]", moves.toString());
        // x = 100 lies before the start handle at 1500 ms (x 150), so the press is on neither
        // handle.
        assertFalse(touch(v, MotionEvent.ACTION_DOWN, 100));
    }
}
