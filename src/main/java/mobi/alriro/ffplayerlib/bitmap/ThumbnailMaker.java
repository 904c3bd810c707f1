/*
 * Takes a mini-kind frame from a video file with the platform ThumbnailUtils and scales and
 * center-crops it to width x height, returning null when no frame can be taken.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class ThumbnailMaker {

	public static Bitmap createVideoThumbnail(String filePath,int width,int height){
		Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
		
		if(bitmap==null||bitmap.isRecycled()){
			return null;
		}
		
		// The recycle option frees the intermediate frame once the cropped copy exists.
		Bitmap b=ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		
		return b;
	}
	
}
