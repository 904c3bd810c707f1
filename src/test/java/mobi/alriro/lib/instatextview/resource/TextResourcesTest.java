/*
 * Checks the counts, order and loaded icons of the resource lists the text tools use: fonts,
 * shadow and border colours, text and background textures, shapes and text animations. The font
 * manager and InstaTextView's typeface list must line up index by index, because a font saved by
 * name is restored through its index.
 */
package mobi.alriro.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.animtext.resources.BorderColorManager;
import mobi.alriro.animtext.resources.ShadowColorManager;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.cutoutlayout.shape.ShapeManager;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.resource.manager.TextTextureManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.resource.manager.WBManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TextResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fontListIsIndexAlignedWithTheFontManager() {
        // The shared context is set before the first FontManager.getInstance call.
        SharedState.sharedContext = context;
        FontManager manager = FontManager.getInstance();
        List<Typeface> tfList = InstaTextView.getTfList();
        // There are 36 fonts, the typeface list has the same length, and entry 0 is "Default".
        assertEquals(36, manager.getCount());
        assertEquals(manager.getCount(), tfList.size());
        assertNotNull(tfList.get(0));
        assertEquals("Default", manager.getRes(0).getName());
        // a saved font name maps back to its typeface the way AnimTextSticker restores it
        FontRes res = (FontRes) manager.getRes("Walter");
        // Name, then resource, then index, then typeface. Walter must give a typeface other than
        // Typeface.DEFAULT.
        int index = manager.indexOf(res);
        assertEquals(res.getName(), manager.getRes(index).getName());
        assertNotSame(Typeface.DEFAULT, tfList.get(index));
        // A second call returns the same cached list instance.
        assertSame(tfList, InstaTextView.getTfList());
    }

    @Test
    public void colourListsPutNoneWhereTheColourViewSelectsIt() {
        ShadowColorManager shadows = new ShadowColorManager(context);
        // The shadow list holds 36 entries: a blur glow at index 0, NONE at 14 and plain colours
        // from 15.
        assertEquals(14 + 1 + 21, shadows.getCount());
        TextColorRes glow = (TextColorRes) shadows.getRes(0);
        assertEquals(TextColorRes.ColorType.BLUR, glow.getColorType());
        assertNotNull(glow.getIconBitmap());
        assertEquals(TextColorRes.ColorType.NONE, ((TextColorRes) shadows.getRes(14)).getColorType());
        assertEquals(TextColorRes.ColorType.COLOR, ((TextColorRes) shadows.getRes(15)).getColorType());

        BorderColorManager borders = new BorderColorManager(context);
        // The border list starts with NONE, followed by opaque white.
        assertEquals(TextColorRes.ColorType.NONE, ((TextColorRes) borders.getRes(0)).getColorType());
        assertEquals(0xFFFFFFFF, ((TextColorRes) borders.getRes(1)).getColor());
    }

    @Test
    public void imageListsLoadTheirAssets() {
        // Each list must have exactly this many entries, and each entry must have an icon.
        assertImages(TextTextureManager.getInstance(context), 15);
        assertImages(BgTextureManager.getInstance(context), 12);
        assertImages(ShapeManager.getInstance(context), 10);
        // Index 11 is the last background texture, and its full image must load as well as its
        // icon.
        assertNotNull(((TextureRes) BgTextureManager.getInstance(context).getRes(11)).getLocalImageBitmap());

        AnimTextManager anims = new AnimTextManager(context);
        assertImages(anims, 10);
        AnimTextRes first = (AnimTextRes) anims.getRes(0);
        assertEquals("None", first.getName());
        // The first animation is "None" and uses DefaultAnimText.
        assertSame(DefaultAnimText.class, first.getAnimClass());
    }

    /**
     * The failure message names the index of the first missing icon.
     */
    private static void assertImages(WBManager manager, int count) {
        assertEquals(count, manager.getCount());
        for (int i = 0; i < count; i++) {
            assertNotNull("icon " + i, manager.getRes(i).getIconBitmap());
        }
    }
}
