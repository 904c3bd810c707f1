/*
 * Linear layout manager with a scroll lock: while scrollEnabled is false, both canScroll checks
 * report false, so the RecyclerView scrolls in neither direction; otherwise the normal
 * orientation-based answer is kept.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be locked (while an item is long-pressed).
 */
public class LockLinearLayoutManager extends LinearLayoutManager {
    /**
     * Starts true, so it acts as a plain LinearLayoutManager until locked.
     */
    private boolean scrollEnabled = true;

    public LockLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
