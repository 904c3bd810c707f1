package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Describes a slice of a MediaAudioSource between two times, with its length and a derived sample
 * count. Copies share the same source object and recompute their values, and the part can be saved
 * to and restored from an AudioPartMemento.
 */
public class AudioPart extends VideoPartBase{
	private MediaAudioSource source;
	private long startTime;
	private long endTime;
	private int samplesLength;

	public AudioPart(MediaAudioSource source) {
		this.source = source;
	}

	public AudioPart(MediaAudioSource source, long startTime, long endTime) {
		this.source = source;
		this.startTime = startTime;
		this.endTime = endTime;
		lengthInTime = endTime - startTime;
		// Length divided by the source's per-sample duration, truncated: 3000 with 0.02 gives 150.
		samplesLength = (int)(lengthInTime/source.getDurationSeconds());
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public AudioPart copy() {
		// New instance over the same source, so samplesLength is recomputed rather than copied.
		return new AudioPart(source, startTime, endTime);
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public VideoPartBase duplicate() {
		return copy();
	}

	public MediaAudioSource getSource() {
		return source;
	}

	public AudioPartMemento toMemento(){
		AudioPartMemento memento = new AudioPartMemento();
		// Without a source the memento is returned with none of its fields set.
		if(source != null) {
			memento.setAuidoPath(source.path);
			memento.setStartTime(startTime);
			memento.setEndTime(endTime);
			memento.setSamplesLength(samplesLength);
		}
		return memento;
	}
	@Override
	public ObjectMemento createMemento() {
		
		return toMemento();
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof AudioPartMemento) {
			AudioPartMemento partMemento = (AudioPartMemento) memento;
			startTime = partMemento.getStartTime();
			endTime = partMemento.getEndTime();
			lengthInTime = endTime - startTime;
			samplesLength = partMemento.getSamplesLength();
		}
	}
	@Override
	public long getOriginatorMark() {
		return 0;
	}

}
