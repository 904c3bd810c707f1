/*
 * Shows the user's own stickers as fixed-height rows, with an add button always at adapter
 * position 0, so each sticker sits one position below its index in DiyStickerAssetsManager. Each
 * row loads its sticker's icon bitmap. Taps on a row, its delete button or the add button go to
 * the OnItemClickListener along with adapter positions. removeData deletes through the manager and
 * rebinds every row, and clearAll recycles the icons of all created rows and ends the adapter's
 * use.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.DiyStickerAssetsManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class DiyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private DiyStickerAssetsManager stickrAssetsManager;
    private static int ADD_BTN_HOLDER = 2;
    private static int SELECT_VIEW_HOLDER = 1;
    private List<SelectViewHolder> holderList = new ArrayList<>();
    /**
     * Fixed row height of 74dp converted to pixels, applied by both holder constructors.
     */
    int actualHeight;

    public DiyStickerSelectAdapter(Context context, DiyStickerAssetsManager stickrAssetsManager) {
        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        actualHeight = DensityUtil.dipToPx(context, 74);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SELECT_VIEW_HOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, parent, false);
            SelectViewHolder holder = new SelectViewHolder(view);
            holderList.add(holder);
            return holder;
        } else if (viewType == ADD_BTN_HOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, parent, false);
            return new AddBtnHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectViewHolder) {
            final SelectViewHolder holder1 = (SelectViewHolder) holder;
            // The bitmap this view held is recycled before the new icon is set, because the view
            // is being reused for another sticker.
            BitmapUtils.recycleImageView(holder1.img_icon);
            // Adapter position 3, for example, reads manager index 2, because position 0 is the
            // add button.
            Bitmap bitmap = ((ImgStickerRes) stickrAssetsManager.getRes(position - 1)).getDiyIconBitmap();
            holder1.img_icon.setImageBitmap(bitmap);


            // Row listeners are attached only if a listener exists at bind time, so
            // setOnItemClickListener must be called before rows bind; the add button instead
            // checks for a listener at click time.
            if (listener != null) {
                holder1.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the adapter position, not the manager index.
                        listener.onItemClick(position);
                    }
                });
                holder1.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(position);
                    }
                });
            }
        } else if (holder instanceof AddBtnHolder) {
            AddBtnHolder holder1 = (AddBtnHolder) holder;
            holder1.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAddClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ADD_BTN_HOLDER;
        } else {
            return SELECT_VIEW_HOLDER;
        }
    }

    @Override
    public int getItemCount() {
        // Without a manager, only the add button is listed.
        if (stickrAssetsManager != null) {
            return stickrAssetsManager.getCount() + 1;
        } else {
            return 1;
        }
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
            // These layout params replace the ones from inflation, so every row has full width and
            // the fixed height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

    public class AddBtnHolder extends RecyclerView.ViewHolder {
        private View addBtn;

        public AddBtnHolder(View itemView) {
            super(itemView);
            addBtn = itemView.findViewById(R.id.FrameLayout1);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            BitmapUtils.recycleImageView(holderList.get(i).img_icon);
        }
        holderList.clear();
        // The list is set to null, so clearAll must be the last use: creating another sticker row
        // afterwards would fail on holderList.
        holderList=null;
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void removeData(int position) {
        // Adapter position 3 removes manager index 2. Afterwards every item from 0 onward is
        // rebound, so the positions held by row listeners match the shortened list.
        stickrAssetsManager.removeRes(position - 1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
    }

    public interface OnItemClickListener {
        void onItemAddClick();

        void onItemDelBtnClick(int position);

        void onItemClick(int position);
    }
}
