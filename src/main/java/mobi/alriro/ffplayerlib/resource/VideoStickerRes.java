/*
 * Sticker image resource with a group name and display width. It loads its icon from app resources
 * or assets, and uses a separate loader for icons cached as files.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

public class VideoStickerRes extends WBImageRes {

    private String groupName;
    private int showWidth;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    @Override
    public Bitmap getIconBitmap() {
        // An icon needs either a file name or an id other than -1.
        if (iconFileName == null && iconID == -1) {
            return null;
        }

        if (iconType == WBRes.LocationType.RES) {
            return BitmapUtils.loadRawBitmap(getResources(), iconID);
        } else if (iconType == WBRes.LocationType.ASSERT) {
            // Sampling argument is 4 when SharedState.debugFlag is set, 2 otherwise.
            int btSize = SharedState.debugFlag ? 4 : 2;
            return BitmapUtils.loadAssetBitmapSampled(getResources(), iconFileName, btSize);
        }

        // Other location types, including CACHE, yield null here; getDiyIconBitmap covers CACHE.
        return null;
    }

    /**
     * Only for CACHE icons: decodes the file at the icon path with inSampleSize 3. Returns null
     * for other types or when decoding fails.
     */
    public Bitmap getDiyIconBitmap() {
        Bitmap bitmap = null;

        if (iconType == WBRes.LocationType.CACHE) {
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
