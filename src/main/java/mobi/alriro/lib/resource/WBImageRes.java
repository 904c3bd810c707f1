/*
 * Adds a second, full-size image to a resource, with its own file name and location type, plus a
 * fit type for callers. getLocalImageBitmap decodes it the way WBRes decodes the icon, for the
 * ASSERT and CACHE types only.
 */
package mobi.alriro.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * A resource that has a full-size image beside its icon.
 */
public class WBImageRes extends WBRes {

    public enum FitType {
        TITLE, SCALE
    }

    protected String imageFileName;
    protected LocationType imageType;
    protected FitType fitType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public FitType getFitType() {
        return fitType;
    }

    public Bitmap getLocalImageBitmap() {
        // ASSERT reads through the context's Resources, so setContext must come first; otherwise
        // getResources passes null to loadAssetBitmap.
        if (imageType == LocationType.ASSERT) {
            return BitmapUtils.loadAssetBitmap(getResources(), imageFileName);
        } else if (imageType == LocationType.CACHE && imageFileName != null) {
            // decodeFile returns a new bitmap on each call, or null when the file is missing or
            // cannot be decoded.
            return BitmapFactory.decodeFile(imageFileName);
        }
        return null;
    }
}
