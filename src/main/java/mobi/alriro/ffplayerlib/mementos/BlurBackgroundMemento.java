/*
 * Background memento that adds a blur radius and recreates a BlurBackgroundRes;
 * createBackgroundRes does not pass the radius into the new resource.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

public class BlurBackgroundMemento extends BackgroundMemento {
	private static final long serialVersionUID = 1L;
	private int blurRadius;

	public int getBlurRadius() {
		return blurRadius;
	}

	public void setBlurRadius(int blurRadius) {
		this.blurRadius = blurRadius;
	}

	@Override
	public BackgroundRes createBackgroundRes() {
		return new BlurBackgroundRes();
	}
}
