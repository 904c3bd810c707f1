/*
 * Keeps a background colour and, for restoring, creates a new ColorBackgroundRes.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

public class ColorBackgroundMemento extends BackgroundMemento {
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
		return new ColorBackgroundRes();
	}
}
