/*
 * Builds a fixed, ordered catalogue of background resources once per process and serves it through
 * WBManager by position or by name. The constructor's add order is the index order that
 * getRes(int) and indexOf rely on. The three initAssetItem overloads choose the subtype: two
 * arguments give a blur item, a colour gives a BgColorImageRes, and a BgResType gives a plain or
 * tiled image. The singleton keeps the Context from the first getInstance call for every item it
 * creates.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgImageManager implements WBManager {

    /**
     * This single shared instance lives for the process, together with the Context it captured.
     */
    private static BgImageManager bgImageManager;
    private List<WBRes> resList = new ArrayList<>();
    private Context context;
    /**
     * Context is stored first because each initAssetItem overload reads it; the blur item sits at
     * index 0 and the two colour items at 1 and 2.
     */
    private BgImageManager(Context context) {
        this.context = context;
        resList.add(initAssetItem("bg_blur",  "bg/icon/blur.jpg"));
        resList.add(initAssetItem("bg_1", "bg/icon/01.png", Color.WHITE));
        resList.add(initAssetItem("bg_2", "bg/icon/02.jpg", Color.BLACK));
        // For these three tiles the icon and the tiled image are the same asset file.
        resList.add(initAssetItem("bg_6", "bg/img_easter_bg_01.jpg", "bg/img_easter_bg_01.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_7", "bg/img_easter_bg_02.jpg", "bg/img_easter_bg_02.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_8", "bg/img_easter_bg_03.jpg", "bg/img_easter_bg_03.jpg", BgResType.TILE));

        resList.add(initAssetItem("bg_9", "bg/icon/03.jpg", "bg/img_bg_03.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_10", "bg/icon/04.jpg", "bg/img_bg_04.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_11", "bg/icon/05.jpg", "bg/img_bg_05.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_12", "bg/icon/06.jpg", "bg/img_bg_06.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_13", "bg/icon/07.jpg", "bg/img_bg_07.jpg", BgResType.TILE));

        resList.add(initAssetItem("bg_14", "bg/icon/08.jpg", "bg/img_bg_01.webp", BgResType.IMAGE));
        resList.add(initAssetItem("bg_15", "bg/icon/09.jpg", "bg/img_bg_02.jpg", BgResType.IMAGE));

    }

    public static BgImageManager getInstance(Context context) {
        // The Context passed on the first call is kept; later calls return the existing instance
        // and ignore their argument.
        if(bgImageManager == null) {
            bgImageManager = new BgImageManager(context);
        }
        return bgImageManager;
    }

    /**
     * Only IMAGE yields a plain BgImageRes; every other type, here TILE, becomes a BgTileImageRes.
     * Both icon and image are read from assets.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType bgType) {
        BgImageRes item;
        if(bgType==BgResType.IMAGE){
            item = new BgImageRes();
        }else {
            item = new BgTileImageRes();
        }
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setBgType(bgType);
        item.setImageFileName(imageFileName);
        item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * The blur item gets only a name and an asset icon; no image file or BgResType is set here.
     */
    protected BlurBackgroundRes initAssetItem(String name, String iconFileName) {
        BlurBackgroundRes item = new BlurBackgroundRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * No image file name is set, because BgColorImageRes paints its bitmap from the colour; the
     * icon file still supplies the thumbnail.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, int color) {
        BgColorImageRes item = new BgColorImageRes();
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIconFileName(iconFileName);
        item.setBgType(BgResType.COLOR);
        return item;
    }
    @Override
    public boolean isRes(String s) {
        // Always false, whatever key is given.
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    /**
     * Linear scan with an exact, case-sensitive match through compareTo; the first matching name
     * wins and null means no match.
     */
    @Override
    public WBRes getRes(String key) {
        for (int i = 0; i < resList.size(); i++) {
            WBRes itemRes = resList.get(i);
            if (itemRes.getName().compareTo(key) == 0) {
                return itemRes;
            }
        }
        return null;
    }

    /**
     * Returns the position from the constructor's order, or -1 when res is not in the list.
     */
    public int indexOf(BgImageRes res){
        return resList.indexOf(res);
    }
}
