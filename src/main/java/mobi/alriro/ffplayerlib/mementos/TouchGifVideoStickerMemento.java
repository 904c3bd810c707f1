/*
 * Rebuilds a touch sticker that animates a GIF, loading the GIF named by srcFilePath and wrapping
 * it in a TouchGifVideoSticker.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 贴纸备忘录
 */
public class TouchGifVideoStickerMemento extends TouchVideoStickerMemento {

    private static final long serialVersionUID = 1L;

    /**
     * CACHE means srcFilePath is a file path; every other image type reads it as an asset name.
     * Any load exception is logged and the method returns null instead of a sticker.
     */
    @Override
    public VideoSticker createVideoSticker() {
        GifDrawable gifDrawable = null;
        try {
            if (getImageType() == WBRes.LocationType.CACHE) {
                gifDrawable = new GifDrawable(srcFilePath);
            } else {
                gifDrawable = new GifDrawable(SharedState.sharedContext.getResources().getAssets(), srcFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gifDrawable == null) {
            return null;
        }
        TouchGifVideoSticker sticker = new TouchGifVideoSticker(SharedState.sharedContext, gifDrawable);
        return sticker;
    }

}
