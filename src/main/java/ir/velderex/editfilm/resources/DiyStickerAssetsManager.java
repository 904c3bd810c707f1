/*
 * Loads user-made sticker images from a "diySticker" folder on external storage into a list of
 * ImgStickerRes and serves them through the WBManager lookup methods. The constructor builds the
 * list once, and only when the type is DIY. Each entry gets an add time parsed from its file name,
 * and the list is sorted newest first by that time. addRes puts the first entry of StickerSwap's
 * shared list at the front, and removeRes deletes an entry's file and notifies the media scanner.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import ir.velderex.editfilm.type.StickerTypeEnum;
import ir.velderex.editfilm.utils.StickerSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.appinfo.PackageNames;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class DiyStickerAssetsManager implements WBManager {
    /**
     * Held newest first; it stays null when the constructor receives a null type, and stays empty
     * for any type other than DIY.
     */
    private List<ImgStickerRes> resList;
    private Context mContext;

    public DiyStickerAssetsManager(Context context, StickerTypeEnum stickerTypeEnum) {
        mContext = context;
        if (stickerTypeEnum == null) {
            return;
        }

        resList = new ArrayList<>();
        switch (stickerTypeEnum) {
            case DIY:
                initListFromNative();
                break;
        }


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
        // Linear search by exact name match; returns the first match, or null when no entry
        // matches.
        for (int i = 0; i < resList.size(); i++) {
            ImgStickerRes imgStickerRes = resList.get(i);
            if (imgStickerRes.getName().compareTo(key) == 0) {
                return imgStickerRes;
            }
        }
        return null;

    }

    private void initListFromNative() {
        String fileDir;

        String packageName = PackageNames.mapPackageName(mContext.getPackageName());
        // Folder is the external storage root, then the mapped package name, then "diySticker".
        fileDir = Environment.getExternalStorageDirectory().getPath() +"/"+ packageName + "/" + "diySticker";


        File file = new File(fileDir);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            // Every sticker shows at one sixth of the screen width, e.g. 1080 px gives 180.
            int showWidth = Math.round(DensityUtil.getScreenWidth(mContext) / 6.0F);
            for (int i = 0; i < files.length; i++) {
                File file1 = files[i];
                // Zero-length files are deleted instead of listed.
                if (file1 != null && file1.length() != 0) {
                    String path = file1.getAbsolutePath();
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    long time;
                    try {
                        // file names carry the add time between "_" and "."
                        String timeStr = name.substring(name.indexOf("_") + 1, name.indexOf("."));
                        // For "a_1500.png" this gives 1500; if parsing throws, e.g. no dot or
                        // non-digit text, the current time is used instead, so the file sorts as
                        // newest.
                        time = Long.valueOf(timeStr);
                    } catch (Exception e) {
                        time = System.currentTimeMillis();
                    }

                    ImgStickerRes res = new ImgStickerRes();
                    res.setContext(mContext);
                    res.setName(name);
                    res.setImageType(WBRes.LocationType.CACHE);
                    res.setImageFileName(path);
                    res.setIconFileName(path);
                    res.setGroupName("diySticker");
                    res.setShowWidth(showWidth);
                    res.setAddTime(time);
                    resList.add(res);
                } else {
                    file1.delete();
                }
            }
            // Sorting is skipped for zero or one entry; a failed sort leaves the list in directory
            // order.
            if (resList.size() > 1) {
                SortComparator comparator = new SortComparator();
                try {
                    Collections.sort(resList, comparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addRes() {
        if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
            // Only the first shared entry is taken, and it is inserted at index 0 to keep the
            // newest-first order.
            ImgStickerRes imgStickerRes = StickerSwap.resList.get(0);
            if (imgStickerRes != null) {
                resList.add(0, imgStickerRes);
            }
        }

    }

    public void removeRes(int index) {
        // Indexes at or past the end are ignored.
        if (index < resList.size()) {
            ImgStickerRes res = resList.get(index);
            File file = new File(res.getImageFileName());
            if (file.exists()) {
                file.delete();
            }
            // The scanner broadcast is sent even when the file was already gone.
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scannerIntent.setData(Uri.fromFile(file));
            mContext.sendBroadcast(scannerIntent);
            resList.remove(index);
        }


    }

    // newest first
    private class SortComparator implements Comparator<ImgStickerRes> {

        @Override
        public int compare(ImgStickerRes o1, ImgStickerRes o2) {
            long time1 = o1.getAddTime();
            long time2 = o2.getAddTime();
            // Larger add times come first, giving descending order; equal times return 0, so
            // Collections.sort, being stable, keeps their directory order.
            if (time1 > time2) {
                return -1;
            }

            if (time1 < time2) {
                return 1;
            }

            return 0;
        }

    }
}
