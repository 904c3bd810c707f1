/*
 * Fragment showing user-made stickers in a five-column grid, backed by a DiyStickerAssetsManager
 * supplied through initData. It forwards item taps, delete taps and add taps from the adapter to a
 * StickerSelectGridFragment listener. After a delete or an add, a hint text is shown whenever the
 * adapter holds at most one item. initData must come before the view is created, since
 * onCreateView hands the manager to the adapter.
 */
package ir.velderex.editfilm.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.DiyStickerAssetsManager;
import ir.velderex.editfilm.widgets.adapters.DiyStickerSelectAdapter;

public class DiyStickerSelectGridFragment extends Fragment {
    private RecyclerView recyclerView;
    private DiyStickerSelectAdapter adapter;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private TextView diy_txt;
    private DiyStickerAssetsManager manager;

    public void initData(DiyStickerAssetsManager DiyStickerAssetsManager) {
        manager = DiyStickerAssetsManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        diy_txt = (TextView) view.findViewById(R.id.diy_txt);
        // This local shadows the manager field, which is why the field is reached as this.manager
        // below.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(manager);
        adapter = new DiyStickerSelectAdapter(getContext(), this.manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (listener != null) {
                    // Adapter positions run one ahead of manager indices, so position 1 maps to
                    // resource 0.
                    listener.onTemplateIconItemClick(DiyStickerSelectGridFragment.this.manager.getRes(pos - 1));
                }
            }

            @Override
            public void onItemDelBtnClick(int pos) {
                if (listener != null) {
                    listener.onItemDelBtnClick(pos);
                }
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemAddClick() {
                if (listener != null) {
                    listener.onItemAddClick();
                }
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same rule as after an add or a delete: the hint is hidden once the adapter holds more
        // than one item.
        if (adapter.getItemCount() > 1) {
            diy_txt.setVisibility(View.GONE);
        } else {
            diy_txt.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Afterwards adapter is null, so addDataDiySticker and removeDataDiySticker do nothing until
     * onCreateView builds a new adapter.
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

    /**
     * Acts only while an adapter exists. The new resource goes into the manager that the adapter
     * was built on.
     */
    public void addDataDiySticker(){
        if(adapter != null){
            manager.addRes();
        }
    }

    /**
     * Passes the position to the adapter unchanged. It does nothing before the view is created or
     * after clearBitmapMemory.
     */
    public void removeDataDiySticker(int pos){
        if(adapter != null){
            adapter.removeData(pos);
        }
    }

}
