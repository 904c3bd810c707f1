package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Marks a GPU filter type as active over a closed time span, and saves or restores that span and
 * type through a FilterPartMemento. Subclasses can change filterType and react to playback time
 * through onTimeUpdate, while orifilterType keeps the type given at construction.
 */
public class FilterPart implements TimeRange,ObjectOriginator{

	protected GPUFilterType filterType = GPUFilterType.NOFILTER;
	private GPUFilterType orifilterType = GPUFilterType.NOFILTER;

	/**
	 * Both bounds are inclusive in contains.
	 */
	protected long startTime;
	protected long endTime;
	protected double lengthInTime;

	public FilterPart() {
	}
	public FilterPart(GPUFilterType type, long startTime, long endTime) {
		filterType = type;
		orifilterType = type;
		this.startTime = startTime;
		this.endTime = endTime;
		lengthInTime = this.endTime - this.startTime;
	}

	public GPUFilterType getFilterType() {
		return filterType;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public void setStartTime(long startTime) {
		// Each setter recomputes lengthInTime so it always matches the current bounds.
		this.startTime = startTime;
		lengthInTime = this.endTime - startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		lengthInTime = endTime - this.startTime;
	}

	@Override
	public boolean contains(long time) {
		// Closed range: a part from 1000 to 2000 contains 2000, which is why neighbouring parts
		// are kept one unit apart.
		return startTime <= time && time <= endTime;
	}

	@Override
	public int hashCode() {
		// Based on the construction-time type, so it stays the same when a subclass changes
		// filterType.
		return orifilterType.hashCode();
	}

	/**
	 * Empty by default; the timeline calls it for each part containing the current time.
	 */
	public void onTimeUpdate(long time) {

	}


	public FilterPartMemento toMemento(){
		FilterPartMemento memento = new FilterPartMemento();
		memento.setStartTime(startTime);
		memento.setEndTime(endTime);
		memento.setLengthInTime(lengthInTime);
		memento.setFilterType(filterType);
		memento.setOriFilterType(orifilterType);
		return memento;
	}
	@Override
	public ObjectMemento createMemento() {
		
		return toMemento();
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof FilterPartMemento){
			FilterPartMemento partMemento = (FilterPartMemento) memento;
			startTime = partMemento.getStartTime();
			endTime = partMemento.getEndTime();
			lengthInTime = partMemento.getLengthInTime();
			filterType = partMemento.getFilterType();
			orifilterType = partMemento.getOriFilterType();
		}

	}
	@Override
	public long getOriginatorMark() {
		return 0;
	}
}
