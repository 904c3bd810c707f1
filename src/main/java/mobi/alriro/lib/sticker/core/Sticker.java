/*
 * Holds the bitmap a sticker shows and flags that other code reads: free-puzzle, no-drag, border
 * shown and isChanged. The two protected flags have no setter, so only subclasses or this package
 * can change them.
 */
package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;

/**
 * The image a placed sticker shows. A StickerItem places it on the canvas.
 */
public class Sticker {

    private Bitmap bitmap;

    protected boolean isFreePuzzleBitmap;
    protected boolean isNoDrag;
    private boolean isShowBorder;

    // 是否是当前正在摆弄的贴纸
    public boolean isChanged;

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A new bitmap is stretched to the width and height a StickerItem took from the old one,
     * because StickerItem.draw scales by their ratio.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean getIsFreePuzzleBitmap() {
        return isFreePuzzleBitmap;
    }

    public boolean getisNoDrag() {
        return isNoDrag;
    }

    public boolean getIsShowBorder() {
        return isShowBorder;
    }

    public void setIsShowBorder(boolean isShowBorder) {
        this.isShowBorder = isShowBorder;
    }
}
