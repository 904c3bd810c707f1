// Stand-in for ImageViewTouch 1.x's easing interface (it.sephiroth.android.library.easing.Easing),
// which imagezoom 2.3.0 no longer has; only the ease-out that TimeSeekBar and the ShadowSeekBars call.
package it.sephiroth.android.library.easing;

public interface Easing {

    /** Ease-out: value at time t of a change c from b over duration d. */
    double easeOut(double t, double b, double c, double d);
}
