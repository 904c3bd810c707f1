/*
 * Sticker resource that also carries a WebP file path, stored and returned unchanged.
 */
package mobi.alriro.ffplayerlib.resource;

public class WebpStickerRes extends VideoStickerRes {

    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }

}
