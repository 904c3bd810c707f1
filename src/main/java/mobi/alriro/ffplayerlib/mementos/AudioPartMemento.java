/*
 * Holds an audio part's state as a memento: the audio path, start and end times and a sample
 * length, each with a plain getter and setter.
 */
package mobi.alriro.ffplayerlib.mementos;

public class AudioPartMemento extends ObjectMemento {
	private static final long serialVersionUID = 1L;
	private String auidoPath;
	private long startTime;
	private long endTime;
	private int samplesLength;

	public String getAuidoPath() {
		return auidoPath;
	}

	public void setAuidoPath(String auidoPath) {
		this.auidoPath = auidoPath;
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

	public int getSamplesLength() {
		return samplesLength;
	}

	public void setSamplesLength(int samplesLength) {
		this.samplesLength = samplesLength;
	}
}
