/*
 * Builds the sticker pager adapter on a FragmentActivity's support fragment manager and compares
 * it with the StickerMenuManager for the application context. The page count must match the menu
 * count. Page 0 must be the Giphy grid, page 1 the DIY grid, and every later page a sticker grid
 * whose menu entry at the same index is a sticker group. The group at index 2 is the emoji one,
 * and both fixed first pages must give an icon bitmap.
 */
package ir.velderex.editfilm.widgets.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.resources.StickerGroupRes;
import ir.velderex.editfilm.resources.StickerMenuManager;
import ir.velderex.editfilm.type.StickerTypeEnum;
import ir.velderex.editfilm.widgets.DiyStickerSelectGridFragment;
import ir.velderex.editfilm.widgets.GiphySelectGridFragment;
import ir.velderex.editfilm.widgets.StickerSelectGridFragment;

/**
 * The sticker panel's tabs: 0 = Giphy, 1 = DIY, 2.. = one group per sticker type.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPagerAdapterTest {

    @Test
    public void tabsAreGiphyThenDiyThenTheStickerGroups() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StickerPagerAdapter adapter = new StickerPagerAdapter(activity.getSupportFragmentManager(), activity);
        StickerMenuManager menu = StickerMenuManager.getInstance(RightVideoApplication.context);

        assertEquals(menu.getCount(), adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof GiphySelectGridFragment);
        assertTrue(adapter.getItem(1) instanceof DiyStickerSelectGridFragment);
        // The loop starts at 2, past the fixed Giphy and DIY pages, and checks the page and the
        // menu entry at the same index, since the two share indexes.
        for (int i = 2; i < adapter.getCount(); i++) {
            assertTrue(adapter.getItem(i) instanceof StickerSelectGridFragment);
            assertTrue(menu.getRes(i) instanceof StickerGroupRes);
        }
        assertEquals(StickerTypeEnum.EMOJI, ((StickerGroupRes) menu.getRes(2)).getStickerManager().getType());
        assertNotNull(adapter.getPageIconResBitmap(0));
        assertNotNull(adapter.getPageIconResBitmap(1));
    }
}
