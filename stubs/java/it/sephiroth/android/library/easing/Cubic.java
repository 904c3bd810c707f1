// Stand-in for ImageViewTouch 1.x's cubic easing (it.sephiroth.android.library.easing.Cubic),
// which imagezoom 2.3.0 no longer has.
package it.sephiroth.android.library.easing;

public class Cubic implements Easing {

    /** Cubic ease-out: c * ((t / d - 1)^3 + 1) + b. */
    @Override
    public double easeOut(double t, double b, double c, double d) {
        t = t / d - 1;
        return c * (t * t * t + 1) + b;
    }
}
