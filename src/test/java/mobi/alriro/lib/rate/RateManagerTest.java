/*
 * Walks RateManager's rate prompt through both answers on a Robolectric activity, using one
 * FeedbackListener that sets a flag when feedback is asked for. With a threshold of 3, the first
 * two tryShowRate calls return false and show nothing, and the third shows the dialog, whose right
 * button answers yes and then rates. The "rate_pics" preferences are then cleared so a threshold
 * of 1 can show the dialog again for the no answer. The threshold is set to 5 at the end.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    @Test
    public void rateDialogComesAtTheThresholdAndRemembersTheAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the lambda can only capture effectively final locals but
        // still has to record that feedback was requested.
        boolean[] feedback = new boolean[1];
        FeedbackListener listener = () -> feedback[0] = true;
        RateManager.setThreshold(3);

        assertFalse(RateManager.tryShowRate(activity, listener));
        assertFalse(RateManager.tryShowRate(activity, listener));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue("third use shows the dialog", RateManager.tryShowRate(activity, listener));

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = dialog.findViewById(R.id.tips);
        assertEquals(activity.getString(R.string.rate_like), tips.getText().toString());
        dialog.findViewById(R.id.rightbutton).performClick(); // "yes, I like it" -> asks for stars
        // The same dialog and tips view serve the second step: once the like is stored, the text
        // changes to the five-star request.
        assertTrue(RateManager.isLiked(activity));
        assertEquals(activity.getString(R.string.rate_5stars), tips.getText().toString());
        dialog.findViewById(R.id.rightbutton).performClick(); // rate
        assertTrue(RateManager.isRated(activity));
        assertFalse(dialog.isShowing());

        // liked once: no more asking
        assertFalse(RateManager.tryShowRate(activity, listener));

        // someone who did not like it is asked for feedback, then never again
        activity.getSharedPreferences("rate_pics", 0).edit().clear().commit();
        // With the answers cleared and a threshold of 1, the very next call shows the dialog
        // again.
        RateManager.setThreshold(1);
        assertTrue(RateManager.tryShowRate(activity, listener));
        dialog = ShadowDialog.getLatestDialog();
        // The left button answers no; in that state the right button asks for feedback, which the
        // listener records in feedback[0].
        dialog.findViewById(R.id.leftbutton).performClick();
        assertTrue(RateManager.isNotLiked(activity));
        dialog.findViewById(R.id.rightbutton).performClick();
        assertTrue(feedback[0]);
        // After the feedback step the dialog stays away even though the threshold is 1.
        assertFalse(RateManager.tryShowRate(activity, listener));
        RateManager.setThreshold(5);
    }
}
