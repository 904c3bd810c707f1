/*
 * Wraps a horizontal RecyclerView, inflated from a layout and backed by a TouchListAdapter created
 * in the constructor. Callers reach the adapter only through setClickListener, which passes a
 * listener on, and release, which calls the adapter's own release.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.adapters.OnClickResListener;
import ir.velderex.editfilm.widgets.adapters.TouchListAdapter;

public class TouchAnimListView extends FrameLayout {

    private RecyclerView recyclerView;
    private TouchListAdapter adapter;

    public TouchAnimListView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public TouchAnimListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_touch_anim_list, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new TouchListAdapter(getContext());
        // Horizontal layout, not reversed, so items run left to right.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
    }

    public void setClickListener(OnClickResListener listener) {
        adapter.setListener(listener);
    }

    public void release() {
        // Only the adapter is released; the RecyclerView keeps it as its adapter.
        adapter.release();
    }
}
