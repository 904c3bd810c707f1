/*
 * Saves a background like BgImageMemento but restores it as a BgTileImageRes, since only the
 * resource factory is overridden.
 */
package ir.velderex.editfilm.mementos;

import ir.velderex.editfilm.resources.BgTileImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgTileImageMemento extends BgImageMemento {
	private static final long serialVersionUID = 1L;

	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgTileImageRes();
	}
}
