/*
 * Lists the .gif files in the ".giphy" folder (under external storage, in the folder named by
 * SharedState.sharedText) as GifStickerRes items, newest file first. The constructor fills the
 * list only for the GIPHY type, and every construction becomes the shared instance that
 * getInstance returns. addRes puts the newest entry from GifSwap at the front, and removeRes
 * deletes both the entry and its file, so the list stays in step with the folder without a rescan.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;
import android.os.Environment;

import ir.velderex.editfilm.type.StickerTypeEnum;
import ir.velderex.editfilm.utils.GifSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * The Giphy tab: the gifs downloaded from Giphy into <sd>/<app folder>/.giphy, newest first.
 */
public class GiphyAssetsManager implements WBManager {
    /**
     * Set by each constructor call, not only by getInstance, so the manager built most recently is
     * the one getInstance returns.
     */
    private static GiphyAssetsManager instance;
    private List<GifStickerRes> resList = new ArrayList<>();
    private Context mContext;

    public GiphyAssetsManager(Context context, StickerTypeEnum stickerTypeEnum) {
        mContext = context;
        instance = this;
        if (stickerTypeEnum == StickerTypeEnum.GIPHY) {
            initListFromNative();
        }
    }

    public static GiphyAssetsManager getInstance(Context context) {
        if (instance == null) {
            new GiphyAssetsManager(context, StickerTypeEnum.GIPHY);
        }
        return instance;
    }

    @Override
    public boolean isRes(String key) {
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

    @Override
    public WBRes getRes(String key) {
        // Matches on the file name given in initListFromNative, e.g. "abc.gif"; returns null when
        // no entry has that name.
        for (GifStickerRes res : resList) {
            if (res.getName().equals(key)) {
                return res;
            }
        }
        return null;
    }

    public void initListFromNative() {
        // Cleared first so that a rescan replaces the list rather than adding duplicates.
        resList.clear();
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SharedState.sharedText + "/.giphy");
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or cannot be read; the list then stays
        // empty.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The arguments are reversed so that later modification times sort first.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        // Each sticker is shown at a sixth of the screen width, e.g. 1080 px gives 180.
        int showWidth = Math.round(DensityUtil.getScreenWidth(mContext) / 6.0F);
        for (File file : files) {
            if (!file.getName().endsWith(".gif")) {
                continue;
            }
            // Zero-length files are removed from the folder as well as skipped.
            if (file.length() == 0) {
                file.delete();
                continue;
            }
            String path = file.getAbsolutePath();
            GifStickerRes res = new GifStickerRes();
            res.setContext(mContext);
            res.setName(file.getName());
            res.setGroupName("giphy");
            res.setGifPath(path);
            // Both the icon and the image come from the gif file itself, by its absolute path.
            res.setIconType(WBRes.LocationType.CACHE);
            res.setImageType(WBRes.LocationType.CACHE);
            res.setImageFileName(path);
            res.setIconFileName(path);
            res.setShowWidth(showWidth);
            resList.add(res);
        }
    }

    public void addRes() {
        // Only the first entry of GifSwap.resList is taken; inserting it at 0 keeps the
        // newest-first order.
        if (GifSwap.resList != null && GifSwap.resList.size() > 0) {
            GifStickerRes res = GifSwap.resList.get(0);
            if (res != null) {
                resList.add(0, res);
            }
        }
    }

    public void removeRes(int index) {
        // Indices at or above the size are ignored.
        if (index < resList.size()) {
            File file = new File(resList.get(index).getGifPath());
            if (file.exists()) {
                file.delete();
            }
            resList.remove(index);
        }
    }
}
