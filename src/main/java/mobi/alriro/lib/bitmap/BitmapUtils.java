/*
 * Static helpers that turn assets, raw resources and media store URIs into bitmaps and reshape
 * them. getStreamBounds and calculateInSampleSize work as a pair: read the size first, then choose
 * a sampling step for the real decode. Each scaler and roundCorners draws into a new ARGB_8888
 * bitmap and leaves the source as it was. Streams opened here are closed in finally blocks through
 * closeQuietly.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading (assets, raw resources, streams), sampling, scaling and recycling.
 */
public class BitmapUtils {

    public static Bitmap loadAssetBitmap(Resources res, String assetPath) {
        // A step of 1 decodes at full size.
        return loadAssetBitmapSampled(res, assetPath, 1);
    }

    public static Bitmap loadAssetBitmapSampled(Resources res, String assetPath, int inSampleSize) {
        if (res == null || assetPath == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = res.getAssets().open(assetPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A step of 2 decodes half the width and half the height. BitmapFactory treats values
            // of 1 or less as 1.
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset gives null rather than an exception. A stream that cannot be decoded
            // also gives null, from decodeStream.
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    public static Bitmap loadRawBitmap(Resources res, int resId) {
        InputStream is = null;
        try {
            is = res.openRawResource(resId);
            return BitmapFactory.decodeStream(is);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    public static void recycleImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view is cleared before the bitmap is recycled, so it never draws a recycled bitmap.
        imageView.setImageBitmap(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static Bitmap roundCorners(Bitmap src, float radius) {
        // ARGB_8888 is used so the cut corners can be transparent.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded mask was painted. Everything outside
        // the rounded rect stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** Scales to the given width, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap src, int newWidth) {
        // Example: a 400x300 source scaled to width 200 gives a height of round(300 * 0.5) = 150.
        // Math.max stops a very wide image from getting a height of 0.
        int newHeight = Math.max(1, Math.round(src.getHeight() * (newWidth / (float) src.getWidth())));
        return drawScaled(src, newWidth, newHeight);
    }

    /** Scales to fit inside maxWidth x maxHeight, keeping the aspect ratio; always a new mutable bitmap. */
    public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
        // The smaller ratio is used so that both sides fit. Example: 800x600 into 400x400 gives a
        // scale of min(0.5, 0.667) = 0.5, so the result is 400x300. Small sources are enlarged the
        // same way: 100x50 becomes 400x200.
        float scale = Math.min(maxWidth / (float) src.getWidth(), maxHeight / (float) src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        return drawScaled(src, w, h);
    }

    private static Bitmap drawScaled(Bitmap src, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Maps the whole source onto the whole output. FILTER_BITMAP_FLAG smooths pixels when the
        // sizes differ.
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, w, h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    public static float getRotationDegrees(int exifOrientation) {
        // Only the three pure rotations are mapped. Flipped, transposed and undefined orientations
        // all give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Rotation in degrees stored by the media store for a content uri; throws when it has none. */
    public static int getImageOrientation(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        // There is no fallback value: both a null cursor and an empty cursor throw, so callers
        // must catch IllegalStateException.
        if (cursor == null) {
            throw new IllegalStateException("no orientation for " + uri);
        }
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("no orientation for " + uri);
            }
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public static String getImagePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null) {
            // A null cursor falls back to the path part of the URI.
            return uri.getPath();
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            // A URI with no matching row also falls back to the URI path.
            return uri.getPath();
        } finally {
            cursor.close();
        }
    }

    /** Decodes only the bounds of the stream, then closes it. */
    public static BitmapFactory.Options getStreamBounds(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        // The stream is consumed and closed, so the caller must open a new one for the real
        // decode.
        closeQuietly(is);
        return options;
    }

    /** Largest power of two that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Example: 4000x3000 with a requested 1000x1000 gives halves 2000 and 1500. A step of 1
        // passes the test and becomes 2. At step 2 the test is 1000 >= 1000 and 750 >= 1000, which
        // fails. The result is 2, so 2000x1500 is decoded.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        // Sources already at or below the requested size stay at 1.
        return inSampleSize;
    }

    /**
     * A close failure is only printed, so it never replaces the method's result.
     */
    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
