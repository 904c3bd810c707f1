/*
 * Backs a RecyclerView grid of square cells, each one third of the screen wide, with one cell per
 * VideoInfo in the list given to the constructor. Each cell shows an asynchronously loaded
 * thumbnail and the video's duration. The thumbnail image view is tagged with its VideoInfo so
 * that a late BitmapCache callback only draws into a cell still bound to that video. Tapping a
 * cell passes the entry at its position to the GalleryAdapterListener, an interface
 * GalleryAdAdapter also uses.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velderex.editfilm.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference when non-null; a null list becomes an empty one, giving zero items.
     */
    private List<VideoInfo> infoList;
    private Context context;
    private Handler handler = new Handler();
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;

    public GalleryAdapter(Context context, List<VideoInfo> list) {
        this.context = context;
        if (list != null) {
            this.infoList = list;
        } else {
            this.infoList = new ArrayList<>();
        }
        // "mm:ss" in GMT renders a duration in milliseconds as minutes and seconds, e.g. 65000
        // becomes "01:05".
        formatter = new SimpleDateFormat("mm:ss");
        bigFormatter = new SimpleDateFormat("MM-dd-yy HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.gallery_list_item, null);
            return new GalleryHolder(view);
        }

        View view = new View(context);
        return new FillHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GalleryHolder) {
            final GalleryHolder galleryHolder = (GalleryHolder)holder;
            final VideoInfo info = infoList.get(position);
            if (info != null) {
                galleryHolder.iconImage.setImageBitmap(null);
                // The tag marks which VideoInfo this image view now belongs to; the callback
                // compares against it by identity.
                galleryHolder.iconImage.setTag(info);
                BitmapCache.getInstance().loadBitmapAsync(SharedState.sharedContext,info.getPath(), new BitmapCache.OnCropFinishListener() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bitmap,boolean hasBitmap) {
                        if(bitmap != null && !bitmap.isRecycled()) {
                            // A recycled holder may be rebound to another video before the load
                            // completes, so the bitmap is drawn only if the tag is still this
                            // info; the selected flag is updated either way.
                            if (galleryHolder.iconImage.getTag() == info) {
                                galleryHolder.iconImage.setImageBitmap(bitmap);
                            }
                            // selected is true when a usable, unrecycled thumbnail arrived and
                            // false otherwise.
                            info.setSelected(true);
                        }else {
                            info.setSelected(false);
                        }
                    }
                });

                galleryHolder.timeText.setText(formatter.format(Long.valueOf(info.getDuration())));
                // The listener is called without a null check, so setListener must be called
                // before any cell can be clicked; the position used is the one captured when the
                // cell was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelet(infoList.get(position));
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= infoList.size()) {
            return 2;
        }
        return 1;
    }

    private String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }

        return fileSizeString;
    }

    public class GalleryHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView timeText;
        public GalleryHolder(View itemView) {
            super(itemView);
            // Three cells fill the screen width, e.g. a 1080px screen gives 360px squares.
            int w = DensityUtil.getScreenWidth(context) / 3;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(w, w));
            iconImage = (ImageView)itemView.findViewById(R.id.img_video_icon);
            timeText = (TextView)itemView.findViewById(R.id.video_time_text);
        }
    }

    public class FillHolder extends RecyclerView.ViewHolder {
        public FillHolder(View itemView) {
            super(itemView);
            int w = DensityUtil.getScreenWidth(context) / 3;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(w, DensityUtil.dip2px(context, 90.0f)));
        }
    }

    /**
     * Callback that receives the VideoInfo the user tapped.
     */
    public interface GalleryAdapterListener {
        public void onSelet(VideoInfo info);
    }

    private GalleryAdapterListener listener;

    public void setListener(GalleryAdapterListener l) {
        this.listener = l;
    }
}
