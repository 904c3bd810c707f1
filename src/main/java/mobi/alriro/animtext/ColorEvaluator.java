/*
 * Interpolates between two hex colour strings for Android property animators.
 */
package mobi.alriro.animtext;

import android.animation.TypeEvaluator;

/** Blends two "#RRGGBB" colours channel by channel. */
public class ColorEvaluator implements TypeEvaluator<String> {

    @Override
    public String evaluate(float fraction, String startValue, String endValue) {
        // substring(1) drops the leading '#'. Any bits above the low 24 are ignored, and the
        // result always has six hex digits.
        int start = Integer.parseInt(startValue.substring(1), 16);
        int end = Integer.parseInt(endValue.substring(1), 16);
        int color = 0;
        // Takes red, green, then blue. From #000000 to #FF0000 at 0.5, red is round(127.5) = 128,
        // giving #800000.
        for (int shift = 16; shift >= 0; shift -= 8) {
            int a = (start >> shift) & 0xff;
            int b = (end >> shift) & 0xff;
            color |= Math.round(a + (b - a) * fraction) << shift;
        }
        return String.format("#%06X", color);
    }
}
