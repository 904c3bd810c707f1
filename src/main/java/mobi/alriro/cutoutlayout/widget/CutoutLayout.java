/*
 * A FrameLayout that stacks an image view under a CutoutView overlay and sizes both to the area
 * where the picture is shown, so the overlay lines up with it. Callers pass in the picture with
 * setEditBitmap, plus masks or shapes that are forwarded to the overlay. getResultBitmap asks the
 * overlay to cut the picture using the image view's current matrix and size, and keeps the
 * overlay's path for getPath. After inflation, a delayed task sizes the views and tells the
 * overlay which axis it is inset on. Most other methods only forward to the overlay.
 */
package mobi.alriro.cutoutlayout.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.view.CutoutView;

public class CutoutLayout extends FrameLayout {

    private CutoutView cutoutView;
    private ImageView editImage;
    private Bitmap editBitmap;
    private ProgressBar progressBar;
    private View progressBackground;
    private Path path;

    public CutoutLayout(Context context) {
        this(context, null);
    }

    public CutoutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_cutout, this, true);
        editImage = (ImageView) findViewById(R.id.img_edit);
        cutoutView = (CutoutView) findViewById(R.id.cutout_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBackground = findViewById(R.id.bg_progressbar);
        // Sizes are read 300 ms later because in the constructor no layout pass has run yet, so
        // getWidth and getHeight would still be zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayoutParams();
                // If the fitted picture fills the full height, the spare space is left and right,
                // so the anchor gets half the spare width. For example, a width of 1080 and a
                // layoutWidth of 720 give 180. Otherwise the offset is vertical.
                if(getHeight()==layoutHeight)
                cutoutView.setAnchor(true,(getWidth()-layoutWidth)/2.0F,0.0F);
                else
                    cutoutView.setAnchor(false,0.0F,(getHeight()-layoutHeight)/2.0F);
            }
        },300);
    }

    public void setLocationParam(Activity activity) {
        cutoutView.setActivityAndLocation(activity, getLocation());
    }

    public void setEditBitmap(Bitmap bitmap) {
        // The old bitmap is recycled only when it is a different object that is not already
        // recycled, so passing the same bitmap again keeps it alive. Callers must not use a
        // replaced bitmap afterwards.
        if (editBitmap != null && editBitmap != bitmap && !editBitmap.isRecycled()) {
            editBitmap.recycle();
            editBitmap = null;
        }
        editBitmap = bitmap;
        editImage.setImageBitmap(editBitmap);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        cutoutView.setMaskBitmap(bitmap);
    }

    public void setCutoutBitmap(Bitmap bitmap, int key) {
        cutoutView.setMaskBitmapWithShape(bitmap, key);
    }

    public void setDraw(boolean isDraw) {
        cutoutView.setDraw(isDraw);
    }

    public Bitmap getResultBitmap() {
        Bitmap result;
        if (editBitmap != null) {
            result = cutoutView.cutout(editBitmap, editImage.getImageMatrix(), editImage.getWidth(), editImage.getHeight());
            path=cutoutView.getPath();
        } else {
            // With no edit bitmap, a blank 20 by 20 ARGB bitmap is returned instead of null, and
            // path keeps its earlier value.
            result = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        }
        return result;
    }

    /**
     * Null until getResultBitmap has cut a set edit bitmap.
     */
    public Path getPath() {
        return path;
    }

    /**
     * These start as the layout's own size and become the scaled drawable size once a drawable is
     * shown.
     */
    public int layoutWidth, layoutHeight;

    private void updateLayoutParams() {
        layoutWidth = getWidth();
        layoutHeight = getHeight();

        if (editImage != null && editImage.getDrawable() != null) {
            int bitmapWidth = editImage.getDrawable().getBounds().width();
            int bitmapHeight = editImage.getDrawable().getBounds().height();
            Matrix matrix = editImage.getImageMatrix();
            // getValues fills nine entries, so ten is enough. A 2000 px wide bitmap at MSCALE_X
            // 0.36 gives a layoutWidth of 720.
            float[] values = new float[10];
            matrix.getValues(values);
            float scalaX = values[Matrix.MSCALE_X];
            float scalaY = values[Matrix.MSCALE_Y];

            layoutWidth = (int) (bitmapWidth * scalaX);
            layoutHeight = (int) (bitmapHeight * scalaY);
        }

        // One centered params object is shared by both views, so the overlay covers exactly the
        // shown picture.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.gravity = Gravity.CENTER;
        cutoutView.setLayoutParams(layoutParams);
        editImage.setLayoutParams(layoutParams);
    }

    /**
     * These are window coordinates of the overlay's top-left corner, which setLocationParam passes
     * back to the overlay.
     */
    public int[] getLocation() {
        int[] screenPoint = new int[2];
        cutoutView.getLocationInWindow(screenPoint);
        return screenPoint;
    }

    public void setOnPointerMoveListener(CutoutView.OnPointerMoveListener onPointerMoveListener) {
        if (cutoutView != null) {
            cutoutView.setOnPointerMoveListener(onPointerMoveListener);
        }
    }
    /**
     * Also true when there is no overlay.
     */
    public boolean isCutoutEmpty(){
        if(cutoutView!=null){
            return !cutoutView.hasContent();
        }
        return true;
    }
}
