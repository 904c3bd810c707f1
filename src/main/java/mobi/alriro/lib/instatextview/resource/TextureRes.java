/*
 * Loads a texture's icon from its asset image through BitmapUtils with sample argument 2, or
 * yields null when no file name is set.
 */
package mobi.alriro.lib.instatextview.resource;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBImageRes;

public class TextureRes extends WBImageRes{

	@Override
	public Bitmap getIconBitmap() {
		if(getImageFileName()!=null){
			Bitmap src=BitmapUtils.loadAssetBitmapSampled(getResources(),imageFileName,2);
					return src;
		}
		return null;
	}
	

}
