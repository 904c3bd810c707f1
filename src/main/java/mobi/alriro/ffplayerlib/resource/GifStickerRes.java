/*
 * Sticker resource that adds a GIF file path to the base sticker resource fields.
 */
package mobi.alriro.ffplayerlib.resource;

/**
 * 类描述：   gif贴纸
 */

public class GifStickerRes extends VideoStickerRes {
    private String gifPath;

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }
}
