/*
 * Common saved state of a video sticker: time range, canvas size, touch type, image source and an
 * ordered list of show-state mementos. Each subclass supplies createVideoSticker, which rebuilds
 * its concrete sticker from its own fields. imageType and srcFilePath are protected so that
 * subclasses can read them directly.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;

public abstract class VideoStickerMemento extends ObjectMemento {
	private static final long serialVersionUID = 1L;
	private long startTime;
	private long endTime;
	private int canvasWidth;
	private int canvasHeight;
	private VideoSticker.TouchType touchType;
	protected WBRes.LocationType imageType;
	protected String srcFilePath;
	/**
	 * Starts empty rather than null, so addLocationMemento can append at once; entries keep the
	 * order they were added in.
	 */
	private List<StickerShowStateMemento> locationMementos = new ArrayList<StickerShowStateMemento>();

	public abstract VideoSticker createVideoSticker();

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public VideoSticker.TouchType getTouchType() {
		return touchType;
	}

	public void setTouchType(VideoSticker.TouchType touchType) {
		this.touchType = touchType;
	}

	public WBRes.LocationType getImageType() {
		return imageType;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	public String getSrcFilePath() {
		return srcFilePath;
	}

	public void setSrcFilePath(String srcFilePath) {
		this.srcFilePath = srcFilePath;
	}

	public void addLocationMemento(StickerShowStateMemento memento) {
		locationMementos.add(memento);
	}

	/**
	 * Returns the live list, not a copy, so a caller that modifies it changes this memento.
	 */
	public List<StickerShowStateMemento> getLocationMementos() {
		return locationMementos;
	}
}
