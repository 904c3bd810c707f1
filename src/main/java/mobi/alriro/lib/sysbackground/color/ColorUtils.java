/*
 * Formats packed color ints as lowercase hex strings and parses hex strings back into color ints.
 */
package mobi.alriro.lib.sysbackground.color;

import android.graphics.Color;

/**
 * 颜色工具类。
 */

public class ColorUtils {
    public static String toHexArgb(int argb) {
        String a = Integer.toHexString(Color.alpha(argb));
        String r = Integer.toHexString(Color.red(argb));
        String g = Integer.toHexString(Color.green(argb));
        String b = Integer.toHexString(Color.blue(argb));
        StringBuilder builder = new StringBuilder("#");
        // Each channel is padded to two digits, so 0xFF0A0B0C becomes "#ff0a0b0c" rather than
        // "#ffabc".
        builder.append(a.length() == 1 ? "0" + a : a);
        builder.append(r.length() == 1 ? "0" + r : r);
        builder.append(g.length() == 1 ? "0" + g : g);
        builder.append(b.length() == 1 ? "0" + b : b);
        return builder.toString();
    }

    /**
     * Same as toHexArgb but drops the alpha channel, e.g. 0x800A0B0C gives "#0a0b0c".
     */
    public static String toHexRgb(int rgb) {
        String r = Integer.toHexString(Color.red(rgb));
        String g = Integer.toHexString(Color.green(rgb));
        String b = Integer.toHexString(Color.blue(rgb));
        StringBuilder builder = new StringBuilder("#");
        builder.append(r.length() == 1 ? "0" + r : r);
        builder.append(g.length() == 1 ? "0" + g : g);
        builder.append(b.length() == 1 ? "0" + b : b);
        return builder.toString();
    }

    public static int parseHexColor(String hex) {
        // A missing leading # is added, so "ff0000" and "#ff0000" parse alike; Color.parseColor
        // throws IllegalArgumentException for text it cannot read.
        if(!hex.startsWith("#")){
            hex ="#"+hex;
        }
        return Color.parseColor(hex);
    }

}
