/*
 * Image transform panel for text stickers that keeps the inherited drawing and loads an edit
 * button drawable when it is built.
 */
package mobi.alriro.lib.instatextview.text.sticker.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.sticker.panel.ImageTransformPanel;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class TextTransformPanel extends ImageTransformPanel {

    private Drawable editButton;

    public TextTransformPanel(Context context) {
        super(context);
        // Loaded once per panel from the context's resources, so each new panel does its own
        // lookup.
        editButton = context.getResources().getDrawable(R.drawable.edit_ok_btn);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getSprite() != null&&isVisible) {
            DensityUtil.dip2px(getmContext(), 15.0F);
            DensityUtil.dip2px(getmContext(), 15.0F);
        }
    }

}
