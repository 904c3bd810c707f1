package ir.velderex.editfilm.resources;

import mobi.alriro.lib.resource.WBRes;

/**
 * A frame overlay: the assets path of its animation (e.g. "frame/gif/15.webp", "frame/rain").
 */
public class GifFrameRes extends WBRes {

    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }
}
