/*
 * Shows the filter choices from the FilterItemMananger singleton as a horizontal list driven by
 * LongTouchListAdapter. The layout manager is kept so setScrollEnabled can lock or unlock
 * scrolling. Item touches reach the caller through setFilterOnItemTouchListener, and release
 * forwards cleanup to the adapter.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.FilterItemMananger;
import ir.velderex.editfilm.widgets.adapters.LockLinearLayoutManager;
import ir.velderex.editfilm.widgets.adapters.LongTouchListAdapter;

public class FilterEffectBar extends FrameLayout {

    private RecyclerView filterList;
    private LongTouchListAdapter adapter;
    private LockLinearLayoutManager lockLinearLayoutManager;

    public FilterEffectBar(Context context) {
        this(context, null);
    }

    public FilterEffectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated and the list built once,
     * whether the bar is created in code or from XML.
     */
    public FilterEffectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_effect_filter_bar, this, true);
        filterList = (RecyclerView) findViewById(R.id.filter_list);
        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(lockLinearLayoutManager);
        adapter = new LongTouchListAdapter(getContext(), FilterItemMananger.getInstance(getContext()));
        filterList.setAdapter(adapter);
    }



    /**
     * initLayout always assigns the adapter in the constructor, so it is set by the time this
     * runs.
     */
    public void release() {
        adapter.release();
    }

    public void setFilterOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        if (adapter != null) {
            adapter.setOnItemTouchListener(onItemTouchListener);
        }
    }
    public void setScrollEnabled(boolean scrollEnabled) {
        lockLinearLayoutManager.setScrollEnabled(scrollEnabled);
    }

}
