/*
 * Holds a single static Typeface slot, which stays null until assigned.
 */
package mobi.alriro.animtext;

import android.graphics.Typeface;

public class UITextFont {
    public static Typeface UIFont;
}
