/*
 * A RelativeLayout that, when clipping is switched on, draws its background and children only
 * inside a circle set by setCenter and setClipRadius. Otherwise it draws normally.
 */
package mobi.alriro.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆型裁剪界面
 */

public class ZoomCircleLayout extends RelativeLayout {

    private Path clipPath;
    private float centerX,centerY;
    private float clipRadius;
    private boolean clipOutLines;

    public ZoomCircleLayout(Context context) {
        this(context, null);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState(){
        clipPath=new Path();
        clipOutLines=false;
        // Without this, a ViewGroup with nothing of its own to draw can skip draw() and go
        // straight to its children, bypassing the clip.
        setWillNotDraw(false);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
    }

    /**
     * Does not invalidate; a new center shows on the next redraw, such as one triggered by
     * setClipRadius.
     */
    public void setCenter(int centerX,int centerY){
        this.centerX=centerX;
        this.centerY=centerY;
    }

    public void setClipRadius(float clipRadius) {
        this.clipRadius = clipRadius;
        if(Looper.myLooper() == Looper.getMainLooper()){
            invalidate();
        }else{
            postInvalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if(!clipOutLines){
            super.draw(canvas);
            return;
        }
        // Saved so the circular clip is undone after drawing and does not carry over to later
        // drawing on this canvas.
        int count = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX,centerY,clipRadius, Path.Direction.CW);
        try{
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        }catch (Exception e){
            // If clipping throws, the error is printed and the layout still draws, unclipped.
            e.printStackTrace();
        }
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
