/*
 * Builds AnimText subclasses directly from fully opaque CharAnims, one per character, on a 100 x
 * 40 area with a time range. It then calls onDraw at chosen times on a 50 x 50 canvas and reads
 * back each character's alpha, offset or colour. onDraw takes times on the same clock as the start
 * and end, so 1150 with a start of 1000 is 150 ms in. The tests cover a reveal that fades
 * characters in one after another and out at the end, a slide whose distance is the area width,
 * suggested durations, and the hypercolour blend.
 */
package mobi.alriro.animtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.player.SharedState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnimTextTest {

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() {
        SharedState.sharedContext = RuntimeEnvironment.getApplication();
    }

    /**
     * initAnimText runs only after every character has been added, so it sees the whole text
     * before the times are set.
     */
    private static <T extends AnimText> T build(T animText, String text, long start, long end) {
        for (char c : text.toCharArray()) {
            CharAnim charAnim = new CharAnim(String.valueOf(c), animText);
            charAnim.setAlpha(255);
            animText.addCharAnim(charAnim);
        }
        animText.initAnimText(100, 40);
        animText.setStartTime(start);
        animText.setEndTime(end);
        return animText;
    }

    @Test
    public void revealShowsOneCharacterAfterAnotherThenHidesThem() {
        RevealAnimText reveal = build(new RevealAnimText(), "abc", 1000, 5000);
        assertEquals(3, reveal.getCharSize());
        assertFalse(reveal.isClip);

        // The values fit a 100 ms step per character with a 100 ms fade: 'a' began at 1000 and is
        // done, 'b' began at 1100 and is 50 ms in, giving about 127 of 255, and 'c' starts at
        // 1200.
        reveal.onDraw(canvas, 1150); // 150 ms in: 'a' shown, 'b' half way, 'c' not started
        assertEquals(255, reveal.getCharAnimFromIndex(0).getAlpha());
        assertEquals(127, reveal.getCharAnimFromIndex(1).getAlpha(), 2);
        assertEquals(0, reveal.getCharAnimFromIndex(2).getAlpha());

        reveal.onDraw(canvas, 3000); // between the animations every character is plain
        for (int i = 0; i < 3; i++) {
            assertEquals(255, reveal.getCharAnimFromIndex(i).getAlpha());
        }

        // Near the end the last character is half faded, about 127 of 255.
        reveal.onDraw(canvas, 4950); // 50 ms before the end: fading out
        assertEquals(127, reveal.getCharAnimFromIndex(2).getAlpha(), 2);
        // 100 ms per character times 3, plus 1100.
        assertEquals(100 * 3 + 1100, reveal.getSuggestedTime());
    }

    @Test
    public void sizeDrivesMovesAndSuggestedTimeAddsHoldAndEnd() {
        HorTranAnimText tran = build(new HorTranAnimText(), "ab", 0, 4000);
        assertTrue(tran.isClip);
        tran.onDraw(canvas, 500); // half of the 1 s slide in from -width
        // With a width of 100, the slide starts at -100, so halfway through the first second the
        // offset is -50.
        assertEquals(-50f, tran.getCharAnimFromIndex(1).getOffsetx(), 1f);
        tran.onDraw(canvas, 3500); // half of the 1 s slide out to +width
        // 3500 is 500 ms into the last second before the end at 4000, so the offset is half of
        // +100.
        assertEquals(50f, tran.getCharAnimFromIndex(0).getOffsetx(), 1f);

        // not overridden: start animation, 1 s hold, end animation
        assertEquals(1000 + 1000 + 1000, build(new FaderAnimText(), "ab", 0, 4000).getSuggestedTime());
        // The default animation suggests only 1000, with no start animation, hold or end animation
        // added.
        assertEquals(1000, build(new DefaultAnimText(), "ab", 0, 4000).getSuggestedTime());
    }

    @Test
    public void hypercolorBlendsItsColours() {
        ColorEvaluator evaluator = new ColorEvaluator();
        // Each channel is blended halfway: red 0.5 * 255 = 127.5 shows as 80 hex (128), and blue
        // 80 hex halved is 40 hex; at a fraction of 0 the start colour comes back unchanged.
        assertEquals("#800040", evaluator.evaluate(0.5f, "#000000", "#FF0080"));
        assertEquals("#008DFA", evaluator.evaluate(0f, "#008DFA", "#0003FF"));

        HypercolorAnimText color = build(new HypercolorAnimText(), "a", 0, 10000);
        color.onDraw(canvas, 0);
        assertEquals("#008DFA", color.getCharAnimFromIndex(0).getColorGradual());
        color.onDraw(canvas, 2000 + 0); // the loop restarts every 2 s
        assertEquals("#008DFA", color.getCharAnimFromIndex(0).getColorGradual());
    }
}
