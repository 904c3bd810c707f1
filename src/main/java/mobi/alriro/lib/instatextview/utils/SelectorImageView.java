/*
 * Shows one of two asset bitmaps and swaps between them as the view's state changes. Callers set
 * the paths, then call loadImage, which decodes them (one shared bitmap when both paths are equal)
 * and picks which to show. Every drawable-state change, such as press or selection, picks again.
 * releaseImage detaches and recycles both bitmaps, and loadImage runs it first so a reload never
 * holds the old pair.
 */
package mobi.alriro.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * An image button with two asset images: the pressed one shows while selected, or while pressed when the
 * touch flag is on.
 */
public class SelectorImageView extends ImageView {

    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;
    /**
     * The bitmap last handed to setImageBitmap, compared by reference so the image is only reset
     * when the choice actually changes.
     */
    private Bitmap shownImage;
    private boolean touchFlag = true;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    public void setTouchFlag(boolean touchFlag) {
        this.touchFlag = touchFlag;
    }

    public void loadImage() {
        releaseImage();
        if (imgPath != null) {
            image = BitmapUtils.loadAssetBitmap(getResources(), imgPath);
        }
        if (imgPressedPath != null) {
            // With equal paths the same Bitmap object serves both states; releaseImage checks
            // isRecycled before each recycle, so that shared bitmap is recycled only once.
            pressedImage = imgPressedPath.equals(imgPath) ? image
                    : BitmapUtils.loadAssetBitmap(getResources(), imgPressedPath);
        }
        updateImage();
    }

    public void releaseImage() {
        // Detach first so the view is never left drawing a bitmap that is recycled below.
        setImageBitmap(null);
        shownImage = null;
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        if (pressedImage != null && !pressedImage.isRecycled()) {
            pressedImage.recycle();
        }
        image = null;
        pressedImage = null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateImage();
    }

    private void updateImage() {
        // With neither bitmap loaded (before loadImage or after releaseImage) the current image is
        // left as it is.
        if (image == null && pressedImage == null) {
            return;
        }
        // Selection alone is enough: selected with touchFlag false still shows pressedImage, while
        // pressed but not selected with touchFlag false shows image.
        Bitmap shown = isSelected() || (touchFlag && isPressed()) ? pressedImage : image;
        if (shown != shownImage) {
            shownImage = shown;
            setImageBitmap(shown);
        }
    }
}
