package mobi.alriro.lib.collage.core;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A straight edge of a collage cell through a start and an end point: the line a*x + b*y + c = 0,
 * its slope dy/dx and its angle to the x axis in degrees.
 */
public class ControlLine implements Cloneable {

    public float a;
    public float b;
    public float c;
    public float slope;
    public float angle;

    private String name;
    private boolean movable;
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    private List<PointF> intersectionPoints = new ArrayList<>();

    public ControlLine(String name, float startX, float startY, float endX, float endY, boolean movable) {
        this.name = name;
        this.movable = movable;
        setPoints(startX, startY, endX, endY);
    }

    public void setPoints(float startX, float startY, float endX, float endY) {
        startPoint.set(startX, startY);
        endPoint.set(endX, endY);
        float dx = endX - startX;
        float dy = endY - startY;
        a = dy;
        b = -dx;
        c = dx * startY - dy * startX;
        slope = dx == 0 ? Float.MAX_VALUE : dy / dx;
        angle = (float) Math.toDegrees(Math.atan(slope));
    }

    /** Moves the line, parallel to itself, so that its middle is at point. */
    public void translateTo(PointF point) {
        if (point == null) {
            return;
        }
        float dx = point.x - (startPoint.x + endPoint.x) / 2;
        float dy = point.y - (startPoint.y + endPoint.y) / 2;
        setPoints(startPoint.x + dx, startPoint.y + dy, endPoint.x + dx, endPoint.y + dy);
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public String getName() {
        return name;
    }

    public boolean isMovable() {
        return movable;
    }

    public void addIntersectionPoint(PointF point) {
        intersectionPoints.add(point);
    }

    public ControlLine copy() throws CloneNotSupportedException {
        ControlLine line = (ControlLine) clone();
        line.startPoint = new PointF(startPoint.x, startPoint.y);
        line.endPoint = new PointF(endPoint.x, endPoint.y);
        line.intersectionPoints = new ArrayList<>(intersectionPoints);
        return line;
    }
}
