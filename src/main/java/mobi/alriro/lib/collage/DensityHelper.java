/*
 * Converts dp to pixels with the system display density, through one instance that is created
 * lazily and shared.
 */
package mobi.alriro.lib.collage;

import android.content.res.Resources;

public class DensityHelper {

    private static DensityHelper instance;

    public static DensityHelper getInstance() {
        if (instance == null) {
            instance = new DensityHelper();
        }
        return instance;
    }

    public float dpToPx(float dp) {
        // Rounds to the nearest whole pixel before returning it as a float. Example: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
