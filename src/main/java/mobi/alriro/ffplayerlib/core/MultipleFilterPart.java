/*
 * Holds a filter part whose active GPU filter cycles through a list of timed items as playback
 * time advances, while it keeps the filter type it was created with. addFilterItem builds the
 * cycle, and onTimeUpdate picks the current filter from it. toMemento2 and restoreFromMemento
 * carry the times, the current and original types and the item list to and from a memento.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FilterItem;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MultipleFilterPart extends FilterPart {
    /**
     * Only the three-argument constructor or restoreFromMemento sets this; the no-argument
     * constructor leaves it unset.
     */
    private  List<FilterItem> filterItems;
    /**
     * Keeps the constructor's filter type, because onTimeUpdate overwrites filterType.
     */
    private GPUFilterType flickerType;
    /**
     * Start of the current cycle; -1 until the first update resets it.
     */
    private long lastTime = -1;

    public MultipleFilterPart(){
        super();
    }


    public MultipleFilterPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
        flickerType = filterType;
        filterItems = new ArrayList<>();
    }

    /**
     * Finds the first item whose running total of durations exceeds the time since lastTime. With
     * items (A,100) and (B,200), an elapsed 50 picks A, and 150 picks B because the totals are 100
     * then 300.
     */
    @Override
    public void onTimeUpdate(long timeUs) {

        long deltaT = timeUs - lastTime;
        // A backward jump makes deltaT negative, so with non-negative item times the first item
        // wins and the cycle restarts from here.
        if (deltaT < 0) {
            lastTime = timeUs;
        }
        boolean find = false;
        long dif = 0;
        for (FilterItem item : filterItems) {
            dif += item.time;
            if (deltaT < dif) {
                filterType = item.filterType;
                find = true;
                break;
            }
        }
        // Past the whole cycle, for example 350 in the case above, nothing matches. The cycle
        // restarts at timeUs and filterType stays as it was for this call; an empty list lands
        // here on every call.
        if (!find) {
            lastTime = timeUs;
        }
    }

    public void addFilterItem(GPUFilterType type, long time) {
        FilterItem item = new FilterItem(type, time);
        filterItems.add(item);
    }


    @Override
    public FilterPartMemento toMemento() {
        return toMemento2();
    }

    public MultipleFilterPartMemento toMemento2(){
        MultipleFilterPartMemento m = new MultipleFilterPartMemento();
        m.setStartTime(startTime);
        m.setEndTime(endTime);
        m.setLengthInTime(lengthInTime);
        m.setFilterType(filterType);
        m.setFlickerType(flickerType);
        m.setFilterItemList(filterItems);
        return m;
    }

    /**
     * Other memento types are ignored, leaving the part unchanged.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof MultipleFilterPartMemento) {
            MultipleFilterPartMemento m = (MultipleFilterPartMemento) memento;
            this.startTime = m.getStartTime();
            this.endTime = m.getEndTime();
            this.filterType = m.getFilterType();
            this.lengthInTime = m.getLengthInTime();
            this.flickerType = m.getFlickerType();
            this.filterItems = m.getFilterItemList();
        }
    }

    @Override
    public ObjectMemento createMemento() {
        return toMemento2();
    }


}
