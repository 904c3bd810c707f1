/*
 * Abstract base for saved background settings: a name, how the image fits, the image file name and
 * where that image is located. Each subclass adds its own parameters and implements
 * createBackgroundRes, the factory that turns the saved kind back into a live resource.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

public abstract class BackgroundMemento extends ObjectMemento {
	private static final long serialVersionUID = 1L;
	private String name;
	private WBImageRes.FitType fitType;
	/**
	 * Protected, unlike the other fields, so subclasses can read or set it directly.
	 */
	protected String imageFileName;
	private WBRes.LocationType imageType;

	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WBImageRes.FitType getFitType() {
		return fitType;
	}

	public void setFitType(WBImageRes.FitType fitType) {
		this.fitType = fitType;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public WBRes.LocationType getImageType() {
		return imageType;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	/**
	 * Each shown subclass returns a new resource of its matching type without copying these fields
	 * into it.
	 */
	public abstract BackgroundRes createBackgroundRes();
}
