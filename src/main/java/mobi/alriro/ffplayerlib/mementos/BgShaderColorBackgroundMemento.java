/*
 * Background memento for a color shader background that stores up to three colors and recreates a
 * BgShaderColorImageRes.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;

public class BgShaderColorBackgroundMemento extends BackgroundMemento {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integers start as null, so an unset color can be told apart from any int color value.
	 */
	private Integer startColor = null;
	private Integer centerColor = null;
	private Integer endColor = null;

	public Integer getStartColor() {
		return startColor;
	}

	public void setStartColor(Integer startColor) {
		this.startColor = startColor;
	}

	public Integer getCenterColor() {
		return centerColor;
	}

	public void setCenterColor(Integer centerColor) {
		this.centerColor = centerColor;
	}

	public Integer getEndColor() {
		return endColor;
	}

	public void setEndColor(Integer endColor) {
		this.endColor = endColor;
	}

	/**
	 * Builds a fresh resource; none of the three colors are passed to it by this method.
	 */
	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgShaderColorImageRes();
	}
}
