/*
 * Turns a drawable resource into a two-color rounded gradient plus an accent color, using the
 * AndroidX Palette library. loadPalette decodes the bitmap and starts palette generation in the
 * background. When generation finishes, the anonymous listener stores the caller's callback in the
 * shared field and forwards to onGenerated, which builds the gradient and reports it. Both steps
 * hold the instance lock, so the callback stored for a result is the one used to deliver it.
 */
package mobi.alriro.lib.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import androidx.palette.graphics.Palette;

public class PaletteLoader implements Palette.PaletteAsyncListener{
    private static PaletteLoader instance;
    /**
     * Callback for the result being delivered; each finished loadPalette request replaces it just
     * before dispatch.
     */
    private PaletteCallback callback;
    public static PaletteLoader getInstance(){
        if(instance == null){
            instance = new PaletteLoader();
        }
        return instance;
    }

    public synchronized void loadPalette(Resources res, int drawable, final PaletteCallback mCallback){
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawable);
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                synchronized (PaletteLoader.this) {
                    callback = mCallback;
                    PaletteLoader.this.onGenerated(palette);
                }
            }
        });
    }

    @Override
    public synchronized void onGenerated(Palette palette) {
        // The vibrant swatch gives the first gradient color and the accent. The light vibrant
        // swatch, if there is one, gives the second color, and 0 marks that it is missing. Without
        // a vibrant swatch the callback is not called at all.
        Palette.Swatch swatch = palette.getVibrantSwatch();
        Palette.Swatch darkSwatch = palette.getLightVibrantSwatch();
        int darkColor = 0;
        if(darkSwatch != null){
            darkColor = darkSwatch.getRgb();
        }
        if(swatch != null){
            callback.onGradientReady(createGradient(swatch.getRgb(), darkColor), swatch.getRgb());
        }
    }

    private Drawable createGradient(int color, int secondColor){
        // A second color of 0 means none was found, so the first color is lightened in its place;
        // otherwise the given second color is darkened.
        if(secondColor == 0){
            secondColor = lighten(color);
        }else{
            secondColor = darken(secondColor);
        }
        GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color, secondColor});
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mDrawable.setCornerRadius(8);
        return mDrawable;
    }

    /**
     * Scales each channel by 1.1 with truncation, capped at 255, after raising any zero channel to
     * 10 so that black still brightens; e.g. 0, 100, 240 becomes 11, 110, 255. Alpha is dropped,
     * so the result is opaque.
     */
    private int lighten(int color){
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        g = g==0?10:g;
        b = b==0?10:b;
        r = r==0?10:r;
        r *= 1.1;
        g *= 1.1;
        b *= 1.1;
        return Color.rgb(Math.min(255, r), Math.min(255, g), Math.min(255, b));
    }

    /**
     * Scales each channel by 0.9 with truncation, e.g. 200, 100, 15 becomes 180, 90, 13; alpha is
     * dropped, so the result is opaque.
     */
    private int darken(int color){
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        r *= 0.9;
        g *= 0.9;
        b *= 0.9;
        return Color.rgb((int)Math.floor(r), (int)Math.floor(g), (int)Math.floor(b));
    }

    public interface PaletteCallback{
        void onGradientReady(Drawable ready, int accent);
    }
}
