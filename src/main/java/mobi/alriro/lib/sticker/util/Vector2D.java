package mobi.alriro.lib.sticker.util;

public class Vector2D {

    public float x;
    public float y;

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void subtract(Vector2D v) {
        x -= v.x;
        y -= v.y;
    }

    /** The signed angle in radians, in (-PI, PI], that turns v onto this vector. */
    public double angle(Vector2D v) {
        double radians = Math.atan2(y, x) - Math.atan2(v.y, v.x);
        if (radians > Math.PI) {
            radians -= 2 * Math.PI;
        } else if (radians <= -Math.PI) {
            radians += 2 * Math.PI;
        }
        return radians;
    }
}
