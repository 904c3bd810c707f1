/*
 * Tracks the angle of the line from the first pointer to the second while two or more fingers are
 * down, and reports changes to a listener. A rotation starts when the second finger lands, if
 * onRotateBegin returns true. Each move then updates currAngle. It ends when a finger leaves so
 * that one remains, or on the final up or cancel, and each start is paired with one onRotateEnd.
 */
package mobi.alriro.lib.sticker.util;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects the turn of two fingers. getRotationDegreesDelta() is the turn since the last onRotate that
 * returned true, in degrees, positive when the fingers turn anticlockwise on the screen.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    /**
     * Accepts every start and never consumes a step, so the reported delta keeps growing from the
     * starting angle.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private double prevAngle;
    private double currAngle;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a rotation; a third finger landing does not
                // restart it. end() first closes any rotation still running.
                if (event.getPointerCount() == 2) {
                    end();
                    // Both angles start equal, so the first delta is 0.
                    prevAngle = currAngle = fingerAngle(event);
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only pointers 0 and 1 are measured, even when more fingers are down.
                if (inProgress && event.getPointerCount() >= 2) {
                    currAngle = fingerAngle(event);
                    if (listener.onRotate(this)) {
                        prevAngle = currAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the finger leaving, so 2 means one finger remains.
                if (event.getPointerCount() == 2) {
                    end();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
        }
        return true;
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            listener.onRotateEnd(this);
        }
    }

    private static double fingerAngle(MotionEvent event) {
        // Radians in (-PI, PI]; screen y points down, so the angle grows as the line turns
        // clockwise.
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    public float getRotationDegreesDelta() {
        // Wrapped into (-180, 180]: from 170 to -170 degrees gives 340, wrapped to -20, a
        // 20-degree clockwise turn.
        double degrees = Math.toDegrees(prevAngle - currAngle);
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees <= -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
