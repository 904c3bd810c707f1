package mobi.alriro.lib.instatextview.textview;

import android.content.Context;

import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;

/** The background textures of the text, shown like the text textures. */
public class BgTextureAdapter extends TxtTextureAdapter {

    public BgTextureAdapter(Context context) {
        super(context);
        manager = BgTextureManager.getInstance(context);
    }
}
