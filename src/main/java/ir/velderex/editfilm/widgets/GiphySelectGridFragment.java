/*
 * Fragment showing Giphy stickers in a four-column grid, backed by GiphyStickerSelectAdapter with
 * data from a GiphyAssetsManager. initData must supply the manager before onCreateView, which
 * hands it to the adapter. Item clicks, delete clicks and the search entry are forwarded to a
 * StickerSelectGridFragment listener. At creation and after each delete or search click, a hint
 * text is shown only while the adapter holds at most one item. clearBitmapMemory empties the
 * adapter and detaches it from the grid.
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
import ir.velderex.editfilm.resources.GiphyAssetsManager;
import ir.velderex.editfilm.widgets.adapters.GiphyStickerSelectAdapter;

public class GiphySelectGridFragment extends Fragment {


        private RecyclerView recyclerView;
        private GiphyStickerSelectAdapter adapter;
        private GiphyAssetsManager manager;
        private TextView diy_txt;

        private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
        public void initData(GiphyAssetsManager manager) {
            this.manager = manager;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view =  inflater.inflate(R.layout.giphy_sticker_grid_fragment, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            diy_txt = (TextView) view.findViewById(R.id.giphy_txt);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(),4);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GiphyStickerSelectAdapter(getContext());
            adapter.setSelectViewHolder(manager);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new GiphyStickerSelectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if(listener!=null){
                        // The clicked position is shifted down by one before lookup, so adapter
                        // position 1 maps to resource 0 in the manager.
                        listener.onTemplateIconItemClick(manager.getRes(index-1));
                    }
                }

                @Override
                public void onItemDelBtnClick(int index) {
                    if(listener!=null){
                        listener.onItemDelBtnClick(index);
                    }
                    // The hint is refreshed after the listener has run, so it reflects the item
                    // count once the caller has handled the delete.
                    if (adapter.getItemCount()>1){
                        diy_txt.setVisibility(View.GONE);
                    }else {
                        diy_txt.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGiphySearchClick() {
                    if(listener!=null){
                        listener.onGiphySearchClick();
                    }
                    if (adapter.getItemCount()>1){
                        diy_txt.setVisibility(View.GONE);
                    }else {
                        diy_txt.setVisibility(View.VISIBLE);
                    }

                }
            });
            // Same rule as in the callbacks: the hint text stays visible only while the adapter
            // has at most one item.
            if (adapter.getItemCount()>1){
                diy_txt.setVisibility(View.GONE);
            }else {
                diy_txt.setVisibility(View.VISIBLE);
            }

            return view;

        }

        public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener){
            this.listener = listener;
        }


        /**
         * Afterwards the adapter field is null, so removeDataGiphySticker does nothing until
         * onCreateView builds a new adapter.
         */
        public void clearBitmapMemory(){
            if(adapter != null){
                adapter.clearAll();
            }
            adapter = null;
            if(recyclerView != null){
                recyclerView.setAdapter(null);
                recyclerView.removeAllViews();
            }
        }

        public void removeDataGiphySticker(int id) {
            if (adapter !=null){
                adapter.removeData(id);
            }

        }
    }
