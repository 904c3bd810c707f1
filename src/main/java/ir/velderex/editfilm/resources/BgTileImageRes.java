/*
 * Produces a background that repeats a small asset image across a square canvas.
 * getLocalImageBitmap loads the tile, fills an 800-pixel square (600 on low-end phones) through a
 * repeating shader, then recycles the tile. It loads from assets whatever image type is set. The
 * memento pair uses BgTileImageMemento with the same fields as the parent class.
 */
package ir.velderex.editfilm.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.mementos.BgTileImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class BgTileImageRes extends BgImageRes {

    @Override
    public Bitmap getLocalImageBitmap() {
        int wSize = 800;
        if(RightVideoApplication.isLowPhone){
            wSize = 600;
        }
        // The tile is loaded whole, with no sampling, even on low-end phones.
        Bitmap tileBitmap = BitmapUtils.loadAssetBitmap(getResources(), imageFileName);
        Bitmap bg = Bitmap.createBitmap(wSize, wSize, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        // If the tile failed to load, the paint keeps no shader and drawPaint fills the square
        // with the paint's default opaque black.
        if(tileBitmap != null && !tileBitmap.isRecycled()){
            // REPEAT on both axes copies the tile edge to edge; a 200×200 tile fills the 800
            // square as a 4×4 grid.
            BitmapShader bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(bitmapShader);
        }
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bg);
        canvas.drawPaint(paint); // 使用BitmapShader填充整个Canvas
        // The shader is dropped from the paint before the tile is recycled. The result is a
        // separate bitmap, so it remains valid after the tile is freed.
        paint.setShader(null);
        if(tileBitmap != null && !tileBitmap.isRecycled()){
            tileBitmap.recycle();
        }
        return bg;
    }

    @Override
    public ObjectMemento createMemento() {
        BgTileImageMemento imageMemento = new BgTileImageMemento();
        imageMemento.setName(getName());
        imageMemento.setFitType(getFitType());
        imageMemento.setImageType(getImageType());
        imageMemento.setImageFileName(getImageFileName());
        imageMemento.setBgType(getBgType());
        imageMemento.setShowName(getShowName());

        return imageMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // A memento of any other type is ignored and leaves every field unchanged.
        if(objectMemento instanceof BgTileImageMemento){
            BgTileImageMemento imageMemento = (BgTileImageMemento) objectMemento;
            setName(imageMemento.getName());
            setImageType(imageMemento.getImageType());
            fitType = imageMemento.getFitType();
            setImageFileName(imageMemento.getImageFileName());
            setBgType(imageMemento.getBgType());
            setShowName(imageMemento.getShowName());
        }
    }



}
