/*
 * Base of resource items: a name plus an icon whose location type tells getIconBitmap where to
 * read it. RES reads by iconID, ASSERT by asset path through the context's Resources, and CACHE by
 * file-system path. Any other type, or no type, gives null. setContext supplies the Resources, and
 * until it is called getResources returns null.
 */
package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * Base of every resource item (filter, sticker, background, font...): a name and an icon that is
 * found in the assets, the app resources or a cached file.
 */
public class WBRes {

    public enum LocationType {
        RES, ASSERT, CACHE, FILTERED, ONLINE
    }

    protected Context context;
    protected String name;
    protected String iconFileName;
    /**
     * -1 until assigned; only RES icons read it.
     */
    protected int iconID = -1;
    protected LocationType iconType;

    public WBRes() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        // Returns null instead of throwing when no context was set, so the null reaches the bitmap
        // loader.
        return context == null ? null : context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    public Bitmap getIconBitmap() {
        // Each call decodes again; nothing here caches the icon.
        if (iconType == LocationType.RES) {
            return BitmapUtils.loadRawBitmap(getResources(), iconID);
        } else if (iconType == LocationType.ASSERT) {
            return BitmapUtils.loadAssetBitmap(getResources(), iconFileName);
        } else if (iconType == LocationType.CACHE && iconFileName != null) {
            return BitmapFactory.decodeFile(iconFileName);
        }
        return null;
    }
}
