/*
 * Holds where one font file lives and turns it into a Typeface; a null or empty file name gives
 * Typeface.DEFAULT.
 */
package mobi.alriro.lib.instatextview.resource;

import android.graphics.Typeface;

import mobi.alriro.lib.resource.WBRes;

/** One font of the text editor; an empty file name is the system default font. */
public class FontRes extends WBRes {

    private String fontFileName;
    private LocationType locationType;
    private int textAddHeight;

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public void setTextAddHeight(int textAddHeight) {
        this.textAddHeight = textAddHeight;
    }

    public Typeface getTypeface() {
        if (fontFileName == null || fontFileName.length() == 0) {
            return Typeface.DEFAULT;
        }
        // ASSERT reads the name as an asset path through the resource context, which
        // InstaTextView.getTfList sets before calling this; any other type reads it as a file
        // path.
        if (locationType == LocationType.ASSERT) {
            return Typeface.createFromAsset(getResources().getAssets(), fontFileName);
        }
        // Each call builds a new Typeface.
        return Typeface.createFromFile(fontFileName);
    }
}
