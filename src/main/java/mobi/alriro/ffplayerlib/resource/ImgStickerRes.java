/*
 * Image sticker resource that records an add time. It loads its icon, full image and custom icon
 * bitmaps from raw resources, assets or a cached file, with lighter sampling under debugFlag.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;

/**
 * 类描述：   图片类贴纸
 */

public class ImgStickerRes extends VideoStickerRes {
    private long addTime;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public Bitmap getIconBitmap() {
        int sampleSize;
        // The icon is always read from assets by the image file name, sampled at 4 under debugFlag
        // and at 2 otherwise.
        if(SharedState.debugFlag) {
            sampleSize = 4;
        }else {
            sampleSize = 2;
        }
        return BitmapUtils.loadAssetBitmapSampled(getResources(), getImageFileName(), sampleSize);
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // A null imageType yields null, and raw resources load by iconID. The cache branch tests
        // iconType and decodes the file at the icon file name; any other case goes to the base
        // class.
        if (imageType == null) return null;
        if (imageType == WBRes.LocationType.RES) {
            return BitmapUtils.loadRawBitmap(getResources(), iconID);
        } else if (imageType == WBRes.LocationType.ASSERT) {
            if(SharedState.debugFlag) {
                return BitmapUtils.loadAssetBitmapSampled(getResources(), imageFileName, 2);
            }else {
                return BitmapUtils.loadAssetBitmap(getResources(), imageFileName);
            }
        } else if (iconType == WBRes.LocationType.CACHE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds is set and then cleared before decoding, so a full bitmap is
            // decoded. The decoder rounds an inSampleSize of 3 down to a power of two, giving half
            // the width and height.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 3;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(getIconFileName(), options);
        }
        return super.getLocalImageBitmap();
    }

    @Override
    public Bitmap getDiyIconBitmap() {
        Bitmap bitmap = null;
        // Only a cache-located image yields a bitmap; any other location type returns null.
        if (imageType == WBRes.LocationType.CACHE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 3;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(getIconFileName(), options);
        }
        return bitmap;
    }
}
