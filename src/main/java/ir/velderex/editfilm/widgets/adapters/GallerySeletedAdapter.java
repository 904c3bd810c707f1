/*
 * Keeps the VideoInfo clips the user has picked and shows each one as a thumbnail with a delete
 * button, followed by one blank spacer item at the end. Clips enter through addVideoItemInfo and
 * leave through delVideoItemInfo, which the delete button also calls. Each change triggers a full
 * refresh. Thumbnails load from BitmapCache by video path, and a view tag makes sure that a late
 * result cannot land on a recycled row.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.velderex.editfilm.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class GallerySeletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter, but getSeletItems hands out this same list, so outside edits bypass
     * the notify calls made here.
     */
    private List<VideoInfo> seletItems;

    public GallerySeletedAdapter(Context context) {
        this.context = context;
        this.seletItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Type 1 is a clip row of 66x80dp; every other type gets a bare View that FillHolder sizes
        // as a spacer.
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.item_gallery_seleted, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dpToPx(context, 66.0F), DensityUtil.dpToPx(context, 80.0F)));
            return new MyHolder(view);
        } else {
            View view = new View(context);
            return new FillHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof MyHolder) {
            final VideoInfo videoInfo = seletItems.get(pos);
            final MyHolder myHolder = (MyHolder) holder;
            if (videoInfo != null) {
                myHolder.icon.setImageBitmap(null);
                // The tag records which clip this icon is showing now; the callback compares
                // against it by identity, so a bitmap that arrives after the row was rebound to
                // another clip is dropped.
                myHolder.icon.setTag(videoInfo);
                // Loads through SharedState.sharedContext rather than the adapter's own context.
                BitmapCache.getInstance().loadBitmapAsync(SharedState.sharedContext, videoInfo.getPath(), new BitmapCache.OnCropFinishListener() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bitmap, boolean isFast) {
                        if (bitmap != null && !bitmap.isRecycled() && myHolder.icon.getTag() == videoInfo) {
                            myHolder.icon.setImageBitmap(bitmap);
                        }

                    }
                });
                myHolder.btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the bind-time position; because each add or delete calls
                        // notifyDataSetChanged, every row is rebound and these captured positions
                        // stay current.
                        delVideoItemInfo(pos);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the trailing spacer: with 3 clips the count is 4, positions 0 to 2
        // are clips and position 3 is the spacer.
        return seletItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= seletItems.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 添加选中的视频片段
     */
    public void addVideoItemInfo(VideoInfo videoInfo) {
        this.seletItems.add(videoInfo);
        notifyDataSetChanged();
    }

    /**
     * 删除选中的视频片段
     */
    public void delVideoItemInfo(int position) {
        // Positions at or past the end, such as the spacer's, are ignored.
        if (this.seletItems.size()>position){
            this.seletItems.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取选中的视频列表
     */
    public List<VideoInfo> getSeletItems() {
        return seletItems;
    }

    public class FillHolder extends RecyclerView.ViewHolder {

        public FillHolder(View itemView) {
            super(itemView);
            // The spacer is a fixed 40x80dp gap with no content.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dpToPx(context, 40.0F), DensityUtil.dpToPx(context, 80.0F)));
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public View btnDel;

        public MyHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            btnDel = itemView.findViewById(R.id.btn_seleted_del);
        }
    }
}
