/*
 * Tilts the whole text by 60° about the X axis with a Camera and shifts it along the camera's Y
 * axis by a value animated from 0 to 60dp over one second. The resulting matrix is applied to the
 * canvas before the characters draw.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class Camera3DAnimText extends AnimText {
    private Matrix matrix;
    private Camera camera;
    /**
     * Holds the last CharAnim built; onDraw reads its translateZ for the whole text, so all
     * characters move together.
     */
    private CharAnim charAnim;
    //Camera 3D 实现动画
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        this.charAnim = charAnim;
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim,"translateZ",0, DensityUtil.dp2px(SharedState.sharedContext, 60));
        valueAnimator.setDuration(1000);
        charAnim.addStartAnim(valueAnimator);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // matrix and camera are created here and used by onDraw, so this must run before the first
        // draw.
        matrix = new Matrix();
        camera = new Camera();
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }
    //在这里更改 matrix 动画
    @Override
    public void onDraw(Canvas canvas, long currentPostion) {

        matrix.reset();
        // save and restore keep the rotation and translation from adding up on the camera across
        // frames.
        camera.save();
        camera.rotateX(60);
        camera.translate(0,charAnim.getTranslateZ(),0);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre- and post-translations place the tilt's pivot at the horizontal centre of the
        // bottom edge of the text box.
        matrix.preTranslate(-getWidth()/2f,-getHeight());
        matrix.postTranslate(getWidth()/2f,getHeight());
        canvas.concat(matrix);

        super.onDraw(canvas, currentPostion);
    }
    //更改开始持续时间
    @Override
    public long getStartAnimDuration() {
        return 1000;
    }
    //返回是否剪切动画文本
    @Override
    protected boolean isClipAnimText() {
        return false;
    }
    //结束动画不做处理
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }
}
