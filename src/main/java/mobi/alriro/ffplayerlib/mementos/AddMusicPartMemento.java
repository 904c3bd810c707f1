/*
 * Serializable snapshot of a music segment placed on the video: the music resource, the video
 * start and end times it spans, its length both as time and as a frame count, and an
 * AudioPartMemento nested inside it. It has only getters and setters, and nothing checks that the
 * fields agree with each other.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class AddMusicPartMemento extends ObjectMemento{
	private static final long serialVersionUID = 1L;
	private MusicRes musicRes;
	private long startVideoTime;
	private long endVideoTime;
	private long lengthInTime;
	private long lengthInFrame;
	/**
	 * Nested memento that is serialized together with this object when it is written, and stays
	 * null if never set.
	 */
	private AudioPartMemento audioPartMemento;

	
	
	public MusicRes getMusicRes() {
		return musicRes;
	}
	public void setMusicRes(MusicRes musicRes) {
		this.musicRes = musicRes;
	}
	public long getStartVideoTime() {
		return startVideoTime;
	}
	public void setStartVideoTime(long startVideoTime) {
		this.startVideoTime = startVideoTime;
	}
	public long getEndVideoTime() {
		return endVideoTime;
	}
	public void setEndVideoTime(long endVideoTime) {
		this.endVideoTime = endVideoTime;
	}
	public long getLengthInTime() {
		return lengthInTime;
	}
	public void setLengthInTime(long lengthInTime) {
		this.lengthInTime = lengthInTime;
	}
	public long getLengthInFrame() {
		return lengthInFrame;
	}
	public void setLengthInFrame(long lengthInFrame) {
		this.lengthInFrame = lengthInFrame;
	}
	public AudioPartMemento getAudioPartMemento() {
		return audioPartMemento;
	}
	public void setAudioPartMemento(AudioPartMemento audioPartMemento) {
		this.audioPartMemento = audioPartMemento;
	}


}
