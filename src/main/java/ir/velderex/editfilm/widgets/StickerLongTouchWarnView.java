/*
 * Inflates a layout holding one image and fills it with a bitmap from the asset
 * home/long_touch.webp. The bitmap is loaded with down-sampling on devices the application flags
 * as low or medium.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class StickerLongTouchWarnView extends FrameLayout {
    private ImageView image;

    public StickerLongTouchWarnView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sticker_long_touch_warn, this, true);
        image = (ImageView) findViewById(R.id.image);
        Bitmap bitmap;
        // Low devices load with sample factor 4 and medium devices with 2; all others load the
        // full image.
        if (RightVideoApplication.isLowPhone) {
            bitmap = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/long_touch.webp", 4);
        } else if (RightVideoApplication.isMediumPhone) {
            bitmap = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/long_touch.webp", 2);
        } else {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/long_touch.webp");
        }
        image.setImageBitmap(bitmap);
    }

    /**
     * Frees the bitmap through BitmapUtils.recycleImageView; the owner calls this once the view is
     * no longer needed.
     */
    public void release() {
        BitmapUtils.recycleImageView(image);
    }
}
