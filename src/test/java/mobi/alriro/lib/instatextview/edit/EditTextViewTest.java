/*
 * Opens the text editors inside a bare Activity and checks that typing, alignment and font choice
 * land on the TextDrawer handed in, and that finishing hides the editor and lets the drawer go.
 * Each test sets SharedState.sharedContext before any view is built. EditTextView is tied to an
 * InstaTextView host before it edits; FoodEditTextView is finished with no host at all.
 */
package mobi.alriro.lib.instatextview.edit;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class EditTextViewTest {

    @Test
    public void editorTypesAlignsSetsFontAndHandsTheTextBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedState.sharedContext = activity.getApplicationContext();
        InstaTextView host = new InstaTextView(activity);
        EditTextView editor = new EditTextView(activity);
        host.addView(editor);
        activity.setContentView(host);
        // The editor is given its host before editText is called on it.
        editor.setInstaTextView(host);

        TextDrawer drawer = new TextDrawer(activity, "");
        editor.editText(drawer);
        TextFixedView field = editor.findViewById(R.id.editText1);
        assertSame(drawer, field.getTextDrawer());
        field.setText("Sale\n50%");
        assertEquals("Sale\n50%", drawer.getText());
        // "Sale\n50%" has eight characters; the 7 rects are one for each character other than the
        // line break.
        assertEquals(7, drawer.getDrawTextRects().length);

        editor.findViewById(R.id.alignment_right_fl).performClick();
        assertEquals(TextDrawer.TEXTALIGN.RIGHT, drawer.getTextAlign());

        ListView fonts = editor.findViewById(R.id.font_list_view);
        // The row is built by the adapter, with no view to reuse, and clicked directly, so the row
        // view handles the click itself; row 2 sets typeface index 2.
        View third = fonts.getAdapter().getView(2, null, fonts);
        third.performClick();
        assertEquals(2, drawer.getTypefaceIndex());

        editor.findViewById(R.id.bottom_finish).performClick();
        // Finishing clears the field's drawer and makes the editor INVISIBLE rather than GONE.
        assertNull(field.getTextDrawer());
        assertEquals(View.INVISIBLE, editor.getVisibility());
    }

    @Test
    public void foodEditorFinishesWithoutATextView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedState.sharedContext = activity.getApplicationContext();
        // This editor is never given an InstaTextView, yet its finish button still clears the
        // field's drawer.
        FoodEditTextView editor = new FoodEditTextView(activity);
        editor.findViewById(R.id.bottom_finish).performClick();
        assertNull(((TextFixedView) editor.findViewById(R.id.editText1)).getTextDrawer());
    }
}
