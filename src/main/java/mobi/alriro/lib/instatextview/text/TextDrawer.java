/*
 * Turns a string into positioned characters and draws them in the current style. layoutText splits
 * the text into lines, offsets each line by the alignment and records every character's bounds
 * twice, alone and placed; it runs again on each change of text, size, typeface or alignment.
 * Colour, alpha, texture and shadow go onto the shared Paint only in drawInCanvas, so their
 * setters need no relayout. The Imager's images are sized from the text block and enlarge
 * contentRect.
 */
package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.textview.InstaTextView;

/**
 * Lays out and draws a text: one rect per character, line alignment, shadow, colour or texture,
 * and the background images of an {@link Imager}.
 * <p>
 * Per character i, {@code getBoundsTextRects()[i]} is the glyph's bounds around its own origin
 * (left edge, baseline) and {@code getDrawTextRects()[i]} the same bounds placed in the text block,
 * so that their difference is where the character is drawn inside the block.
 */
public class TextDrawer {

    /** Shadow directions, in the order of the shadow seek bars' positions 0..9. */
    public enum SHADOWALIGN {
        /**
         * CENTER has no case in applyShadow and falls to default, which gives a shadow with zero
         * offset on all sides of the glyphs.
         */
        NONE, CENTER, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, LEFT, LEFT_TOP, FOODTEXT
    }

    public enum TEXTALIGN {
        LEFT, CENTER, RIGHT
    }

    private Context context;
    private String text;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Typeface typeface;
    private int textColor = Color.WHITE;
    private int textAlpha = 255;
    private Bitmap shaderBitmap;
    private TEXTALIGN textAlign = TEXTALIGN.LEFT;
    private SHADOWALIGN shadowAlign = SHADOWALIGN.NONE;
    private int shadowColor = 0xAA000000;
    private float shadowRadius;
    private float shadowOffset;
    /**
     * These index fields default to -1 and are only stored and returned here.
     */
    private int paintColorIndex = -1;
    private int bgColorIndex = -1;
    private int bgAlpha = 255;
    private boolean leftDot;
    private Imager imager = new Imager();
    /**
     * Display density; the dp sizes here and in Imager are multiplied by it.
     */
    private float density;

    /**
     * These arrays are replaced on each layout and are index-aligned: entry i of each describes
     * character i counted across all lines, with newlines not counted.
     */
    private Rect[] drawTextRects = new Rect[0];
    private Rect[] boundsTextRects = new Rect[0];
    private String[] drawChars = new String[0];
    /**
     * Text block size with origin (0, 0): as wide as the widest line and lines times lineHeight
     * tall.
     */
    private Rect textContentRect = new Rect();
    private Rect contentRect = new Rect();
    private float lineHeight;

