/*
 * Horizontal strip of frame items supplied by the FrameItemMananger singleton through a
 * LongTouchListAdapter, inflated from layout_frame_list_bar. A LockLinearLayoutManager lets
 * setScrollEnabled freeze or allow scrolling. setFrameOnItemTouchListener hands item touches to
 * the caller, and release passes cleanup on to the adapter.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.FrameItemMananger;
import ir.velderex.editfilm.widgets.adapters.LockLinearLayoutManager;
import ir.velderex.editfilm.widgets.adapters.LongTouchListAdapter;

public class FrameListBar extends FrameLayout {

    private RecyclerView frameList;
    private LongTouchListAdapter adapter;
    private LockLinearLayoutManager lockLinearLayoutManager;

    public FrameListBar(Context context) {
        this(context, null);
    }

    public FrameListBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initLayout builds the list once for both code and XML
     * creation.
     */
    public FrameListBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_frame_list_bar, this, true);
        frameList = (RecyclerView) findViewById(R.id.frame_list);
        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(lockLinearLayoutManager);
        adapter = new LongTouchListAdapter(getContext(), FrameItemMananger.getInstance(getContext()));
        frameList.setAdapter(adapter);
    }



    public void release() {
        adapter.release();
    }

    /**
     * Since initLayout always assigns the adapter during construction, this null check passes on
     * any constructed bar.
     */
    public void setFrameOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        if (adapter != null) {
            adapter.setOnItemTouchListener(onItemTouchListener);
        }
    }
    /**
     * Forwards to the layout manager kept from initLayout, which decides whether the strip
     * scrolls.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        lockLinearLayoutManager.setScrollEnabled(scrollEnabled);
    }

}
