/*
 * Holds a fixed catalogue of fifteen GPU video filter entries, named "1" to "15" in list order.
 * Each entry pairs an asset icon with an accent colour and a GPUFilterType. A single instance is
 * built on first request and serves entries only by position: name lookup always gives null and
 * isRes always gives false. Icon file numbers do not follow entry names; entry "1" uses icon 08.
 * So callers should rely on the list position rather than the file names.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class FilterItemMananger implements WBManager {

    /**
     * This single shared instance keeps the Context from the first getInstance call in every
     * FilterRes it holds.
     */
    private static FilterItemMananger itemManager;

    /**
     * Insertion order is the index order returned by getRes(int).
     */
    private List<WBRes> resList = new ArrayList<WBRes>();

    private FilterItemMananger(Context context) {
        // parseColor reads a six-digit hex string as an opaque colour, so "#ff6b7d" becomes
        // 0xFFFF6B7D; most entries share this accent.
        resList.add(initAssetsItem(context, "1", "filter/icon/img_effect_icon_08.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_RGB));
        resList.add(initAssetsItem(context, "2", "filter/icon/img_effect_icon_09.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_BAD_TV));
        resList.add(initAssetsItem(context, "3", "filter/icon/img_effect_icon_10.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_RAINBOW));
        resList.add(initAssetsItem(context, "4", "filter/icon/img_effect_icon_11.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_GLITCHER));
        resList.add(initAssetsItem(context, "5", "filter/icon/img_effect_icon_12.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_SHADER));
        resList.add(initAssetsItem(context, "6", "filter/icon/img_effect_icon_05.webp", Color.parseColor("#ff90bc"), GPUFilterType.VIDEO_BIG1));
        resList.add(initAssetsItem(context, "7", "filter/icon/img_effect_icon_14.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_SCANLINES));
        resList.add(initAssetsItem(context, "8", "filter/icon/img_effect_icon_15.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_WOBBLE));
        resList.add(initAssetsItem(context, "9", "filter/icon/img_effect_icon_16.webp", Color.parseColor("#ff6b7d"), GPUFilterType.VIDEO_DUOTONE));

        // The entries from "10" onward each get their own accent colour instead of the shared
        // pink.
        resList.add(initAssetsItem(context, "10", "filter/icon/img_effect_icon_01.webp", Color.parseColor("#de866c"), GPUFilterType.RIGHT_MIRROR));

        resList.add(initAssetsItem(context, "11", "filter/icon/img_effect_icon_02.webp", Color.parseColor("#ff9bcb"), GPUFilterType.FOUR_GRID));
        resList.add(initAssetsItem(context, "12", "filter/icon/img_effect_icon_03.webp", Color.parseColor("#e4a5c7"), GPUFilterType.VIDEO_BIG2));
        resList.add(initAssetsItem(context, "13", "filter/icon/img_effect_icon_04.webp", Color.parseColor("#d6a388"), GPUFilterType.VIDEO_INVERT));
        resList.add(initAssetsItem(context, "14", "filter/icon/img_effect_icon_06.webp", Color.parseColor("#999999"), GPUFilterType.VIDEO_GRAY));
        resList.add(initAssetsItem(context, "15", "filter/icon/img_effect_icon_07.webp", Color.parseColor("#ff6b7d"), GPUFilterType.SPOTLIGHT));
    }

    /**
     * The Context passed on the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static FilterItemMananger getInstance(Context context) {
        if(itemManager == null) {
            itemManager = new FilterItemMananger(context);
        }
        return itemManager;
    }

    /**
     * Only the icon location and file are set. No image file is given, because the effect is named
     * by the GPUFilterType.
     */
    private FilterRes initAssetsItem(Context context, String name, String iconFileName, int color,
                                     GPUFilterType gpuFilterType) {
        FilterRes item = new FilterRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(iconFileName);
        item.setColor(color);
        item.setGpuFilterType(gpuFilterType);
        return item;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * Positions run from 0 to 14; any index outside that range makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    /**
     * Always null, so an entry can only be reached by its position.
     */
    @Override
    public WBRes getRes(String s) {
        return null;
    }
}
