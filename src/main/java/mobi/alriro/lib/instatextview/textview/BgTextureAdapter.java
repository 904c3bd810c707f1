package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

/** The background textures of the text, shown like the text textures (TxtTextureAdapter). */
public class BgTextureAdapter extends TextureGalleryView.TextureAdapter {

    public BgTextureAdapter(Context context) {
        super(context);
        manager = BgTextureManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return manager.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(mItemWidth, mItemHeight));
        } else {
            imageView = (ImageView) convertView;
        }
        if (position < manager.getCount()) {
            TextureRes textureRes = (TextureRes) manager.getRes(position);
            imageView.setImageBitmap(textureRes.getIconBitmap());
        }
        return imageView;
    }

    @Override
    public void setItemSize(int width, int height) {
        mItemWidth = DensityUtil.dipToPx(context, width);
        mItemHeight = DensityUtil.dipToPx(context, height);
    }
}
