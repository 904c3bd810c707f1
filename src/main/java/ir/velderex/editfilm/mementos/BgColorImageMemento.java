/*
 * Snapshot of a color background that adds an int color to BgImageMemento; createBackgroundRes
 * returns a new BgColorImageRes.
 */
package ir.velderex.editfilm.mementos;

import ir.velderex.editfilm.resources.BgColorImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgColorImageMemento extends BgImageMemento {
	private static final long serialVersionUID = 1L;
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgColorImageRes();
	}
}
