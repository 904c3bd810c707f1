/*
 * Repeats one template AudioPart as many times as needed to cover a video time range, so a music
 * clip can be laid over that span. setTimeRange rebuilds the audioParts list from copies of the
 * template whenever the range changes. The ranged constructor also derives a sample count and
 * stamps an originator mark from the clock. buildMemento captures the range, music resource, mark
 * and the template's own memento; restoreFromMemento puts them back, restores the template first
 * and then rebuilds the copies from it.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.resource.MusicRes;

public class AddMusicPart implements ObjectOriginator {

	private MusicRes musicRes;

	private long startTime;
	private long endTime;
	private long lengthInTime;
	private List<AudioPart> audioParts;

	private AudioPart audioPart;

	private long sampleCount;

	private long originatorMark;

	/**
	 * Leaves the list empty and both the originator mark and the sample count at 0 until they are
	 * set elsewhere.
	 */
	public AddMusicPart(AudioPart audioPart) {
		this.audioPart = audioPart;
		audioParts = new ArrayList<AudioPart>();
	}

	public AddMusicPart(AudioPart audioPart, long startTime, long endTime) {
		this.audioPart = audioPart;
		audioParts = new ArrayList<AudioPart>();
		setTimeRange(startTime, endTime);
		// Range length divided by the source's per-sample duration, rounded; for example a range
		// of 10000 with 0.02 gives 500000.
		sampleCount = Math.round((endTime-startTime)/audioPart.getSource().getDurationSeconds());
		originatorMark = System.currentTimeMillis();
	}

	public void setMusicRes(MusicRes musicRes) {
		this.musicRes = musicRes;
	}


	public void setTimeRange(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		lengthInTime = endTime - startTime;
		// Clearing first means each call replaces the copies instead of appending to them.
		audioParts.clear();
		long time = 0;
		// Adds copies until their summed length reaches the range, so the last copy may overrun
		// it: a range of 10000 with 3000-long parts gives 4 copies (12000). A zero or negative
		// range adds none.
		while (time < lengthInTime) {
			AudioPart part = audioPart.copy();
			audioParts.add(part);
			time += part.getLengthInTime();
		}
	}

	public int getSampleCount() {
		return (int)sampleCount;
	}

	public boolean contains(long time) {
		// Half-open range: the start is inside, the end is not.
		return startTime <= time && time < endTime;
	}

	public List<AudioPart> getAudioParts() {
		return audioParts;
	}

	public long getStartTime() {
		return startTime;
	}

	public AudioPart getAudioPart() {
		return audioPart;
	}

	public AddMusicPartMemento buildMemento(){
		AddMusicPartMemento memento = new AddMusicPartMemento();
		memento.setMusicRes(musicRes);
		memento.setStartVideoTime(startTime);
		memento.setEndVideoTime(endTime);
		memento.setLengthInTime(lengthInTime);
		memento.setAudioPartMemento(audioPart.toMemento());
		memento.setOriginatorMark(originatorMark);
		return memento;
	}
	@Override
	public ObjectMemento createMemento() {
		
		return buildMemento();
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof AddMusicPartMemento) {
			AddMusicPartMemento partMemento = (AddMusicPartMemento) memento;
			musicRes = partMemento.getMusicRes();
			startTime = partMemento.getStartVideoTime();
			endTime = partMemento.getEndVideoTime();
			lengthInTime = partMemento.getLengthInTime();
			originatorMark = partMemento.getOriginatorMark();
			if(audioPart != null){
				audioPart.restoreFromMemento(partMemento.getAudioPartMemento());
			}
			// Runs after the template is restored so the rebuilt copies take its restored times.
			setTimeRange(startTime, endTime);
		}
	}
	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}

}
