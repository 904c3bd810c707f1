package mobi.alriro.animtext.resources;

import mobi.alriro.lib.resource.WBRes;

/** A text, shadow or border colour: a plain colour, a glow (blur) with its icon, or none. */
public class TextColorRes extends WBRes {

    public enum ColorType {
        NONE, COLOR, BLUR
    }

    private int color;
    private ColorType colorType;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ColorType getColorType() {
        return colorType;
    }

    public void setColorType(ColorType colorType) {
        this.colorType = colorType;
    }
}
