/*
 * Draws a circular arc whose sweep shows save progress and spins the whole arc while running.
 * start launches a background thread that, every 20ms, posts a 2-degree rotation step through a
 * Handler, and each step redraws the view; stop ends the loop at its next check. setProgress only
 * stores the value, which shows on the next redraw.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class SaveProgressWidget extends View {
    private Paint paint;
    private int progress;
    private int strokeWidth;
    private float canvasAngle;
    private boolean isRun;
    /**
     * Created on the constructing thread, so the posted steps run on that thread's looper,
     * normally the UI thread.
     */
    private Handler handler=new Handler();
    public SaveProgressWidget(Context context) {
        super(context);
        iniView();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {

        paint=new Paint();
        strokeWidth=DensityUtil.dp2px(getContext(),3);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#FF00CA"));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(canvasAngle,getWidth()/2,getHeight()/2);
        // progress is on a 0 to 1000 scale: 250 gives a sweep of 90 degrees.
        int sweepAngle= Math.round(progress/1000f*360f);
        // Inset by the stroke width so the stroke, centred on the oval edge, is not clipped.
        RectF rect=new RectF(strokeWidth,strokeWidth,getWidth()-strokeWidth,getHeight()-strokeWidth);
        canvas.drawArc(rect,0,sweepAngle,false,paint);
    }

    public void start(){
        isRun=true;
        new Thread(){
            @Override
            public void run() {
                while (isRun){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 2 degrees per 20ms tick is roughly 100 degrees a second; the angle
                            // resets to 0 once it passes 360.
                            canvasAngle+=2;
                            if (canvasAngle>360){
                                canvasAngle=0;
                            }
                            invalidate();
                        }
                    });
                }
            }
        }.start();
    }
    public void stop(){
        isRun=false;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
