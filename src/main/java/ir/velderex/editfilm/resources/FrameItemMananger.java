/*
 * Holds a fixed catalogue of twenty-three frame effects of two kinds, built once and served by
 * position. Seventeen are GifFrameRes items that carry an asset path. Six are TouchAnimRes items
 * that carry a frame-part class. The initAssetsItem overload is picked by the third argument: a
 * String path gives a GifFrameRes and a Class gives a TouchAnimRes. Names run from "1" to "24" but
 * skip "15", so from entry "16" onward a name is one more than its position plus one. Name lookup
 * always gives null.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class FrameItemMananger implements WBManager {

    /**
     * This single shared instance keeps the Context from the first getInstance call.
     */
    private static FrameItemMananger itemManager;

    private List<WBRes> resList;
    private Context context;

    /**
     * Context has to be stored before the items are built, because both overloads read it.
     */
    private FrameItemMananger(Context context) {
        this.context = context;
        resList = new ArrayList<>();
        // Add order is the index order; entry "1" at position 0 is a touch animation, not a GIF.
        resList.add(initAssetsItem("1", "frame/icon/img_frame_icon_34.webp", MotherLoveFramePart.class));
        // Paths are passed on as given; some have no extension, like "frame/bigbow", while others
        // name a .webp file under frame/gif.
        resList.add(initAssetsItem("2", "frame/icon/img_frame_36.webp", "frame/bigbow"));
        resList.add(initAssetsItem("3", "frame/icon/img_frame_37.webp", "frame/smallbow"));
        resList.add(initAssetsItem("4", "frame/icon/img_frame_38.webp", "frame/water"));
        resList.add(initAssetsItem("5", "frame/icon/img_frame_icon_11.webp", "frame/rain"));
        resList.add(initAssetsItem("6", "frame/icon/img_frame_icon_30.webp", "frame/gif/15.webp"));
        resList.add(initAssetsItem("7", "frame/icon/img_frame_35.png", EggFramePart.class));
        resList.add(initAssetsItem("8", "frame/icon/img_frame_icon_31.webp", GoldHeartFramePart.class));
        resList.add(initAssetsItem("9", "frame/icon/img_frame_icon_32.webp", PurpleHeartFramePart.class));
        resList.add(initAssetsItem("10", "frame/icon/img_frame_icon_29.webp", "frame/light"));
        resList.add(initAssetsItem("11", "frame/icon/img_frame_icon_26.webp", "frame/gif/13.webp"));
        resList.add(initAssetsItem("12", "frame/icon/img_frame_icon_27.webp", "frame/gif/14.webp"));
        resList.add(initAssetsItem("13", "frame/icon/img_frame_icon_12.webp", GoldFramePart.class));
        resList.add(initAssetsItem("14", "frame/icon/img_frame_icon_13.webp", "frame/gif/11.webp"));
        // Name "15" is skipped, so "16" sits at position 14.
        resList.add(initAssetsItem("16", "frame/icon/img_frame_icon_20.webp", MosaicFramePart.class));
        resList.add(initAssetsItem("17", "frame/icon/img_frame_icon_02.webp", "frame/gif/02.webp"));
        resList.add(initAssetsItem("18", "frame/icon/img_frame_icon_03.webp", "frame/gif/03.webp"));
        resList.add(initAssetsItem("19", "frame/icon/img_frame_icon_05.webp", "frame/gif/05.webp"));
        resList.add(initAssetsItem("20", "frame/icon/img_frame_icon_06.webp", "frame/gif/06.webp"));
        resList.add(initAssetsItem("21", "frame/icon/img_frame_icon_07.webp", "frame/gif/07.webp"));
        resList.add(initAssetsItem("22", "frame/icon/img_frame_icon_08.webp", "frame/gif/08.webp"));
        resList.add(initAssetsItem("23", "frame/icon/img_frame_icon_09.webp", "frame/gif/09.webp"));
        resList.add(initAssetsItem("24", "frame/icon/img_frame_icon_10.webp", "frame/gif/10.webp"));
    }

    /**
     * The Context passed on the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static FrameItemMananger getInstance(Context context) {
        if(itemManager == null) {
            itemManager = new FrameItemMananger(context);
        }
        return itemManager;
    }

    /**
     * This is the String overload; the path goes into setFramePath unchanged.
     */
    private GifFrameRes initAssetsItem(String name, String iconFileName, String gifPath) {
        GifFrameRes item = new GifFrameRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(iconFileName);
        item.setFramePath(gifPath);
        return item;
    }

    /**
     * This is the Class overload; the raw class is stored through setaClass.
     */
    private TouchAnimRes initAssetsItem(String name, String iconFileName, Class framePartClass) {
        TouchAnimRes item = new TouchAnimRes();
        item.setContext(context);
        item.setName(name);
        item.setaClass(framePartClass);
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
