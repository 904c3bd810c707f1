/*
 * Converts between dp and pixels with the display density, and sets a view's margins, optionally
 * given in dp.
 */
package ir.velderex.editfilm.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class GiphyUtils {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
  /**
   * Returns null for a null view. It reuses the view's margin params when they exist, and
   * otherwise copies its plain params into new margin params. The arguments come in l, r, t, b
   * order but are passed to setMargins as l, t, r, b.
   */
  public static ViewGroup.LayoutParams setViewMargin(View v, boolean autoAdaptForDp, int l, int r, int t, int b) {
        if (null == v) {
            return null;
        }

        ViewGroup.MarginLayoutParams slp;
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            slp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        else
            slp = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        if (autoAdaptForDp) {
            l = dip2px(v.getContext(), l);
            r = dip2px(v.getContext(), r);
            t = dip2px(v.getContext(), t);
            b = dip2px(v.getContext(), b);
        }
        slp.setMargins(l, t, r, b);
        v.setLayoutParams(slp);
        v.requestLayout();
        return slp;
    }


}
