/*
 * Builds a ColorGalleryView inside a Robolectric activity and checks that its Gallery offers every
 * ColorPalette colour. Each cell's background shows its own colour, no two cells are the same, and
 * the middle one is selected at first. The view is then pointed at index 3, measured and laid out
 * at 600x100, and the main looper is run. After that the listener must have received colour 3, as
 * the last of the colours reported.
 */
package mobi.alriro.lib.sysbackground.widget.colorgallery;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.alriro.lib.sysbackground.R;
import mobi.alriro.lib.sysbackground.color.ColorPalette;
import mobi.alriro.lib.sysbackground.widget.listener.ColorChangeListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorGalleryViewTest {

    @Test
    public void galleryShowsThePaletteAndReportsTheColourAtThePointer() {
        ColorGalleryView view = new ColorGalleryView(Robolectric.buildActivity(android.app.Activity.class)
                .setup().get(), Robolectric.buildAttributeSet().build());
        view.updateLayout(30, 30, 0, false);
        final List<Integer> colors = new ArrayList<>();
        view.setListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int argb) {
                colors.add(argb);
            }
        });

        Gallery gallery = (Gallery) view.findViewById(R.id.gallery);
        assertEquals(ColorPalette.colorCount, gallery.getAdapter().getCount());
        // Integer division: with 9 colours this selects index 4; with an even count it is the
        // first cell right of the middle.
        assertEquals(ColorPalette.colorCount / 2, gallery.getSelectedItemPosition());
        Set<Integer> distinct = new HashSet<>();
        for (int i = 0; i < ColorPalette.colorCount; i++) {
            // Passing null as the view to reuse makes the adapter build each cell fresh.
            View cell = gallery.getAdapter().getView(i, null, gallery);
            assertEquals(ColorPalette.getColor(i), ((ColorDrawable) cell.getBackground()).getColor());
            distinct.add(ColorPalette.getColor(i));
        }
        // The set drops duplicates, so its size equals colorCount only when every palette entry
        // differs.
        assertEquals(ColorPalette.colorCount, distinct.size());

        // The pointer is set before the view has a size; the checks below accept other colours
        // reported on the way, as long as colour 3 is among them and comes last.
        view.setPointTo(3);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // colors.toString() is the failure message, listing every colour that was reported.
        assertTrue(colors.toString(), colors.contains(ColorPalette.getColor(3)));
        assertEquals(ColorPalette.getColor(3), (int) colors.get(colors.size() - 1));
    }
}
