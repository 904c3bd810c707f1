/*
 * Blurs a bitmap with RenderScript's blur intrinsic. It creates a RenderScript context for each
 * call, runs the script from an input allocation into an output allocation, copies the output into
 * a new bitmap, and destroys every native object before returning. The source bitmap is left
 * unchanged.
 */
package mobi.alriro.lib.filter.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through RenderScript's blur intrinsic (radius 0 < r <= 25), into a new bitmap.
 */
public class RenderScriptBlur {

    public static Bitmap renderScriptBlur(Context context, Bitmap src, float radius) {
        // The output has the source's size and is always ARGB_8888.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, src);
        Allocation output = Allocation.createFromBitmap(rs, result);
        // U8_4 is four bytes per pixel, the same layout as ARGB_8888.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        // The blur writes into the allocation, so this copy is what puts the pixels into result.
        output.copyTo(result);
        // Releases the native script, allocations and context. None of them are reused across
        // calls.
        blur.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();
        return result;
    }
}
