/*
 * Builds, once per process, the sticker panel's tab list: the Giphy and DIY items with icons from
 * the assets, then one StickerGroupRes per entry of GROUPS, in array order. The groups only record
 * their type here; each group's sticker manager is built the first time it is asked for. Lookup is
 * by position only, since getRes(String) returns null.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;

import ir.velderex.editfilm.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The tabs of the sticker panel: 0 = Giphy, 1 = DIY, then one StickerGroupRes per sticker type.
 */
public class StickerMenuManager implements WBManager {

    private static StickerMenuManager menuManager;

    /**
     * There are 23 types, so the menu has 25 tabs; tab i for i >= 2 is GROUPS[i - 2], e.g. tab 2
     * is EMOJI. Reordering this array reorders the tabs.
     */
    private static final StickerTypeEnum[] GROUPS = {
            StickerTypeEnum.EMOJI, StickerTypeEnum.GIFEMOJI, StickerTypeEnum.GIFLIGHT, StickerTypeEnum.GIFTHUGLIFE,
            StickerTypeEnum.FIRE, StickerTypeEnum.GIFCMOJI, StickerTypeEnum.GIFLOVEDAY, StickerTypeEnum.LOVEDAY1,
            StickerTypeEnum.LOVEDAY2, StickerTypeEnum.PMOJI, StickerTypeEnum.QMOJI, StickerTypeEnum.RAINBOW,
            StickerTypeEnum.BIRTHDAY, StickerTypeEnum.TRAVEL, StickerTypeEnum.UNICORN, StickerTypeEnum.SUNGLASSES,
            StickerTypeEnum.MOTHERSDAY, StickerTypeEnum.MOTHERSDAY_1, StickerTypeEnum.MOTHERSDAY_2,
            StickerTypeEnum.CHILDHOOD, StickerTypeEnum.FLAG, StickerTypeEnum.FOOTBALL, StickerTypeEnum.SOCIAL_IOCN
    };

    private List<WBRes> resList;

    private StickerMenuManager(Context context) {
        resList = new ArrayList<>();
        resList.add(initMenuItem(context, "giphy", "sticker_menu/giphy.png"));
        resList.add(initMenuItem(context, "diy", "sticker_menu/diy.png"));
        for (StickerTypeEnum type : GROUPS) {
            StickerGroupRes group = new StickerGroupRes();
            group.setContext(context);
            // The enum constant's name, e.g. "EMOJI", becomes the tab name.
            group.setName(type.name());
            group.setStickerType(type);
            resList.add(group);
        }
    }

    public static StickerMenuManager getInstance(Context context) {
        // Built with the first caller's context, which every later call reuses.
        if (menuManager == null) {
            menuManager = new StickerMenuManager(context);
        }
        return menuManager;
    }

    private static WBRes initMenuItem(Context context, String name, String iconFileName) {
        WBRes item = new WBRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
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

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }
}
