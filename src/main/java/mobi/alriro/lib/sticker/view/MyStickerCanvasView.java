/*
 * Supplies a transform panel prepared with iniTransformPanel and keeps a reference to it, so
 * callers can reach the panel that belongs to the current renderer.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.alriro.lib.sticker.panel.ImageTransformPanel;

public class MyStickerCanvasView extends StickerCanvasView{

    public MyStickerCanvasView(Context context) {
        this(context, null);
    }
    private ImageTransformPanel imageTransformPanel;

    @Override
    public ImageTransformPanel createPanel() {
         // This runs from CanvasThread's constructor, so the field stays null until a renderer is
         // set, and each new renderer replaces it.
         imageTransformPanel = new ImageTransformPanel(getContext());
        imageTransformPanel.iniTransformPanel(getContext());
        return imageTransformPanel;
    }

    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTransformPanel getImageTransformPanel() {
        return imageTransformPanel;
    }
}
