/*
 * Decodes an image Uri into an RGB_565 bitmap downsampled toward fitSize, then rotates it upright
 * from its EXIF orientation. For file: Uris the orientation is read from the path; for content:
 * Uris it comes from BitmapUtils, falling back to EXIF on the resolved path. The stream is opened
 * once to read the bounds and again to decode. Any failure during decoding returns null.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

import mobi.alriro.lib.bitmap.BitmapUtils;

public class BitmapLoader {

	public static Bitmap loadBitmap(Context context, Uri uri,int fitSize) {
		// -1 means the orientation is unknown; it stays -1 for other schemes or a null scheme, and
		// the image is then not rotated.
		int rotation=-1;

		String scheme=uri.getScheme();
		if(scheme!=null){
			if(scheme.equalsIgnoreCase("file")){
				try{
					ExifInterface exifInterface = new ExifInterface(uri.getPath());
					int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					rotation = (int)BitmapUtils.getRotationDegrees(orientation);
				}catch (Exception e){
				}
			}else if(scheme.equalsIgnoreCase("content")){
				try{
					rotation = BitmapUtils.getImageOrientation(context,uri);
				}catch (Exception e){
					// Used only when the content lookup throws: resolve a file path and read its
					// EXIF tag instead.
					try {
						String path=BitmapUtils.getImagePath(context,uri);
						ExifInterface exifInterface = new ExifInterface(path);
						int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						rotation = (int)BitmapUtils.getRotationDegrees(orientation);
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			}
		}


		Bitmap image;
		try {
			image = null;
			InputStream imageStream = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options imageBounds = BitmapUtils.getStreamBounds(context.getContentResolver().openInputStream(uri));
			imageStream.close();
			// Reading the bounds consumes a stream, so decoding needs a freshly opened one.
			imageStream = context.getContentResolver().openInputStream(uri);
			image = decodeSampled(imageStream, imageBounds,fitSize, fitSize);
			imageStream.close();

			// Both 0 and the unknown value -1 leave the decoded image as it is.
			if(rotation!=-1&&rotation!=0){
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation,image.getWidth(),image.getHeight());
				Bitmap newImage=Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);


				// createBitmap can return the source itself, so the old bitmap is recycled only
				// when a new one was made.
				if (newImage!=image&&!image.isRecycled())
					image.recycle();
				image=newImage;
			}
		} catch (Exception e) {
			e.printStackTrace();
			image = null;
		}

		return image;
	}


	/**
	 * Reuses the bounds Options, turning them into decode options with a sample size from
	 * BitmapUtils; returns null if the stream cannot be decoded, which makes the caller's getWidth
	 * throw and loadBitmap return null.
	 */
	private static Bitmap decodeSampled(InputStream is, BitmapFactory.Options imageBounds, int reqWidth, int reqHeight) {

		BitmapFactory.Options options = imageBounds;

		options.inJustDecodeBounds = true;

		// Calculate inSampleSize
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		options.inJustDecodeBounds = false;
		// RGB_565 stores 2 bytes per pixel and drops alpha, which YuvFileCache.saveYuv expects.
		options.inPreferredConfig=Bitmap.Config.RGB_565; 
		
		Bitmap bmp=BitmapFactory.decodeStream(is, null, options);

		return bmp;
	}

	
}
