/*
 * Drives the activity's process dialog through repeated show and dismiss calls and the end of the
 * activity, checking that only one dialog ever exists.
 */
package mobi.alriro.lib.activity;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTemplateTest {

    @Test
    public void processDialogIsOneModalDialog() {
        ActivityController<FragmentActivityTemplate> controller =
                Robolectric.buildActivity(FragmentActivityTemplate.class).setup();
        FragmentActivityTemplate activity = controller.get();

        activity.showProcessDialog();
        // A second show must not add another dialog.
        activity.showProcessDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        activity.dismissProcessDialog();
        assertFalse(dialog.isShowing());
        // A second dismiss must do no harm.
        activity.dismissProcessDialog();
        // Shows the same dialog object again.
        activity.showProcessDialog();
        assertTrue(dialog.isShowing());

        // Destroying the activity must close a dialog that is still showing.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
