/*
 * An EditText that keeps its own input but draws through a TextDrawer: every edit is copied into
 * the drawer, and onDraw centres the drawer's text block in the view and adds a caret after the
 * last character. Style setters forward to the drawer and redraw, and do nothing while no drawer
 * is attached. A Handler runnable toggles the caret every 500 ms between loadImage and dispose.
 * onDraw does not call the EditText's own drawing, so the field's own text is not painted there.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import mobi.alriro.lib.instatextview.text.Imager;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * The in-place text editor: typing goes into a {@link TextDrawer}, which draws the text centred in the view,
 * followed by a blinking caret.
 */
public class TextFixedView extends EditText {

    /**
     * Caret half-period in milliseconds: on for 500 ms, then off for 500 ms.
     */
    private static final long CARET_BLINK = 500;

    private TextDrawer textDrawer;
    /**
     * When false the caret is hidden entirely, whatever the blink phase.
     */
    private boolean showCaretFlag = true;
    private boolean caretOn = true;
    private boolean blinking;
    private Paint caretPaint = new Paint();
    private Handler handler = new Handler();
    private Runnable blink = new Runnable() {
        @Override
        public void run() {
            // Flips the phase and posts itself again, so one post keeps the blink running until
            // dispose removes it.
            caretOn = !caretOn;
            invalidate();
            handler.postDelayed(this, CARET_BLINK);
        }
    };

    public TextFixedView(Context context) {
        super(context);
        iniView();
    }

    public TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public TextFixedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniView();
    }

    private void iniView() {
        caretPaint.setColor(Color.WHITE);
        // The caret is 2 dp wide, e.g. 4 px at density 2; this width is also the gap between the
        // last glyph and the caret.
        caretPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The equality test skips a needless relayout when setTextDrawer pushes the
                // drawer's own text back into the field.
                if (textDrawer != null && !s.toString().equals(textDrawer.getText())) {
                    textDrawer.setText(s.toString());
                }
                // Redraws even when the text is unchanged.
                invalidate();
            }
        });
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /** Edits the given text; null ends editing and empties the field. */
    public void setTextDrawer(TextDrawer textDrawer) {
        // Assigned before setText so the watcher compares against the new drawer.
        this.textDrawer = textDrawer;
        setText(textDrawer == null ? "" : textDrawer.getText());
        // Puts the input cursor at the end, where the drawn caret is.
        setSelection(length());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textDrawer == null) {
            return;
        }
        Rect textRect = textDrawer.getTextContentRect();
        // Centres the text block alone; the drawer's background images are drawn around it and may
        // reach past it.
        int x = (getWidth() - textRect.width()) / 2;
        int y = (getHeight() - textRect.height()) / 2;
        textDrawer.drawInCanvas(canvas, x, y);
        if (showCaretFlag && caretOn) {
            float size = textDrawer.getTextSize();
            Rect[] rects = textDrawer.getDrawTextRects();
            float caretX;
            float baseline;
            if (rects.length > 0) {
                Rect last = rects[rects.length - 1];
                Rect bounds = textDrawer.getBoundsTextRects()[rects.length - 1];
                // last.left - bounds.left is the pen x of the last character inside the block;
                // taking the larger of that and its right edge keeps the caret after glyphs with
                // empty bounds, such as a space.
                caretX = x + Math.max(last.right, last.left - bounds.left) + caretPaint.getStrokeWidth();
                // last.top - bounds.top is the last character's baseline in the block, since
                // drawTextRects are the bounds moved to the pen position.
                baseline = y + last.top - bounds.top;
            } else {
                // With no characters (empty text) the caret sits at the view's horizontal centre,
                // one text size below the block's top.
                caretX = getWidth() / 2f;
                baseline = y + size;
            }
            // Spans 0.8 of the text size above the baseline and 0.2 below it, e.g. 48 px up and 12
            // px down at size 60.
            canvas.drawLine(caretX, baseline - size * 0.8f, caretX, baseline + size * 0.2f, caretPaint);
        }
    }

    public boolean isShowCaretFlag() {
        return showCaretFlag;
    }

    public void setShowCaretFlag(boolean showCaretFlag) {
        this.showCaretFlag = showCaretFlag;
        invalidate();
    }

    /** Starts the caret blinking (the editor is shown). */
    public void loadImage() {
        // The flag stops a second call from starting a second chain, which would make the caret
        // toggle twice as often.
        if (!blinking) {
            blinking = true;
            handler.postDelayed(blink, CARET_BLINK);
        }
    }

    /** Stops the caret blinking (the editor is hidden). */
    public void dispose() {
        // Stops the chain; caretOn keeps whatever phase it had.
        blinking = false;
        handler.removeCallbacks(blink);
    }

    @Override
    public void setTextColor(int color) {
        // Also colours the EditText's own text, and through the drawer drops any texture bitmap.
        super.setTextColor(color);
        if (textDrawer != null) {
            textDrawer.setTextColor(color);
            invalidate();
        }
    }

    public void setTextAlpha(int alpha) {
        if (textDrawer != null) {
            textDrawer.setTextAlpha(alpha);
            invalidate();
        }
    }

    /**
     * The texture stays until setTextColor clears it; a recycled bitmap is ignored when drawing.
     */
    public void setShaderBitmap(Bitmap bitmap) {
        if (textDrawer != null) {
            textDrawer.setShaderBitmap(bitmap);
            invalidate();
        }
    }

    public void setTextAlign(TextDrawer.TEXTALIGN align) {
        if (textDrawer != null) {
            textDrawer.setTextAlign(align);
            invalidate();
        }
    }

    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        if (textDrawer != null) {
            textDrawer.setPaintShadowLayer(shadowAlign);
            invalidate();
        }
    }

    public void cleanBgImage() {
        if (textDrawer != null) {
            textDrawer.cleanImagerDrawable();
            invalidate();
        }
    }

    public void setBgImage(Imager.StretchDrawable stretch, Imager.LeftDrawable left, Imager.TopDrawable top,
                           Imager.RightDrawable right, Imager.BottomDrawable bottom) {
        if (textDrawer != null) {
            textDrawer.setImagerDrawable(stretch, left, top, right, bottom);
            invalidate();
        }
    }

    public void setBgAlpha(int alpha) {
        if (textDrawer != null) {
            textDrawer.setBgAlpha(alpha);
            invalidate();
        }
    }
}
