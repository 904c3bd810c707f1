/*
 * Feeds a texture-picker gallery with the icon bitmaps of the textures held by the
 * TextTextureManager instance, one cell per texture. Cells are BorderImageViews, which are reused
 * when the gallery passes one back. Their size comes from setItemSize in dp, converted to pixels.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.TextTextureManager;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class TxtTextureAdapter extends TextureGalleryView.TextureAdapter {

    public TxtTextureAdapter(Context context) {
        super(context);
        manager = TextTextureManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return manager.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The item is just its index. Callers look up the texture themselves from the manager.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BorderImageView imageView;
        if (convertView == null) {
            imageView = new BorderImageView(context);
            // Only new views get layout params. Reused views keep the size they were created with.
            imageView.setLayoutParams(new Gallery.LayoutParams(mItemWidth, mItemHeight));
        } else {
            imageView = (BorderImageView) convertView;
        }
        // This guard skips the lookup for an index past the manager's count, and the reused view
        // then keeps its old bitmap.
        if (position < manager.getCount()) {
            TextureRes textureRes = (TextureRes) manager.getRes(position);
            imageView.setImageBitmap(textureRes.getIconBitmap());
        }
        return imageView;
    }

    @Override
    public void setItemSize(int width, int height) {
        // The width and height arrive in dp. They take effect only for cells created after this
        // call.
        mItemWidth = DensityUtil.dipToPx(context,width);
        mItemHeight = DensityUtil.dipToPx(context,height);
    }
}
