/*
 * Holds the editable state of an animated text sticker as plain fields: text, three colors, border
 * flag, font name, two alignments, shadow radius and animation type. Each field is set and read
 * through a getter and setter pair with no validation or conversion. createVideoSticker builds a
 * fresh AnimTextSticker only from the shared context, not from these fields.
 */
package mobi.alriro.animtext.mementos;

import android.graphics.Color;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import mobi.alriro.lib.instatextview.text.TextDrawer.TEXTALIGN;

public class AnimTextStickerMemento extends TouchVideoStickerMemento {

	/**
	 * Java serialization compares this value with the one in a stored stream, so changing it makes
	 * earlier serialized mementos fail to load.
	 */
	private static final long serialVersionUID = -8454892519609356159L;

	private String charSequence;

	/**
	 * All three colors start as Color.WHITE, so a memento that never has a color set still yields
	 * that color rather than the int default 0.
	 */
	private int textColor = Color.WHITE;
	private int shadowColor = Color.WHITE;
	private int borderColor = Color.WHITE;

	private boolean isUseBorder;
	private String fontName;

	/**
	 * The alignments, animation type, font name and text stay null until set, and their getters
	 * return null in that case; radiusShadow starts at 0.
	 */
	private TEXTALIGN align;
	private SHADOWALIGN shadowAlign;
	private AnimTextType animTextType;

	private float radiusShadow;


	public AnimTextType getAnimTextType() {
		return animTextType;
	}

	public void setAnimTextType(AnimTextType animTextType) {
		this.animTextType = animTextType;
	}

	/**
	 * Reads the static SharedState.sharedContext when called, so that context has to be set before
	 * this runs.
	 */
	@Override
	public VideoSticker createVideoSticker() {
		return new AnimTextSticker(SharedState.sharedContext);
	}


	public SHADOWALIGN getShadowAlign() {
		return shadowAlign;
	}

	public void setShadowAlign(SHADOWALIGN shadowAlign) {
		this.shadowAlign = shadowAlign;
	}

	public String getCharSequence() {
		return charSequence;
	}

	public void setCharSequence(String charSequence) {
		this.charSequence = charSequence;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getRadiusShadow() {
		return radiusShadow;
	}

	public void setRadiusShadow(float radiusShadow) {
		this.radiusShadow = radiusShadow;
	}

	public boolean isUseBorder() {
		return isUseBorder;
	}

	public void setUseBorder(boolean isUseBorder) {
		this.isUseBorder = isUseBorder;
	}

	public TEXTALIGN getAlign() {
		return align;
	}

	public void setAlign(TEXTALIGN align) {
		this.align = align;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

}
