/*
 * Shows one thumbnail per URI in a list that the caller owns and shares with this adapter, each
 * with a delete button. The adapter never changes that list itself. The caller edits it, then
 * calls addData or removeData so RecyclerView refreshes the affected rows. Thumbnails are fetched
 * asynchronously from the IconBitmapPool singleton, sized by RightVideoApplication.isLowPhone.
 * Delete clicks are forwarded as positions to an AdapterView.OnItemClickListener.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.activity.SysConfig;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.IconBitmapPool;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapCropListener;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class GallerySelectedListAdapter extends RecyclerView.Adapter<GallerySelectedListAdapter.SelectedListHolder> {

    private Context mContext;
    private IconBitmapPool iconBitmapPool;

    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Every holder made in onCreateViewHolder is appended here, and nothing in this adapter
     * removes it.
     */
    private List<SelectedListHolder> holders;
    /**
     * This is the caller's list, not a copy; getItemCount reads its size on each call, so any
     * change must be followed by a notify call.
     */
    private List<Uri> uris;

    public GallerySelectedListAdapter(Context context, List<Uri> uris) {
        this.mContext = context;
        this.iconBitmapPool = IconBitmapPool.getSingleton();
        this.holders = new ArrayList<>();
        this.uris = uris;
    }

    @Override
    public SelectedListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the root's XML layout params are lost; the
        // explicit params below replace them.
        View view = ((LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.view_gallery_selected_item, null);

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        // On small screens every item is shrunk: the root becomes 70dp wide, the background frame
        // a 65dp square pinned right and centered vertically, and the icon a 55dp square; at
        // density 2.0 that is 140, 130 and 110 px.
        if (SysConfig.isMinScreen()) {
            View rootLayout = view.findViewById(R.id.root_layout);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(mContext, 70.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.setMinimumWidth(DensityUtil.dpToPx(mContext, 70.0F));

            int w = DensityUtil.dpToPx(mContext, 65.0F);
            int h = DensityUtil.dpToPx(mContext, 55.0F);
            View bg_item_layout = view.findViewById(R.id.bg_item_layout);
            FrameLayout.LayoutParams paramsF = new FrameLayout.LayoutParams(w, w);
            paramsF.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bg_item_layout.setLayoutParams(paramsF);

            View bg_icon_image = view.findViewById(R.id.bg_icon_image);
            FrameLayout.LayoutParams paramsF1 = (FrameLayout.LayoutParams) bg_icon_image.getLayoutParams();
            paramsF1.width = h;
            paramsF1.height = h;
            bg_icon_image.setLayoutParams(paramsF1);
        }

        SelectedListHolder holder = new SelectedListHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectedListHolder holder, final int position) {
        // A null URI leaves the holder exactly as it was last bound, including its old image and
        // delete listener.
        if (uris.get(position) != null) {
            //设置图片
            if (iconBitmapPool.isCache()){
                holder.icon.setImageBitmap(null);
            }else {
                BitmapUtils.recycleImageView(holder.icon);
            }


            // The last argument is the requested thumbnail size, 100 on low-end phones and 190
            // otherwise.
            iconBitmapPool.getBitmap(mContext, uris.get(position), new BitmapCropListener() {
                @Override
                public void onBitmapCropFinish(final Bitmap bitmap) {
                    // 通过find或缓存查询图片成功
                    if (bitmap != null && !bitmap.isRecycled()){
                        // Null or already recycled bitmaps are skipped, leaving the icon empty.
                        holder.icon.setImageBitmap(bitmap);
                    }
                }
            }, RightVideoApplication.isLowPhone ? 100 : 190);

            //Item删除点击监听
            if (null != holder.delete) {
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != itemClickListener) {
                            // Only the bind-time position carries meaning; the parent, view and id
                            // passed on are null and 0.
                            itemClickListener.onItemClick(null, null, position, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @Override//不做回收处理
    public void onViewRecycled(SelectedListHolder holder) {

    }

    public class SelectedListHolder extends RecyclerView.ViewHolder {
        private IgnoreRecycleImageView icon;
        private ImageView delete;

        public SelectedListHolder(View view) {
            super(view);
            icon = (IgnoreRecycleImageView) view.findViewById(R.id.bg_icon_image);
            delete = (ImageView) view.findViewById(R.id.item_delete);
        }
    }

    //点击监听
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only notifies; the URI must already be inserted at this position in the shared list.
     */
    public void addData(int position) {
        notifyItemInserted(position);
    }

    /**
     * The URI must already be removed from the shared list; rebinding the rows from position
     * onward gives their delete listeners their new positions.
     */
    public void removeData(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, uris.size());
    }
}
