/*
 * Describes a filter entry by a color, an integer type, a set of paths and a GPU filter type. It
 * loads its icon bitmap from raw resources or assets, depending on the icon location type.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/**
 * 类描述：   滤镜资源
 */

public class FilterRes extends WBRes {

    private int color;
    private int filterType;
    private String[] filterPaths;

    private GPUFilterType gpuFilterType;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String[] getFilterPaths() {
        return filterPaths;
    }

    public void setFilterPaths(String[] filterPaths) {
        this.filterPaths = filterPaths;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    @Override
    public Bitmap getIconBitmap() {
        // A missing icon file together with an iconID of -1 means there is no icon, so null is
        // returned before any load is tried.
        if (iconFileName == null && iconID == -1) {
            return null;
        }
        Bitmap bmp = null;
        if (iconType == LocationType.RES) {
            bmp = BitmapUtils.loadRawBitmap(getResources(), iconID);
        } else if (iconType == LocationType.ASSERT) {
            // With debugFlag set, the asset icon is loaded sampled with factor 2 instead of at
            // full size. Location types other than raw resource and asset fall through and return
            // null.
            if(SharedState.debugFlag) {
                bmp = BitmapUtils.loadAssetBitmapSampled(getResources(), iconFileName, 2);
            }else {
                bmp = BitmapUtils.loadAssetBitmap(getResources(), iconFileName);
            }
        }
        return bmp;
    }
}
