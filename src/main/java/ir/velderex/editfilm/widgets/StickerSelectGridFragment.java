/*
 * Shows the stickers of a VideoStickerManager in a five-column grid and reports a tapped sticker
 * to a registered listener as the manager's resource at the tapped position. initData has to run
 * before the view is created, because onCreateView builds the adapter from the stored manager.
 * clearBitmapMemory empties the adapter and detaches it from the RecyclerView, so the fragment
 * holds no adapter again until its view is recreated.
 */
package ir.velderex.editfilm.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.VideoStickerManager;
import ir.velderex.editfilm.widgets.adapters.StickerSelectAdapter;

import mobi.alriro.lib.resource.WBRes;

/**
 * One sticker group's page of the sticker panel: a grid of its stickers.
 */
public class StickerSelectGridFragment extends Fragment {
    private RecyclerView recyclerView;
    private StickerSelectAdapter adapter;
    /**
     * Null until a listener is set, and taps are then ignored; this class only ever calls
     * onTemplateIconItemClick.
     */
    private OnStickerIconItemClickListener listener;
    private VideoStickerManager manager;

    public interface OnStickerIconItemClickListener {
        void onTemplateIconItemClick(WBRes res);

        void onItemDelBtnClick(int position);

        void onItemAddClick();

        void onGiphySearchClick();
    }

    /**
     * The stored manager is read once, when onCreateView builds the adapter, so it must be set
     * before that.
     */
    public void initData(VideoStickerManager manager) {
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new StickerSelectAdapter(getContext(), manager);
        // The clicked position goes straight to manager.getRes, so adapter positions and manager
        // indices have to match one to one.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    listener.onTemplateIconItemClick(manager.getRes(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void setOnTemplateIconItemClickListener(OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the adapter's contents before dropping it, then unhooks it from the RecyclerView and
     * removes the child views. It also works before onCreateView, since both fields are checked
     * for null.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }
}
