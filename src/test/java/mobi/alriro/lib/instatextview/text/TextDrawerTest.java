/*
 * Checks TextDrawer layout and drawing with native graphics. Every visible character gets a draw
 * rect and a bounds rect, and alignment sets where each line starts. A background imager widens
 * the content rect by its insets scaled by density. Splitting keeps surrogate pairs as single
 * entries, and the order of the shadow alignments is pinned. Pixel checks cover plain text, a
 * shadow, and half-transparent text over a background.
 */
package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDrawerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Origin (left, baseline) of character i inside the text block, as AnimTextSticker reads it. */
    private static int[] origin(TextDrawer drawer, int i) {
        Rect d = drawer.getDrawTextRects()[i];
        Rect b = drawer.getBoundsTextRects()[i];
        return new int[]{d.left - b.left, d.top - b.top};
    }

    @Test
    public void linesAreLaidOutPerCharacterForEachAlignment() {
        TextDrawer drawer = new TextDrawer(context, "WWWW\nii");
        drawer.setTextSize(40);
        // one rect per character, the newline has none
        assertEquals(6, drawer.getDrawTextRects().length);
        assertEquals(6, drawer.getBoundsTextRects().length);
        int width = drawer.getTextContentRect().width();
        // Indices 4 and 5 are the two i's, because the newline takes no slot.
        int[] w0 = origin(drawer, 0), w1 = origin(drawer, 1), i0 = origin(drawer, 4), i1 = origin(drawer, 5);
        assertTrue("characters advance", w1[0] > w0[0] && i1[0] > i0[0]);
        // The second line's y is larger but less than twice the first, so it is one line down
        // rather than two.
        assertTrue("second line is one line lower", i0[1] > w0[1] && i0[1] - w0[1] < 2 * w0[1]);
        assertEquals(w0[1], w1[1]);

        // LEFT (the default): every line starts at 0
        assertEquals(0, w0[0]);
        assertEquals(0, i0[0]);
        Paint paint = new Paint();
        paint.setTextSize(40);
        float shortLine = paint.measureText("ii");

        drawer.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        assertEquals(0, origin(drawer, 0)[0]);
        // The long line fills the width and stays at 0. "ii" starts at the width minus its
        // measured width, within 1.5 px.
        assertEquals("the short line ends at the right edge", width - shortLine, origin(drawer, 4)[0], 1.5f);
        // Spacing inside the line keeps the advance seen with LEFT alignment.
        assertEquals(origin(drawer, 4)[0] + i1[0], origin(drawer, 5)[0], 1);

        drawer.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
        // CENTER shifts the short line by half the free space, and alignment leaves the content
        // width unchanged.
        assertEquals("the short line is centred", (width - shortLine) / 2, origin(drawer, 4)[0], 1.5f);
        assertEquals(0, origin(drawer, 1)[0] - w1[0]);
        assertEquals(width, drawer.getTextContentRect().width());
    }

    @Test
    public void contentGrowsWithTheBackgroundImageAndSplitsKeepPairs() {
        TextDrawer drawer = new TextDrawer(context, "Hello");
        Rect text = new Rect(drawer.getTextContentRect());
        assertEquals(text, drawer.getContentRect());
        float density = context.getResources().getDisplayMetrics().density;
        // Insets of 15 and 10 on each side add 30 by 20, scaled by density and rounded, to the
        // content size.
        drawer.setImagerDrawable(new Imager.StretchDrawable(drawer, new ColorDrawable(0xff00ff00), new Rect(-15, -10, 15, 10)),
                null, null, null, null);
        assertEquals(text.width() + Math.round(30 * density), drawer.getContentRect().width(), 1);
        assertEquals(text.height() + Math.round(20 * density), drawer.getContentRect().height(), 1);
        drawer.cleanImagerDrawable();
        // Removing the imager brings back exactly the text rect.
        assertEquals(text, drawer.getContentRect());

        // A surrogate pair stays one entry, so three code points give three strings.
        assertArrayEquals(new String[]{"a", "\uD83D\uDE00", "b"}, TextDrawer.StringToArray("a\uD83D\uDE00b"));
        // Pins the first ten shadow alignments in order, so reordering the enum fails this check.
        assertEquals(Arrays.asList(TextDrawer.SHADOWALIGN.NONE, TextDrawer.SHADOWALIGN.CENTER, TextDrawer.SHADOWALIGN.TOP,
                TextDrawer.SHADOWALIGN.RIGHT_TOP, TextDrawer.SHADOWALIGN.RIGHT, TextDrawer.SHADOWALIGN.RIGHT_BOTTOM,
                TextDrawer.SHADOWALIGN.BOTTOM, TextDrawer.SHADOWALIGN.LEFT_BOTTOM, TextDrawer.SHADOWALIGN.LEFT,
                TextDrawer.SHADOWALIGN.LEFT_TOP), Arrays.asList(TextDrawer.SHADOWALIGN.values()).subList(0, 10));
    }

    @Test
    public void drawsTextWithShadowAndBackground() {
        TextDrawer drawer = new TextDrawer(context, "I");
        drawer.setTextSize(60);
        Bitmap plain = draw(drawer);
        // drawInCanvas places the block at (20,20), so the glyph rect is shifted by the same
        // amount.
        Rect glyph = new Rect(drawer.getDrawTextRects()[0]);
        glyph.offset(20, 20);
        // The default text is opaque white at the glyph centre, and 3 px past its lower-right
        // corner stays transparent.
        assertEquals(0xffffffff, plain.getPixel(glyph.centerX(), glyph.centerY()));
        assertEquals(0, plain.getPixel(glyph.right + 3, glyph.bottom + 3));

        drawer.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
        Bitmap shadowed = draw(drawer);
        // A RIGHT_BOTTOM shadow adds alpha below and to the right of the glyph, and nothing above
        // and to its left.
        assertTrue("shadow below right", (shadowed.getPixel(glyph.right + 2, glyph.bottom + 2) >>> 24) > 0);
        assertEquals(0, shadowed.getPixel(glyph.left - 3, glyph.top - 3));

        drawer.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
        drawer.setTextAlpha(128);
        drawer.setImagerDrawable(new Imager.StretchDrawable(drawer, new ColorDrawable(0xff0000ff), new Rect(-5, -5, 5, 5)),
                null, null, null, null);
        Bitmap withBg = draw(drawer);
        // Just left of the glyph only the opaque blue background shows.
        assertEquals(0xff0000ff, withBg.getPixel(glyph.left - 2, glyph.centerY()));
        int mixed = withBg.getPixel(glyph.centerX(), glyph.centerY());
        // Alpha 128 white over blue keeps blue near full and puts red around 0x80, hence the
        // 0x70..0x90 window.
        assertTrue("half transparent text over the background", (mixed & 0xff) > 0xf0 && ((mixed >> 16) & 0xff) > 0x70
                && ((mixed >> 16) & 0xff) < 0x90);
    }

    private static Bitmap draw(TextDrawer drawer) {
        // The 300x200 canvas leaves room around the block drawn at (20,20) for the shadow and the
        // background.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        drawer.drawInCanvas(new Canvas(bitmap), 20, 20);
        return bitmap;
    }
}
