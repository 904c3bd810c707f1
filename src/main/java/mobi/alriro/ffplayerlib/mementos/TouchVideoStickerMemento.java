/*
 * Records a still-image sticker together with the touch path it follows. addTouchPath appends
 * timed positions to stickerPoints, and createVideoSticker rebuilds a TouchVideoSticker whose
 * bitmap comes from getLocalImageBitmap. imageType selects asset or cache-file loading, and
 * srcFilePath names the image.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;

/**
 * 触摸备忘录
 * 
 *
 */
public class TouchVideoStickerMemento extends VideoStickerMemento {

	/**
	 * Non-static inner class, so each point keeps a reference to its enclosing memento, and
	 * serializing a point also serializes that memento.
	 */
	public class StickerPoint implements Serializable {
		public long time;
		public float x, y;

	}

	private static final long serialVersionUID = 1L;

	private List<StickerPoint> stickerPoints;

	public TouchVideoStickerMemento() {
		stickerPoints = new ArrayList<StickerPoint>();
	}
	
	/**
	 * The sticker is built before the bitmap check but discarded when no bitmap loads, so callers
	 * must handle a null result.
	 */
	@Override
	public VideoSticker createVideoSticker() {
		TouchVideoSticker sticker=new TouchVideoSticker(SharedState.sharedContext);
		Bitmap image = getLocalImageBitmap();
		if (image ==null) {
			return null;
		}
		sticker.setStickerBmp(image);
		return sticker;
	}

	/**
	 * Points are kept in call order with no sorting or deduplication by time.
	 */
	public void addTouchPath(long time, float posX, float posY) {
		StickerPoint point = new StickerPoint();
		point.time = time;
		point.x = posX;
		point.y = posY;
		stickerPoints.add(point);
	}

	public List<StickerPoint> getStickerPoints() {
		return stickerPoints;
	}
	/**
	 * ASSERT reads from the app assets, through the sampled loader with factor 2 when
	 * SharedState.debugFlag is set. CACHE decodes the file with inSampleSize 3 after confirming it
	 * exists. Any other type, a missing file or an asset exception gives null.
	 */
	public Bitmap getLocalImageBitmap() {
		if (imageType == WBRes.LocationType.ASSERT) {
			try {
				if(SharedState.debugFlag){
					return BitmapUtils.loadAssetBitmapSampled(
							SharedState.sharedContext.getResources(), srcFilePath, 2);
				}else{
					return BitmapUtils.loadAssetBitmap(
							SharedState.sharedContext.getResources(), srcFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (imageType == WBRes.LocationType.CACHE) {
			File f = new File(srcFilePath);
				if (!f.exists())
					return null;
				// 初始化
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds is reset to false below before decoding, so the full bitmap
				// is decoded rather than only its bounds.
				options.inJustDecodeBounds = true;
				options.inSampleSize = 3;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inJustDecodeBounds = false;
				Bitmap btp =  BitmapFactory.decodeFile(srcFilePath, options);
				return btp;

		}
		return null;
	}
}
