/*
 * Builds the list of sticker resources for one sticker category by scanning a fixed folder of app
 * assets. The constructor picks the folder and display width from the category, then runs one of
 * two loaders. The image loader turns each file into a static image resource. The gif loader pairs
 * an icon file with an animation file by position, and makes each pair a gif or webp resource. The
 * finished list is read through the manager interface by index only.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;

import ir.velderex.editfilm.type.StickerTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class VideoStickerManager implements WBManager {
    private Context context;
    /**
     * Filled only in the constructor. Each entry is one sticker, in the order the asset listing
     * returned its files.
     */
    private List<VideoStickerRes> stickerResList;

    /**
     * DIY, GIPHY and null match no branch below, so they leave the list empty and getCount()
     * returns 0.
     */
    private StickerTypeEnum type;

    /**
     * 贴图tab管理类
     */
    public VideoStickerManager(Context context, StickerTypeEnum type) {
        this.context = context;
        stickerResList = new ArrayList<>();
        this.type = type;
        if (type == StickerTypeEnum.EMOJI) {
            loadImageSticker("emoji");
        } else if (type == StickerTypeEnum.GIFEMOJI) {
            loadGifSticker("emoji_gif", "gif_emoji");
        } else if (type == StickerTypeEnum.GIFLIGHT) {
            // These branches show stickers at a third of the screen width instead of the default
            // sixth; on a 1080 px wide screen that is 360 px rather than 180 px.
            loadGifSticker("light_gif", "gif_light", Math.round(DensityUtil.getScreenWidth(context) / 3f));
        } else if (type == StickerTypeEnum.GIFTHUGLIFE) {
            loadGifSticker("thug_life_gif", "gif_thug_life", Math.round(DensityUtil.getScreenWidth(context) / 3f));
        } else if (type == StickerTypeEnum.FIRE) {
            loadImageSticker("fire", Math.round(DensityUtil.getScreenWidth(context) / 3f));
        } else if (type == StickerTypeEnum.GIFCMOJI) {
            loadGifSticker("cmoji_gif", "gif_cmoji");
        } else if (type == StickerTypeEnum.GIFLOVEDAY) {
            loadGifSticker("loveday_gif", "gif_loveday");
        } else if (type == StickerTypeEnum.LOVEDAY1) {
            loadImageSticker("loveday_1");
        } else if (type == StickerTypeEnum.LOVEDAY2) {
            loadImageSticker("loveday_2");
        } else if (type == StickerTypeEnum.PMOJI) {
            loadImageSticker("pmoji");
        } else if (type == StickerTypeEnum.QMOJI) {
            loadGifSticker("qmoji_gif", "gif_qmoji");
        } else if (type == StickerTypeEnum.RAINBOW) {
            loadImageSticker("rainbow");
        } else if (type == StickerTypeEnum.BIRTHDAY) {
            loadImageSticker("birthday");
        } else if (type == StickerTypeEnum.TRAVEL) {
            loadImageSticker("travel");
        } else if (type == StickerTypeEnum.UNICORN) {
            loadImageSticker("unicorn");
        } else if (type == StickerTypeEnum.SUNGLASSES) {
            loadImageSticker("sunglasses");
        } else if (type == StickerTypeEnum.MOTHERSDAY) {
            loadGifSticker("mothersday", "gif_mothersday");
        } else if (type == StickerTypeEnum.MOTHERSDAY_1) {
            loadImageSticker("mothersday_1");
        } else if (type == StickerTypeEnum.MOTHERSDAY_2) {
            loadImageSticker("mothersday_2");
        } else if (type == StickerTypeEnum.CHILDHOOD) {
            loadGifSticker("childhood_gif", "gif_childhood");
        } else if (type == StickerTypeEnum.FLAG) {
            loadImageSticker("flag");
        } else if (type == StickerTypeEnum.FOOTBALL) {
            loadImageSticker("football");
        } else if (type == StickerTypeEnum.SOCIAL_IOCN) {
            loadImageSticker("social_icon");
        }
    }

    /**
     * 读取图片资源文件
     * @param dirName     目录名
     */
    private void loadImageSticker(String dirName) {
        // Default display width is a sixth of the screen width, rounded; for example, 1080 / 6f =
        // 180.
        loadImageSticker(dirName, Math.round(DensityUtil.getScreenWidth(context) / 6f));
    }

    private void loadImageSticker(String dirName, int showWidth) {
        try {
            // Lists the files directly under stickers/<dirName>. If the listing throws, nothing
            // from this folder is added.
            String[] fileNames = context.getAssets().list("stickers/" + dirName);
            for (String fileName : fileNames) {
                // The name joins folder and file name, so the file a.png in folder fire becomes
                // fire_a.png. The group is the bare folder name.
                VideoStickerRes resItem = initResItem(context, dirName, dirName + "_" + fileName,
                        "stickers/" + dirName + "/" + fileName, showWidth);
                stickerResList.add(resItem);
            }
        } catch (IOException e) {
            // The failure is only logged. The manager is still built, with whatever earlier loads
            // added.
            e.printStackTrace();
        }

    }

    /**
     * 读取Gif图片资源文件
     */
    private void loadGifSticker(String typeName, String dirName) {
        loadGifSticker(typeName, dirName, Math.round(DensityUtil.getScreenWidth(context) / 6f));
    }
    /**
     * Expects stickers/<dirName>/icon and stickers/<dirName>/gif, with the i-th icon belonging to
     * the i-th animation. The number of stickers comes from the gif folder's listing.
     */
    private void loadGifSticker(String typeName, String dirName, int showWidth) {
        try {
            String[] startFileNames = context.getAssets().list("stickers/" + dirName + "/icon");
            // Both listings happen before any item is added, so a listing failure adds nothing
            // from this category.
            String[] gifFileNames = context.getAssets().list("stickers/" + dirName + "/gif");
            int index = 0;
            for (int i = 0; i < gifFileNames.length; i++) {
                String fileName = startFileNames[i];
                String gifFileName = gifFileNames[i];
                // Names are numbered by position rather than by file. For example, typeName
                // light_gif gives light_gif_0, light_gif_1 and so on, in group gif_light_gif.
                VideoStickerRes resItem = initResItem(context, "gif_" + typeName, typeName + "_" + index,
                        "stickers/" + dirName + "/icon/" + fileName,
                        "stickers/" + dirName + "/gif/" + gifFileName, showWidth);
                stickerResList.add(resItem);
                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an animated sticker whose icon and animation both load from assets. The variant is
     * chosen by whether "webp" appears anywhere in the animation path, folders included; any other
     * path gets the gif variant.
     */
    private VideoStickerRes initResItem(Context context, String groupName, String name, String iconPath, String path, int showWidth) {
        VideoStickerRes res;
        if (path.contains("webp")) {
            res = new WebpStickerRes();
            res.setContext(context);
            res.setName(name);
            res.setGroupName(groupName);
            ((WebpStickerRes) res).setWebpPath(path);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setImageType(WBRes.LocationType.ASSERT);
            res.setIconFileName(iconPath);
            res.setShowWidth(showWidth);
        } else {
            res = new GifStickerRes();
            res.setContext(context);
            res.setName(name);
            res.setGroupName(groupName);
            ((GifStickerRes) res).setGifPath(path);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setImageType(WBRes.LocationType.ASSERT);
            res.setIconFileName(iconPath);
            res.setShowWidth(showWidth);
        }
        return res;
    }

    /**
     * Builds a static sticker whose image loads from assets. It sets no separate icon file.
     */
    private VideoStickerRes initResItem(Context context, String groupName, String name, String fileName, int showWidth) {
        VideoStickerRes res;
        res = new ImgStickerRes();
        res.setContext(context);
        res.setName(name);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setImageFileName(fileName);
        res.setGroupName(groupName);
        res.setShowWidth(showWidth);
        return res;
    }

    /**
     * Lookup by name is not supported: it always returns null, and isRes always returns false.
     * Callers must go through getCount() and getRes(int).
     */
    @Override
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public int getCount() {
        return stickerResList.size();
    }

    /**
     * Indices run from 0 to getCount() - 1. Any other index makes List.get throw
     * IndexOutOfBoundsException.
     */
    @Override
    public WBRes getRes(int i) {
        return stickerResList.get(i);
    }

    public StickerTypeEnum getType() {
        return type;
    }
}
