/*
 * Paints a horizontal linear gradient background from two or three optional colors, both as a
 * small preview bitmap and directly onto a target canvas. It also saves and restores those colors
 * through a memento. Each drawing method rebuilds the shader from the current colors on every call
 * and puts it into the shared paint, so a setter change shows on the next draw.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.alriro.ffplayerlib.mementos.BgShaderColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgShaderColorImageRes extends BackgroundRes {
    /**
     * The colors are nullable. Start and end must both be set for any gradient to be built, and
     * center is used only when both are set; with three colors the stops are spaced evenly.
     */
    private Integer startColor = null;
    private Integer centerColor = null;
    private Integer endColor = null;

 /**
  * Shared by both drawing methods. When neither color branch matches, mShader keeps its earlier
  * value, which is null until a gradient has been built once.
  */
 private Paint paint = new Paint();
    private Shader mShader;

    @Override
    public Bitmap getLocalImageBitmap() {
        if (startColor != null && centerColor != null && endColor != null) {
            // The gradient runs along x from 0 to 20 at a fixed y, so the colors change only
            // across the width of the 20 by 20 preview.
            mShader = new LinearGradient(0, 15,
                    20, 15,
                    new int[]{startColor, centerColor, endColor},
                    null,
                    Shader.TileMode.REPEAT);
        } else if (startColor != null && endColor != null) {
            mShader = new LinearGradient(0, 15,
                    20, 15,
                    new int[]{startColor, endColor},
                    null,
                    Shader.TileMode.REPEAT);
        }
        paint.setShader(mShader);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(paint);
        return bitmap;
    }

    public void drawInCanvas(Canvas canvas) {
        // The gradient spans the longer side. For a 1080 by 1920 canvas it runs 1920 px wide, so
        // the canvas shows roughly its first 56 percent, and REPEAT tiles it past that length.
        int max = Math.max(canvas.getWidth(), canvas.getHeight());
        if (startColor != null && centerColor != null && endColor != null) {
            mShader = new LinearGradient(0, max * 0.75f,
                    max, max * 0.75f,
                    new int[]{startColor, centerColor, endColor},
                    null,
                    Shader.TileMode.REPEAT);
        } else if (startColor != null && endColor != null) {
            mShader = new LinearGradient(0, max * 0.75f,
                    max, max * 0.75f,
                    new int[]{startColor, endColor},
                    null,
                    Shader.TileMode.REPEAT);
        }
        paint.setShader(mShader);
        canvas.drawPaint(paint);
    }

    public void setStartColor(Integer startColor) {
        this.startColor = startColor;
    }

    public void setCenterColor(Integer centerColor) {
        this.centerColor = centerColor;
    }

    public void setEndColor(Integer endColor) {
        this.endColor = endColor;
    }

    @Override
    public ObjectMemento createMemento() {
        BgShaderColorBackgroundMemento memento = new BgShaderColorBackgroundMemento();
        memento.setStartColor(startColor);
        memento.setCenterColor(centerColor);
        memento.setEndColor(endColor);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of any other type are ignored and leave the colors unchanged; null colors in a
        // matching memento are copied as null.
        if (memento instanceof BgShaderColorBackgroundMemento) {
            BgShaderColorBackgroundMemento backgroundMemento = (BgShaderColorBackgroundMemento) memento;
            setStartColor(backgroundMemento.getStartColor());
            setCenterColor(backgroundMemento.getCenterColor());
            setEndColor(backgroundMemento.getEndColor());
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
