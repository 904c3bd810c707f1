package mobi.alriro.lib.instatextview.text;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * The background images of a {@link TextDrawer}: one stretched behind the text and one on each side.
 */
public class Imager {

    private ImagerDrawable[] drawables = new ImagerDrawable[5];

    void set(StretchDrawable stretch, LeftDrawable left, TopDrawable top, RightDrawable right, BottomDrawable bottom) {
        drawables[0] = stretch;
        drawables[1] = left;
        drawables[2] = top;
        drawables[3] = right;
        drawables[4] = bottom;
    }

    /** Grows {@code out} by every image placed around {@code textRect}. */
    void unionBounds(Rect textRect, Rect out) {
        for (ImagerDrawable d : drawables) {
            if (d != null) {
                out.union(d.getBounds(textRect));
            }
        }
    }

    void draw(Canvas canvas, Rect textRect, int alpha) {
        for (ImagerDrawable d : drawables) {
            if (d != null) {
                d.drawable.setBounds(d.getBounds(textRect));
                d.drawable.setAlpha(alpha);
                d.drawable.draw(canvas);
            }
        }
    }

    static abstract class ImagerDrawable {
        protected TextDrawer textDrawer;
        protected Drawable drawable;

        ImagerDrawable(TextDrawer textDrawer, Drawable drawable) {
            this.textDrawer = textDrawer;
            this.drawable = drawable;
        }

        abstract Rect getBounds(Rect textRect);
    }

    /** Stretched over the text, grown by the rect's sides in dp (negative left/top reach outwards). */
    public static class StretchDrawable extends ImagerDrawable {
        private Rect margin;

        public StretchDrawable(TextDrawer textDrawer, Drawable drawable, Rect margin) {
            super(textDrawer, drawable);
            this.margin = margin;
        }

        @Override
        Rect getBounds(Rect t) {
            float d = textDrawer.getDensity();
            return new Rect(Math.round(t.left + margin.left * d), Math.round(t.top + margin.top * d),
                    Math.round(t.right + margin.right * d), Math.round(t.bottom + margin.bottom * d));
        }
    }

    /**
     * A side image, sized by the line height. For left/right images the rect reads:
     * left = gap to the text in dp (negative is outside the left edge), top = offset of the image's top from
     * the text's vertical centre in image heights, right = width in line heights, bottom = height in widths.
     * Top/bottom images read the same with the axes swapped.
     */
    static abstract class SideDrawable extends ImagerDrawable {
        protected RectF place;
        private int side;

        SideDrawable(TextDrawer textDrawer, Drawable drawable, RectF place, int side) {
            super(textDrawer, drawable);
            this.place = place;
            this.side = side;
        }

        @Override
        Rect getBounds(Rect t) {
            boolean vertical = side == Gravity.TOP || side == Gravity.BOTTOM;
            boolean before = side == Gravity.LEFT || side == Gravity.TOP;
            float along = place.right * textDrawer.getLineHeight(), across = along * place.bottom;
            float edge = (side == Gravity.LEFT ? t.left : side == Gravity.TOP ? t.top : side == Gravity.RIGHT ? t.right
                    : t.bottom) + place.left * textDrawer.getDensity();
            float start = (vertical ? t.exactCenterX() : t.exactCenterY()) + place.top * across;
            int a = Math.round(before ? edge - along : edge), b = Math.round(before ? edge : edge + along);
            int c = Math.round(start), d = Math.round(start + across);
            return vertical ? new Rect(c, a, d, b) : new Rect(a, c, b, d);
        }
    }

    public static class LeftDrawable extends SideDrawable {
        public LeftDrawable(TextDrawer textDrawer, Drawable drawable, RectF place) {
            super(textDrawer, drawable, place, Gravity.LEFT);
        }
    }

    public static class RightDrawable extends SideDrawable {
        public RightDrawable(TextDrawer textDrawer, Drawable drawable, RectF place) {
            super(textDrawer, drawable, place, Gravity.RIGHT);
        }
    }

    public static class TopDrawable extends SideDrawable {
        public TopDrawable(TextDrawer textDrawer, Drawable drawable, RectF place) {
            super(textDrawer, drawable, place, Gravity.TOP);
        }
    }

    public static class BottomDrawable extends SideDrawable {
        public BottomDrawable(TextDrawer textDrawer, Drawable drawable, RectF place) {
            super(textDrawer, drawable, place, Gravity.BOTTOM);
        }
    }
}
