/*
 * Turns one stored colour into a solid square background bitmap, in place of the image file its
 * parent class would load. The memento pair saves and restores the name, background type, display
 * name and colour. Fit type and image file fields are not carried, because the bitmap depends only
 * on the colour.
 */
package ir.velderex.editfilm.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.mementos.BgColorImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgColorImageRes extends BgImageRes{

    protected int color;

    @Override
    public Bitmap getLocalImageBitmap() {
        // The side is 800 pixels, or 600 on low-end phones; a 600 square holds about 56% of the
        // pixels of an 800 square.
        int wSize = 800;
        if(RightVideoApplication.isLowPhone){
            wSize = 600;
        }
        // RGB_565 has no alpha channel, so any translucency in color is not kept in the returned
        // bitmap.
        Bitmap bg = Bitmap.createBitmap(wSize, wSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bg);
        canvas.drawColor(color);
        return bg;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public ObjectMemento createMemento() {
        BgColorImageMemento memento = new BgColorImageMemento();
        memento.setName(getName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // A memento of any other type is ignored and leaves every field unchanged.
        if(objectMemento instanceof BgColorImageMemento){
            BgColorImageMemento memento = (BgColorImageMemento) objectMemento;
            setName(memento.getName());
            setBgType(memento.getBgType());
            setShowName(memento.getShowName());
            color = memento.getColor();
        }
    }
}