    public TextDrawer(Context context, String text) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        // Shadow blur 3 dp, shadow offset 2 dp and text size 30 dp; at density 2 these are 6, 4
        // and 60 px.
        shadowRadius = 3 * density;
        shadowOffset = 2 * density;
        paint.setTextSize(30 * density);
        // Null becomes empty, so layout always has at least one line.
        this.text = text == null ? "" : text;
        layoutText();
    }

    /** Splits one line into its characters (a surrogate pair stays one character). */
    public static String[] StringToArray(String line) {
        // Sized by code points, e.g. "a" followed by an emoji has length 3 but gives 2 entries, so
        // no entry splits a surrogate pair.
        String[] chars = new String[line.codePointCount(0, line.length())];
        for (int i = 0, offset = 0; i < chars.length; i++) {
            int next = line.offsetByCodePoints(offset, 1);
            chars[i] = line.substring(offset, next);
            offset = next;
        }
        return chars;
    }

    private void layoutText() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Every line gets this full height whatever its content, e.g. ascent -28 and descent 7
        // give 35.
        lineHeight = fm.descent - fm.ascent;
        // Limit -1 keeps trailing empty lines, so "ab\n" is laid out as two lines high.
        String[] lines = text.split("\n", -1);
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, paint.measureText(line));
        }
        List<Rect> draws = new ArrayList<Rect>();
        List<Rect> bounds = new ArrayList<Rect>();
        List<String> chars = new ArrayList<String>();
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            float lineWidth = paint.measureText(line);
            float lineX = 0;
            if (textAlign == TEXTALIGN.CENTER) {
                // E.g. with maxWidth 100, a 60 px line starts at 20 when centred and at 40 when
                // right-aligned.
                lineX = (maxWidth - lineWidth) / 2f;
            } else if (textAlign == TEXTALIGN.RIGHT) {
                lineX = maxWidth - lineWidth;
            }
            int baseline = Math.round(l * lineHeight - fm.ascent);
            int offset = 0;
            for (String c : StringToArray(line)) {
                // The pen x is the width of the line's preceding part measured as one run, not
                // summed per character.
                int x = Math.round(lineX + paint.measureText(line, 0, offset));
                Rect b = new Rect();
                // Glyph bounds around its own origin, with top negative above the baseline; a
                // space gives an empty rect.
                paint.getTextBounds(c, 0, c.length(), b);
                Rect d = new Rect(b);
                d.offset(x, baseline);
                bounds.add(b);
                draws.add(d);
                chars.add(c);
                offset += c.length();
            }
        }
        drawTextRects = draws.toArray(new Rect[draws.size()]);
        boundsTextRects = bounds.toArray(new Rect[bounds.size()]);
        drawChars = chars.toArray(new String[chars.size()]);
        // Rounded up so the block never cuts off the widest line or the last descent.
        textContentRect.set(0, 0, (int) Math.ceil(maxWidth), (int) Math.ceil(lines.length * lineHeight));
        updateContentRect();
    }

    private void updateContentRect() {
        Rect all = new Rect(textContentRect);
        imager.unionBounds(textContentRect, all);
        // Only the size is kept; images reaching left of or above the text make it larger without
        // moving the origin.
        contentRect.set(0, 0, all.width(), all.height());
    }

    /** Draws the background images and the text, the text block's top-left corner at (x, y). */
    public void drawInCanvas(Canvas canvas, int x, int y) {
        Rect textRect = new Rect(textContentRect);
        textRect.offset(x, y);
        // Images are drawn first so the text is painted over them; the images take bgAlpha and the
        // text takes textAlpha.
        imager.draw(canvas, textRect, bgAlpha);

        if (shaderBitmap != null && !shaderBitmap.isRecycled()) {
            // The texture tiles from the canvas origin; with a shader the colour's RGB is unused,
            // and its alpha is set just below.
            paint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            paint.setColor(Color.BLACK);
        } else {
            paint.setShader(null);
            paint.setColor(textColor);
        }
        // Alpha is set after the colour because setColor also replaces the paint's alpha.
        paint.setAlpha(textAlpha);
        applyShadow();
        for (int i = 0; i < drawChars.length; i++) {
            // drawTextRects[i].left - boundsTextRects[i].left, and the same for top, give the pen
            // x and baseline of character i within the block.
            canvas.drawText(drawChars[i], x + drawTextRects[i].left - boundsTextRects[i].left,
                    y + drawTextRects[i].top - boundsTextRects[i].top, paint);
        }
        // The shadow lasts only for this draw; applyShadow sets it again on the next one.
        paint.clearShadowLayer();
    }

    private void applyShadow() {
        float dx = 0, dy = 0;
        switch (shadowAlign) {
            case NONE:
            case FOODTEXT: // food labels carry their dot images, no shadow
                paint.clearShadowLayer();
                return;
            case TOP:
                dy = -shadowOffset;
                break;
            case RIGHT_TOP:
                dx = shadowOffset;
                dy = -shadowOffset;
                break;
            case RIGHT:
                dx = shadowOffset;
                break;
            case RIGHT_BOTTOM:
                dx = shadowOffset;
                dy = shadowOffset;
                break;
            case BOTTOM:
                dy = shadowOffset;
                break;
            case LEFT_BOTTOM:
                dx = -shadowOffset;
                dy = shadowOffset;
                break;
            case LEFT:
                dx = -shadowOffset;
                break;
            case LEFT_TOP:
                dx = -shadowOffset;
                dy = -shadowOffset;
                break;
            default:
                break;
        }
        // The radius stays 3 dp in every direction; only the offsets vary, by 2 dp on each axis
        // used.
        paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
    }

    public Rect[] getDrawTextRects() {
        return drawTextRects;
    }

    public Rect[] getBoundsTextRects() {
        return boundsTextRects;
    }

    /** Size of the text with its background images. */
    public Rect getContentRect() {
        return contentRect;
    }

    /** Size of the text block alone. */
    public Rect getTextContentRect() {
        return textContentRect;
    }

    float getLineHeight() {
        return lineHeight;
    }

    float getDensity() {
        return density;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layoutText();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        layoutText();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        layoutText();
    }

    /** Index of the typeface in {@link InstaTextView#getTfList()}, 0 (the default font) when not there. */
    public int getTypefaceIndex() {
        // Matched against the shared list with equals; a typeface that was never set (null) also
        // gives 0.
        int index = InstaTextView.getTfList().indexOf(typeface);
        return index < 0 ? 0 : index;
    }

    public TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TEXTALIGN textAlign) {
        this.textAlign = textAlign;
        layoutText();
    }

    public SHADOWALIGN getPaintShadowLayer() {
        return shadowAlign;
    }

    public void setPaintShadowLayer(SHADOWALIGN shadowAlign) {
        // Null is stored as NONE so applyShadow's switch always has a value.
        this.shadowAlign = shadowAlign == null ? SHADOWALIGN.NONE : shadowAlign;
    }

    public int getTextColor() {
        return textColor;
    }

    /** A plain colour replaces a texture. */
    public void setTextColor(int color) {
        textColor = color;
        shaderBitmap = null;
    }

    public void setShaderBitmap(Bitmap bitmap) {
        // Does not relayout, since a texture only changes how glyphs are filled.
        shaderBitmap = bitmap;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
    }

    public int getPaintColorIndex() {
        return paintColorIndex;
    }

    public void setPaintColorIndex(int index) {
        paintColorIndex = index;
    }

    public int getBgColorIndex() {
        return bgColorIndex;
    }

    public void setBgColorIndex(int index) {
        bgColorIndex = index;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int alpha) {
        bgAlpha = alpha;
    }

    public void setImagerDrawable(Imager.StretchDrawable stretch, Imager.LeftDrawable left, Imager.TopDrawable top,
                                  Imager.RightDrawable right, Imager.BottomDrawable bottom) {
        imager.set(stretch, left, top, right, bottom);
        // Images change only the overall content size, not character positions, so the text layout
        // is kept.
        updateContentRect();
    }

    public void cleanImagerDrawable() {
        imager.set(null, null, null, null, null);
        updateContentRect();
    }

    public boolean isLeftDot() {
        return leftDot;
    }

    public void setLeftDot(boolean leftDot) {
        this.leftDot = leftDot;
    }
}
