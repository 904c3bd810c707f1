package ir.velderex.editfilm.resources;

import android.graphics.Bitmap;

import ir.velderex.editfilm.type.StickerTypeEnum;

import mobi.alriro.lib.resource.WBRes;

/**
 * One sticker tab: a sticker type whose stickers are listed on first use; its icon is its first sticker's.
 */
public class StickerGroupRes extends WBRes {

    private StickerTypeEnum stickerType;
    private VideoStickerManager stickerManager;

    public void setStickerType(StickerTypeEnum stickerType) {
        this.stickerType = stickerType;
    }

    public VideoStickerManager getStickerManager() {
        if (stickerManager == null) {
            stickerManager = new VideoStickerManager(context, stickerType);
        }
        return stickerManager;
    }

    @Override
    public Bitmap getIconBitmap() {
        VideoStickerManager manager = getStickerManager();
        if (manager.getCount() == 0) {
            return null;
        }
        return manager.getRes(0).getIconBitmap();
    }
}
