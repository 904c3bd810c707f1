/*
 * Snapshot of an image background that adds a BgResType and a shown name to BackgroundMemento.
 */
package ir.velderex.editfilm.mementos;

import ir.velderex.editfilm.resources.BgImageRes;
import ir.velderex.editfilm.resources.BgResType;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgImageMemento extends BackgroundMemento {
	private static final long serialVersionUID = 1L;
	private BgResType bgType;
	private String showName;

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

	/**
	 * Returns a new BgImageRes with no fields set; BgColorImageMemento overrides it to return a
	 * BgColorImageRes.
	 */
	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgImageRes();
	}
}
