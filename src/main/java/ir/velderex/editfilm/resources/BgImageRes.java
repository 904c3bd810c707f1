/*
 * Background resource backed by an image file, adding a BgResType tag and a display name on top of
 * BackgroundRes. Images and icons located in assets are decoded here, with a reduced load on
 * weaker devices; other location types go to the parent's loaders. The memento pair copies name,
 * fit type, image type, image file, background type and display name. Tile and colour subclasses
 * override these methods with their own memento types.
 */
package ir.velderex.editfilm.resources;

import android.graphics.Bitmap;

import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.mementos.BgImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;

public class BgImageRes extends BackgroundRes{

    private BgResType bgType;
    private String showName;

    public BgImageRes() {
        // Defaults to IMAGE, so a bare instance stays a full-image background until setBgType
        // changes it.
        bgType = BgResType.IMAGE;
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // With no image location set there is nothing to load, so null is returned.
        if(imageType == null){
            return null;
        }
        if(imageType == WBRes.LocationType.ASSERT){
            // On low-end phones the asset goes to the sampled loader with a sample size of 2;
            // other phones load it unsampled.
            if(RightVideoApplication.isLowPhone){
                int inSampleSize = 2;
                return BitmapUtils.loadAssetBitmapSampled(getResources(), imageFileName, inSampleSize);
            }else{
                return BitmapUtils.loadAssetBitmap(getResources(), imageFileName);
            }
        }else {
            return super.getLocalImageBitmap();
        }
    }

    @Override
    public Bitmap getIconBitmap() {
        // Icons check isMediumPhone rather than isLowPhone, so the two device flags govern icons
        // and full images separately.
        if(getIconType() == WBRes.LocationType.ASSERT){
            if(RightVideoApplication.isMediumPhone){
                return BitmapUtils.loadAssetBitmapSampled(getResources(), getIconFileName(), 2);
            }else{
                return BitmapUtils.loadAssetBitmap(getResources(), getIconFileName());
            }
        }else {
            return super.getIconBitmap();
        }
    }

    public BgResType getBgType() {
        return bgType;
    }

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }




    @Override
    public ObjectMemento createMemento() {
        BgImageMemento bgImageMemento = new BgImageMemento();
        bgImageMemento.setName(getName());
        // Fit type is read through its getter here but written back straight to the field on
        // restore.
        bgImageMemento.setFitType(getFitType());
        bgImageMemento.setImageType(getImageType());
        bgImageMemento.setImageFileName(getImageFileName());
        bgImageMemento.setBgType(bgType);
        bgImageMemento.setShowName(showName);
        return bgImageMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // A memento of any other type is ignored and leaves every field unchanged.
        if(objectMemento instanceof BgImageMemento){
            BgImageMemento bgImageMemento = (BgImageMemento) objectMemento;
            setName(bgImageMemento.getName());
            fitType = bgImageMemento.getFitType();
            setImageType(bgImageMemento.getImageType());
            setImageFileName(bgImageMemento.getImageFileName());
            showName = bgImageMemento.getShowName();
            bgType = bgImageMemento.getBgType();
        }
    }

    /**
     * Returns 0 for every instance.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
