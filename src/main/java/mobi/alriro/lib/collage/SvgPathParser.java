package mobi.alriro.lib.collage;

import android.graphics.Path;

/**
 * Turns the "d" attribute of an SVG path element into a Path (all commands, absolute and relative;
 * arcs become cubic curves). Throws IllegalArgumentException on a malformed string.
 */
public class SvgPathParser {

    private String s;
    private int pos;

    public Path parsePath(String d) {
        s = d;
        pos = 0;
        Path path = new Path();
        float x = 0, y = 0;          // current point
        float startX = 0, startY = 0; // start of the sub-path
        float ctrlX = 0, ctrlY = 0;   // last control point, for S/s and T/t
        char cmd = 0;
        char prev = 0;
        skipSeparators();
        while (pos < s.length()) {
            char ch = s.charAt(pos);
            if (Character.isLetter(ch)) {
                cmd = ch;
                pos++;
            } else if (cmd == 0 || cmd == 'Z' || cmd == 'z') {
                throw new IllegalArgumentException("Unexpected '" + ch + "' at " + pos + " in path: " + d);
            } else if (cmd == 'M') {
                cmd = 'L'; // further pairs after a move are lines
            } else if (cmd == 'm') {
                cmd = 'l';
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            switch (cmd) {
                case 'M':
                case 'm':
                    x = ox + number();
                    y = oy + number();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                case 'l':
                    x = ox + number();
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'H':
                case 'h':
                    x = ox + number();
                    path.lineTo(x, y);
                    break;
                case 'V':
                case 'v':
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'C':
                case 'c':
                case 'S':
                case 's': {
                    boolean curve = cmd == 'C' || cmd == 'c', smooth = "CcSs".indexOf(prev) >= 0;
                    float x1 = curve ? ox + number() : smooth ? 2 * x - ctrlX : x;
                    float y1 = curve ? oy + number() : smooth ? 2 * y - ctrlY : y;
                    ctrlX = ox + number();
                    ctrlY = oy + number();
                    x = ox + number();
                    y = oy + number();
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'Q':
                case 'q':
                case 'T':
                case 't': {
                    boolean quad = cmd == 'Q' || cmd == 'q', smooth = "QqTt".indexOf(prev) >= 0;
                    ctrlX = quad ? ox + number() : smooth ? 2 * x - ctrlX : x;
                    ctrlY = quad ? oy + number() : smooth ? 2 * y - ctrlY : y;
                    x = ox + number();
                    y = oy + number();
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                }
                case 'A':
                case 'a': {
                    float rx = number(), ry = number(), rotation = number();
                    boolean largeArc = flag(), sweep = flag();
                    float ex = ox + number(), ey = oy + number();
                    arcTo(path, x, y, ex, ey, rx, ry, rotation, largeArc, sweep);
                    x = ex;
                    y = ey;
                    break;
                }
                case 'Z':
                case 'z':
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown command '" + cmd + "' in path: " + d);
            }
            prev = cmd;
            skipSeparators();
        }
        return path;
    }

    private void skipSeparators() {
        while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
            pos++;
        }
    }

    private float number() {
        skipSeparators();
        int start = pos;
        if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
            pos++;
        }
        boolean dot = false;
        int digits = 0;
        while (pos < s.length()) {
            char ch = s.charAt(pos);
            if (Character.isDigit(ch)) {
                digits++;
            } else if (ch == '.' && !dot) {
                dot = true;
            } else {
                break;
            }
            pos++;
        }
        if (digits == 0) {
            throw new IllegalArgumentException("Number expected at " + start + " in path: " + s);
        }
        if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
            int mark = pos++;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                pos++;
            }
            if (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                    pos++;
                }
            } else {
                pos = mark;
            }
        }
        float value = Float.parseFloat(s.substring(start, pos));
        skipSeparators();
        return value;
    }

    /** An arc flag: a single 0 or 1, which needs no separator after it. */
    private boolean flag() {
        skipSeparators();
        if (pos < s.length() && (s.charAt(pos) == '0' || s.charAt(pos) == '1')) {
            boolean value = s.charAt(pos++) == '1';
            skipSeparators();
            return value;
        }
        throw new IllegalArgumentException("Arc flag expected at " + pos + " in path: " + s);
    }

    /** The elliptical arc of the SVG spec (appendix F.6), as cubic curves of at most 90 degrees each. */
    private static void arcTo(Path path, float x0, float y0, float x, float y, float rx, float ry,
                              float rotation, boolean largeArc, boolean sweep) {
        if (x0 == x && y0 == y) {
            return;
        }
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0) {
            path.lineTo(x, y);
            return;
        }
        double phi = Math.toRadians(rotation);
        double cos = Math.cos(phi), sin = Math.sin(phi);
        double dx2 = (x0 - x) / 2.0, dy2 = (y0 - y) / 2.0;
        double x1 = cos * dx2 + sin * dy2;
        double y1 = -sin * dx2 + cos * dy2;
        double lambda = (x1 * x1) / (rx * rx) + (y1 * y1) / (ry * ry);
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
        double den = rx * rx * y1 * y1 + ry * ry * x1 * x1;
        double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
        double cx1 = coef * rx * y1 / ry;
        double cy1 = -coef * ry * x1 / rx;
        double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2.0;
        double cy = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;
        double theta = Math.atan2((y1 - cy1) / ry, (x1 - cx1) / rx);
        double end = Math.atan2((-y1 - cy1) / ry, (-x1 - cx1) / rx);
        double delta = end - theta;
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }
        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-7);
        double step = delta / segments;
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double t1 = theta + i * step;
            double t2 = t1 + step;
            double c1 = Math.cos(t1), s1 = Math.sin(t1), c2 = Math.cos(t2), s2 = Math.sin(t2);
            // the unit-circle points and tangents, scaled by the radii, turned by phi and moved to the centre
            double ax = c1 - k * s1, ay = s1 + k * c1;
            double bx = c2 + k * s2, by = s2 - k * c2;
            path.cubicTo(
                    (float) (cx + cos * rx * ax - sin * ry * ay), (float) (cy + sin * rx * ax + cos * ry * ay),
                    (float) (cx + cos * rx * bx - sin * ry * by), (float) (cy + sin * rx * bx + cos * ry * by),
                    (float) (cx + cos * rx * c2 - sin * ry * s2), (float) (cy + sin * rx * c2 + cos * ry * s2));
        }
    }
}
