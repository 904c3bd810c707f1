package mobi.alriro.ffplayerlib.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Works out which filter part of a ProjectData is active at a playback time and supplies the
 * matching GPU filter. setTime2 scans every part, keeps the last one containing the time, pushes
 * time and height into the members of a current filter group, and rebuilds the filter and notifies
 * the listener only when the type or spotlight part changed. createPart builds preset parts for
 * certain types and appends them as they are, while addPart trims, removes or splits existing
 * parts so the new one does not overlap them.
 */
public class FilterTimeline {

    private ProjectData timeline;
    private GPUImageFilter currentFilter;
    private FilterPart activePart;

    private long currentTime;

    private OnFilterChangeListener changeListener;

    private GPUFilterType currentFilterType = GPUFilterType.NOFILTER;
    private List<FilterPart> filterParts;

    private Context context;
    private float height;

    public FilterTimeline(ProjectData timeline, Context context) {
        this.timeline = timeline;
        this.filterParts = timeline.getFilterParts();
        this.context = context;
    }

    public void setHeight2(float height) {
        // Stored only; setTime2 passes it to filters that listen for height.
        this.height = height;
    }

    public void setTime2(long time) {
        currentTime = time;
        boolean changed = false;
        boolean findNew = true;
        boolean active = false;
        GPUFilterType oldType = currentFilterType;
        // Every containing part overwrites activePart and the type, so with overlaps the one at
        // the highest index wins.
        for (int i = 0; i < timeline.getFilterPartCount(); i++) {
            FilterPart p = timeline.getFilterPart(i);
            if (p.contains(currentTime)) {
                // findNew restricts the spotlight check to the first containing part; any later
                // containing part resets changed to false, so it ends true only when that first
                // part is also the last and differs from a previous SpotlightFilterPart.
                if (findNew && activePart instanceof SpotlightFilterPart) {
                    findNew = false;
                    if (activePart != p) {
                        changed = true;
                    } else {
                        changed = false;
                    }
                } else {
                    changed = false;
                }
                activePart = p;
                p.onTimeUpdate(currentTime);

                currentFilterType = p.getFilterType();
                active = true;
            }
        }
        if (!active) {
            currentFilterType = GPUFilterType.NOFILTER;
            activePart = null;
        }
        // Time and height go to the filter that was current before any rebuild below, so a newly
        // built filter gets them on the next call.
        if (currentFilter != null && currentFilter instanceof GPUImageFilterGroup) {
            GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) currentFilter;
            for (GPUImageFilter g : filterGroup.getFilters()) {
                if (g instanceof FilterTimeChangeListener) {
                    ((FilterTimeChangeListener) g).setTime(currentTime);
                }

                if (g instanceof FilterHeightChangeListener) {
                    ((FilterHeightChangeListener) g).setHeight(height);
                }
            }
        }

