/*
 * Lists the icons of the stickers held by a VideoStickerManager, one full-width row of fixed
 * height each. Taps are reported through an AdapterView.OnItemClickListener, with a null parent
 * and the position also used as the id. Every holder created is recorded so clearAll can free the
 * icon bitmaps.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.VideoStickerManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.SelectViewHolder> {
    private Context context;
    private VideoStickerManager stickrAssetsManager;
    /**
     * Filled by onCreateViewHolder and emptied, then nulled, by clearAll.
     */
    private List<SelectViewHolder> holderList = new ArrayList<SelectViewHolder>();
    AdapterView.OnItemClickListener listener;

    int actualHeight;

    public StickerSelectAdapter(Context context, VideoStickerManager manager) {
        this.context = context;
        this.stickrAssetsManager = manager;
        // The result of DensityUtil.dip2px for 62 is the fixed row height that every
        // SelectViewHolder applies to its item view.
        actualHeight = DensityUtil.dip2px(context, 62);


    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.view_template_icon_item, parent, false);
        SelectViewHolder selectViewHolder = new SelectViewHolder(view);
        holderList.add(selectViewHolder);
        return selectViewHolder;
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, final int position) {
        // Frees the reused holder's previous icon through BitmapUtils before the icon for this
        // position is set.
        BitmapUtils.recycleImageView(holder.img_icon);
        Bitmap bitmap = stickrAssetsManager.getRes(position).getIconBitmap();
        holder.img_icon.setImageBitmap(bitmap);

        // The click handler is attached only during binding, so a listener set later reaches only
        // rows bound after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(null, v, position, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null manager gives an empty list instead of failing.
        if (stickrAssetsManager != null) {
            return stickrAssetsManager.getCount();
        } else {
            return 0;
        }
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public View frameLayout;
        public BorderImageView img_icon;

        public SelectViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.FrameLayout1);
            img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,actualHeight);
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Frees the icon of every holder ever created and then nulls the list, so onCreateViewHolder
     * must not run again after this.
     */
    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            BitmapUtils.recycleImageView(holderList.get(i).img_icon);

        }
        holderList.clear();
        holderList = null;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
       this.listener  =listener;
    }
}
