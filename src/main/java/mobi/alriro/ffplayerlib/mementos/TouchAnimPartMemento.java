/*
 * Snapshot of a touch animation part: canvas and screen size, its time range and duration, the
 * touch points recorded, the time of the last added point and the animation type. Every field is
 * stored and read through plain accessors, with no checks and no derived values.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.TouchData;

public class TouchAnimPartMemento extends ObjectMemento {
	private static final long serialVersionUID = 1L;
	private float canvasWidth;
	private float canvasHeight;
	private long duration;
	private long startTime;
	private long endTime;
	private float screenWidth;
	/**
	 * Touch points in the order they were supplied; stays null until setTouchDataList is called.
	 */
	private List<TouchData> touchDataList;
	private long lastAddTime;
	private TouchStickerAnimType touchStickerAnimType;

	public float getCanvasWidth() {
		return canvasWidth;
	}

	public void setCanvasWidth(float canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public float getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(float canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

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

	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}

	public List<TouchData> getTouchDataList() {
		return touchDataList;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes made to that list also show
	 * in this memento.
	 */
	public void setTouchDataList(List<TouchData> touchDataList) {
		this.touchDataList = touchDataList;
	}

	public long getLastAddTime() {
		return lastAddTime;
	}

	public void setLastAddTime(long lastAddTime) {
		this.lastAddTime = lastAddTime;
	}

	public TouchStickerAnimType getTouchStickerAnimType() {
		return touchStickerAnimType;
	}

	public void setTouchStickerAnimType(TouchStickerAnimType touchStickerAnimType) {
		this.touchStickerAnimType = touchStickerAnimType;
	}
}
