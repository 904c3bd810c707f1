/*
 * Builds an animated text sticker for two lines with the fall animation. After each change it
 * checks that every character's animation position equals the drawer's draw rect minus its bounds
 * rect, so the characters follow the drawer's layout. It then right-aligns the text, picks the
 * font at index 18, a left-top shadow and a time range, and saves a memento. A second sticker
 * restored from that memento must return the same font object, animation class, alignment and
 * shadow, and place its characters the same way. SharedState.sharedContext is filled before any
 * sticker is built.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.animtext.mementos.AnimTextStickerMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnimTextStickerTest {

    /**
     * The rect count must match the character count; then, for each index, the animation's x and y
     * must equal the gap between the draw rect and the bounds rect, with no tolerance.
     */
    private static void assertCharsAtDrawerOrigins(AnimTextSticker sticker) {
        TextDrawer drawer = sticker.getTextDrawer();
        Rect[] draw = drawer.getDrawTextRects(), bounds = drawer.getBoundsTextRects();
        assertEquals(draw.length, sticker.getAnimText().getCharSize());
        for (int i = 0; i < draw.length; i++) {
            CharAnim charAnim = sticker.getAnimText().getCharAnimFromIndex(i);
            assertEquals(draw[i].left - bounds[i].left, charAnim.getX(), 0f);
            assertEquals(draw[i].top - bounds[i].top, charAnim.getY(), 0f);
        }
    }

    @Test
    public void textStickerPlacesEachCharacterAndKeepsStyleThroughItsMemento() {
        Context context = RuntimeEnvironment.getApplication();
        SharedState.sharedContext = context;
        AnimTextSticker sticker = new AnimTextSticker(context);
        sticker.setTextContext("Hello\nyou", FallAnimText.class);
        // "Hello\nyou" is nine chars, but the count is 5 + 3 = 8: the line break gets no character
        // animation.
        assertEquals(8, sticker.getAnimText().getCharSize());
        assertCharsAtDrawerOrigins(sticker);
        assertEquals(sticker.getTextDrawer().getContentRect().width(), sticker.getWidth());
        // Index 5 is 'y', the first letter of the second line, which starts at x 0 while the text
        // is left aligned.
        assertEquals(0f, sticker.getAnimText().getCharAnimFromIndex(5).getX(), 0f);

        sticker.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        assertCharsAtDrawerOrigins(sticker);
        // "you" is shorter than "Hello", so right alignment pushes its first letter to a positive
        // x.
        assertTrue("the short line moved right", sticker.getAnimText().getCharAnimFromIndex(5).getX() > 0);

        Typeface walter = InstaTextView.getTfList().get(18);
        sticker.setTypeface(walter);
        sticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_TOP);
        sticker.setStartTime(0);
        sticker.setEndTime(3000);
        AnimTextStickerMemento memento = sticker.createMemento();
        // The memento keeps the font as a name, and restoring maps that name back to the same
        // Typeface object from the list.
        assertEquals("Walter", memento.getFontName());

        AnimTextSticker restored = new AnimTextSticker(context);
        restored.restoreFromMemento(memento);
        assertSame(walter, restored.getTypeface());
        assertSame(FallAnimText.class, restored.getAnimText().getClass());
        assertEquals(TextDrawer.TEXTALIGN.RIGHT, restored.getTextAlign());
        assertEquals(TextDrawer.SHADOWALIGN.LEFT_TOP, restored.getShadowAlign());
        assertCharsAtDrawerOrigins(restored);
    }
}
