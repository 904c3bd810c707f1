/*
 * Holds a frame part's state: start and end times, frame width and height as floats, an integer
 * phoneWidth and a FramePartType, each with a plain getter and setter. The GIF memento extends it
 * with a file path.
 */
package mobi.alriro.ffplayerlib.mementos;

public class FramePartMemento extends ObjectMemento {
	private static final long serialVersionUID = 1L;
	private long startTime;
	private long endTime;
	private float frameWidth;
	private float frameHeight;
	private int phoneWidth;
	private FramePartType framePartType;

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

	public float getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(float frameWidth) {
		this.frameWidth = frameWidth;
	}

	public float getFrameHeight() {
		return frameHeight;
	}

	public void setFrameHeight(float frameHeight) {
		this.frameHeight = frameHeight;
	}

	public int getPhoneWidth() {
		return phoneWidth;
	}

	public void setPhoneWidth(int phoneWidth) {
		this.phoneWidth = phoneWidth;
	}

	public FramePartType getFramePartType() {
		return framePartType;
	}

	public void setFramePartType(FramePartType framePartType) {
		this.framePartType = framePartType;
	}
}