        // Comparing with the type from before the scan means a steady type causes no rebuild or
        // callback.
        if (changed || currentFilterType != oldType) {
            // A spotlight part supplies its own filter object; every other type gets a new filter
            // from the factory.
            if (activePart instanceof SpotlightFilterPart) {
                currentFilter = ((SpotlightFilterPart) activePart).getFilter();
            } else {
                currentFilter = GPUFilterFactory.createFilterForType(context, currentFilterType);
            }

            if (changeListener != null) {
                changeListener.onChangeFilter(currentFilter);
            }
        }


    }

    public FilterPart getActivePart() {
        return activePart;
    }

    public FilterPart createPart(GPUFilterType filterType, long startTime, long endTime) {
        FilterPart newPart;
        // Each preset adds an ordered list of filter items with their given values; SPOTLIGHT gets
        // an interval of 200 and its own part class.
        if (filterType == GPUFilterType.VIDEO_BIG1) {
            MultipleFilterPart multiplePart = new MultipleFilterPart(filterType, startTime, endTime);
            multiplePart.addFilterItem(GPUFilterType.VIDEO_BIG1, 120);
            multiplePart.addFilterItem(GPUFilterType.NOFILTER, 50);
            multiplePart.addFilterItem(GPUFilterType.VIDEO_BIG1_1, 120);
            multiplePart.addFilterItem(GPUFilterType.NOFILTER, 400);
            newPart = multiplePart;
        } else if (filterType == GPUFilterType.VIDEO_BIG2) {
            MultipleFilterPart multiplePart = new MultipleFilterPart(filterType, startTime, endTime);
            multiplePart.addFilterItem(GPUFilterType.VIDEO_BIG2, 180);
            multiplePart.addFilterItem(GPUFilterType.NOFILTER, 300);
            newPart = multiplePart;
        } else if (filterType == GPUFilterType.VIDEO_INVERT) {
            MultipleFilterPart multiplePart = new MultipleFilterPart(filterType, startTime, endTime);
            multiplePart.addFilterItem(GPUFilterType.VIDEO_INVERT, 120);
            multiplePart.addFilterItem(GPUFilterType.NOFILTER, 120);
            newPart = multiplePart;
        } else if (filterType == GPUFilterType.SPOTLIGHT) {
            SpotlightFilterPart spotlightPart = new SpotlightFilterPart(filterType, startTime, endTime, timeline);
            spotlightPart.setIntervalTime(200);
            newPart = spotlightPart;
        } else {
            newPart = new FilterPart(filterType, startTime, endTime);
        }
        // Appended with no overlap handling; addPart is what resolves overlaps.
        timeline.addFilterPart(newPart);

        return newPart;
    }

    public FilterPart addPart(FilterPart newPart) {
        if (newPart == null) {
            return null;
        }
        // Taking the part out first keeps the loop below from comparing it with itself; it is
        // added back afterwards.
        timeline.removeFilterPart(newPart);
        List<FilterPart> addList = new ArrayList<FilterPart>();
        addList.add(newPart);
        Iterator<FilterPart> iterator = timeline.getFilterParts().iterator();
        while (iterator.hasNext()) {
            FilterPart p = iterator.next();
            long oldEndTime = p.getEndTime();
            // Existing part starts inside the new one: dropped if the new one reaches its end,
            // otherwise it starts just after; new 1000–2000 over existing 1500–3000 leaves
            // 2001–3000.
            if (newPart.contains(p.getStartTime())) {
                long newEndTime = newPart.getEndTime();
                if (newEndTime >= p.getEndTime()) {
                    iterator.remove();
                } else {
                    p.setStartTime(newEndTime + 1);
                }
            } else if (newPart.contains(p.getEndTime())) {
                long newStartTime = newPart.getStartTime();
                if (newStartTime <= p.getStartTime()) {
                    iterator.remove();
                } else {
                    p.setEndTime(newStartTime - 1);
                }

            } else if (p.contains(newPart.getStartTime()) && p.contains(newPart.getEndTime())) {
                if (Math.abs(newPart.getStartTime() - p.getStartTime()) < 100 &&
                        Math.abs(newPart.getEndTime() - p.getEndTime()) < 100) {
                    iterator.remove();
                } else if (Math.abs(newPart.getStartTime() - p.getStartTime()) < 100) {
                    p.setStartTime(newPart.getEndTime() + 1);
                } else if (Math.abs(newPart.getEndTime() - p.getEndTime()) < 100) {
                    p.setEndTime(newPart.getStartTime() - 1);
                } else {
                    // Otherwise split: existing 0–5000 around new 2000–3000 becomes 0–1999 plus a
                    // plain FilterPart 3001–5000 carrying only the filter type.
                    p.setEndTime(newPart.getStartTime() - 1);
                    FilterPart addPart = new FilterPart(p.getFilterType(), newPart.getEndTime() + 1,oldEndTime);
                    addList.add(addPart);
                }
            }
        }

        // New parts are added only after the loop, since the list may change during iteration only
        // through the iterator.
        for (FilterPart p : addList) {
            timeline.addFilterPart(p);
        }
        return newPart;
    }

    public void updateAnimations() {
        // Walks the list cached in the constructor and releases each SpotlightFilterPart in it.
        for (FilterPart p : filterParts ) {
            if (p instanceof SpotlightFilterPart) {
                SpotlightFilterPart spotlightFilterPart = (SpotlightFilterPart) p;
                spotlightFilterPart.release();
            }
        }
    }

    public GPUImageFilter getCurrentFilter() {
        return currentFilter;
    }

    public void setChangeListener(OnFilterChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setCurrentFilterType(GPUFilterType currentFilterType) {
        // This is the value setTime2 compares against, so setting it can force or suppress the
        // next rebuild.
        this.currentFilterType = currentFilterType;
    }

    public static interface OnFilterChangeListener {
        void onChangeFilter(GPUImageFilter filter);
    }
}
