// Stand-in for ImageViewTouch 1.x's obfuscated cubic easing (it.sephiroth.android.library.easing.Cubic),
// which imagezoom 2.3.0 no longer has.
package it.sephiroth.android.library.imagezoom.a;

public class a_2 implements b_2 {

    /** Cubic ease-out: c * ((t / d - 1)^3 + 1) + b. */
    @Override
    public double a(double t, double b, double c, double d) {
        t = t / d - 1;
        return c * (t * t * t + 1) + b;
    }
}
