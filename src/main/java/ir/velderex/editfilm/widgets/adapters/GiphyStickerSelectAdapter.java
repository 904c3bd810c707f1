/*
 * Lists the GIF stickers held by a GiphyAssetsManager, after a leading add button. Position 0 is
 * always the add button, and position p from 1 on shows the resource at index p - 1. All clicks go
 * to a single OnItemClickListener: selecting a sticker, deleting one, or opening the Giphy search.
 * Sticker holders are tracked so that clearAll can recycle their icon bitmaps at teardown.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.GiphyAssetsManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static int SELECT_VIEW_HOLDER = 1;
    private static int ADD_BTN_HOLDER = 2;

    private GiphyAssetsManager stickrAssetsManager;
    private Context context;

    private List<SelectViewHolder> holderList = new ArrayList<SelectViewHolder>();
    /**
     * Computed once from dp in the constructor; actualHeight, 87dp, is the fixed row height of
     * both holder kinds.
     */
    int actualHeight, iconSize;

    public GiphyStickerSelectAdapter(Context context) {
        this.context = context;
        actualHeight = DensityUtil.dpToPx(context, 87.0F);
        iconSize = DensityUtil.dpToPx(context, 42.0F);
    }

    /**
     * 绑定视图
     *
     * @param giphyAssetsManager
     */
    public void setSelectViewHolder(GiphyAssetsManager giphyAssetsManager) {
        // Replaces the data source and redraws everything; until this is called, getItemCount
        // shows only the add button.
        this.stickrAssetsManager = giphyAssetsManager;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SELECT_VIEW_HOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_giphy_sticker_icon_item, parent, false);
            SelectViewHolder holder = new SelectViewHolder(view);
            holderList.add(holder);
            return holder;
        } else if (viewType == ADD_BTN_HOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_giphy_add_icon_item, parent, false);
            AddBtnHolder holder = new AddBtnHolder(view);
            return holder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof SelectViewHolder) {

            final SelectViewHolder selectHolder = (SelectViewHolder) holder;

            // The bitmap left over from this holder's previous binding is recycled before the new
            // icon is set.
            BitmapUtils.recycleImageView(selectHolder.img_icon);

            // Adapter position is shifted by one for the add button, so position 3 reads resource
            // index 2; the cast expects the manager to hold GifStickerRes entries.
            GifStickerRes res = (GifStickerRes) stickrAssetsManager.getRes(position - 1);
            Bitmap temp = res.getDiyIconBitmap();
            selectHolder.img_icon.setImageBitmap(temp);

            // Listeners are attached only if one is already set at bind time; a listener set later
            // takes effect on rows bound after that.
            if (null != listener) {
                /**
                 * 选择视图点击监听
                 */
                selectHolder.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position);
                    }
                });

                /**
                 * 删除按钮点击监听
                 */
                selectHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(position);
                    }
                });

            }

        } else if (holder instanceof AddBtnHolder) {
            final AddBtnHolder addBtnHolder = (AddBtnHolder) holder;

            addBtnHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onGiphySearchClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return ADD_BTN_HOLDER;
        else
            return SELECT_VIEW_HOLDER;
    }

    @Override
    public int getItemCount() {
        // Stickers plus the add button: 5 stickers give 6 items; without a manager only the add
        // button is listed.
        if (stickrAssetsManager != null) {
            Log.d("getItemCount: ", "" + stickrAssetsManager.getCount());
            return stickrAssetsManager.getCount() + 1;
        }
        return 1;
    }

    /**
     * Acts as a final teardown: holderList is left null, so no sticker holder can be created
     * afterwards.
     */
    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            BitmapUtils.recycleImageView(holderList.get(i).img_icon);

        }
        holderList.clear();
        holderList = null;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_icon;
        public BorderImageView img_icon;
        public FrameLayout delBtn;

        public SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = (FrameLayout) itemView.findViewById(R.id.fl_icon);
            img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
            delBtn = (FrameLayout) itemView.findViewById(R.id.btn_del_item);

            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight));
        }

    }

    public class AddBtnHolder extends RecyclerView.ViewHolder {
        private View addBtn;

        public AddBtnHolder(View itemView) {
            super(itemView);
            // The add button is the view with id FrameLayout1 inside the item layout.
            addBtn = itemView.findViewById(R.id.FrameLayout1);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight));

        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes an adapter position, so removing position 2 deletes resource index 1; every remaining
     * row is then rebound so that its click listeners capture the current positions.
     */
    public void removeData(int position) {
        stickrAssetsManager.removeRes(position - 1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
    }

    /**
     * Positions passed to these callbacks are adapter positions, one higher than the resource
     * index.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelBtnClick(int position);

        void onGiphySearchClick();
    }

}
