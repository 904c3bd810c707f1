/*
 * Feeds a RecyclerView grid in which each entry of a caller-supplied object list becomes a
 * half-width cell. A VideoInfo entry shows a thumbnail with its date taken and duration, and any
 * other entry shows a single shared native ad view; two blank spacer cells follow the list.
 * Thumbnails load asynchronously through BitmapCache, and the callback may send the bitmap to
 * whichever holder now sits at the bound position, found by matching the GridLayoutManager's view
 * against every MediaHolder this adapter created. Clicking a video cell hands its VideoInfo to the
 * listener set with setListener, and release() forgets the recorded holders.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class GalleryAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The list passed to the constructor is kept by reference, while a null list becomes an empty
     * one, which leaves only the two spacers.
     */
    private List<Object> objectList;
    /**
     * Holds every MediaHolder built in onCreateViewHolder; the thumbnail callback searches it to
     * find the holder now displaying a position, and release() empties it.
     */
    private List<MediaHolder> mediaHolderList;
    private Context context;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat formatter;
    private int iconSize;
    private GalleryAdapter.GalleryAdapterListener listener;
    private View nativeAdView;

    private GridLayoutManager layoutManager;

    public GalleryAdAdapter(Context context, List<Object> list, GridLayoutManager layoutManager){
        this.context = context;
        this.layoutManager = layoutManager;
        if (list != null) {
            this.objectList = list;
        } else {
            this.objectList = new ArrayList<>();
        }
        this.mediaHolderList = new ArrayList<>();
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Duration formatter set to GMT so a millisecond count is shown as minutes and seconds
        // without a local offset, e.g. 125000 becomes "02:05".
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Two cells share the screen width minus 30dp, e.g. a 1080px screen at density 3 gives
        // (1080 - 90) / 2 = 495px per cell.
        iconSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30.0f)) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 covers every list entry; any other type gets a spacer made from a bare View.
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.gallery_ad_list_item, null);
            MediaHolder holder = new MediaHolder(view);
            mediaHolderList.add(holder);
            return holder;
        }

        View view = new View(context);
        return new FillHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MediaHolder) {
            final MediaHolder mediaHolder = (MediaHolder)holder;
            if(objectList.get(position) instanceof  VideoInfo){
                mediaHolder.showMedia();
                final VideoInfo info = (VideoInfo) objectList.get(position);
                if (info != null) {
                    // Clears the thumbnail that a reused holder may still show from an earlier
                    // position before the new load finishes.
                    mediaHolder.iconImage.setImageBitmap(null);
                    if (info.isValid()) {
                        BitmapCache.getInstance().loadBitmapAsync(SharedState.sharedContext, info.getPath(), new BitmapCache.OnCropFinishListener() {
                            // Asks the layout manager for the view now at the bound position and
                            // returns the recorded holder that owns it, or null when there is no
                            // layout manager, the position is off screen, or no holder matches.
                            private MediaHolder findHolderByPosition() {
                                if (null != layoutManager) {
                                    View targetView = layoutManager.findViewByPosition(position);
                                    synchronized (mediaHolderList) {
                                        for (MediaHolder h : mediaHolderList) {
                                            if (h.itemView == targetView) {
                                                return h;
                                            }
                                        }
                                    }
                                }
                                return null;
                            }

                            @Override
                            public void onBitmapCropFinish(Bitmap bitmap, boolean hasBitmap) {
                                if (null != bitmap && !bitmap.isRecycled()) {
                                    // When hasBitmap is true the captured holder gets the image
                                    // directly; otherwise the holder now at the position is
                                    // preferred, falling back to the captured one.
                                    if (hasBitmap) {
                                        mediaHolder.iconImage.setImageBitmap(bitmap);
                                    } else {
                                        MediaHolder h = findHolderByPosition();
                                        if (null != h) {
                                            h.iconImage.setImageBitmap(bitmap);
                                        } else {
                                            mediaHolder.iconImage.setImageBitmap(bitmap);
                                        }
                                    }
                                    // The VideoInfo's selected flag records whether a usable,
                                    // unrecycled thumbnail arrived.
                                    info.setSelected(true);
                                } else {
                                    info.setSelected(false);
                                }
                            }
                        });
                    }

                    // 时间
                    String dateStr = info.getDateTaken();
                    // Only an all-digit string is treated as epoch milliseconds; null, empty or
                    // any other text shows the placeholder.
                    if (null != dateStr && isNumeric(dateStr)) {
                        mediaHolder.timeText.setText(dateFormat.format(Long.valueOf(dateStr)));
                    } else {
                        mediaHolder.timeText.setText("--/--/--");
                    }

                    mediaHolder.totalTime.setText(formatter.format(Long.valueOf(info.getDuration())));
                    mediaHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onSelet(info);
                            }
                        }
                    });
                }
            }
            else{
                // An entry that is not a VideoInfo shows the ad; the one nativeAdView is detached
                // from whatever container last held it, since a view can have only one parent, and
                // is then added to this cell.
                mediaHolder.showAD();
                if(nativeAdView != null){
                    ViewGroup vg = (ViewGroup) nativeAdView.getParent();
                    if(vg != null)
                    {
                        vg.removeAllViews();
                    }
                    mediaHolder.adView.addView(nativeAdView);
                }
            }
        }
    }

    @Override
    public int getItemCount() {//所有的item数量
        // Two extra positions past the list produce the trailing spacer cells, e.g. 6 entries give
        // 8 items.
        return objectList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {//给item分类
        // Positions at or past the list size are the spacers, type 2.
        if (position >= objectList.size()) {
            return 2;
        }
        return 1;
    }

    public class MediaHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mediaLayout;
        public RelativeLayout textLayout;
        public FrameLayout adView;
        public ImageView iconImage;
        public ImageView imgMask;
        public TextView timeText;
        public TextView totalTime;

        public MediaHolder(View itemView) {
            super(itemView);
            // Cell height is five quarters of the width, e.g. 495 * 5 / 4 = 618px in integer math,
            // leaving room under the square thumbnail area set just below.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize * 5 / 4));
            mediaLayout = (RelativeLayout) itemView.findViewById(R.id.studio_media_layout);
            textLayout = (RelativeLayout) itemView.findViewById(R.id.studio_text_layout);
            adView = (FrameLayout) itemView.findViewById(R.id.studio_ad_view);
            totalTime = (TextView) itemView.findViewById(R.id.video_time_text);
            iconImage = (ImageView)itemView.findViewById(R.id.img_studio_icon);
            imgMask = (ImageView)itemView.findViewById(R.id.img_studio_mask);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(iconSize, iconSize);
            mediaLayout.setLayoutParams(p);

            timeText = (TextView)itemView.findViewById(R.id.studio_time_text);
            timeText.setTypeface(RightVideoApplication.TextFont);
        }

        /**
         * Switches a holder between its video and ad layouts, so a recycled holder shows the right
         * one for its new entry.
         */
        public void showMedia() {
            mediaLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }

        public void showAD() {
            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }
    }



    public class FillHolder extends RecyclerView.ViewHolder {
        public FillHolder(View itemView) {
            super(itemView);
            // The spacer is half the screen wide and 90dp tall.
            int w = DensityUtil.getScreenWidth(context) / 2;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(w, DensityUtil.dip2px(context, 90.0f)));
        }
    }

    /**
     * True only when the whole string is one or more ASCII digits; "", "-5" and "12a" all give
     * false.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public void setListener(GalleryAdapter.GalleryAdapterListener l) {
        this.listener = l;
    }

    public void release() {
        if (null != mediaHolderList) {
            mediaHolderList.clear();
        }
    }

    public void setAdView(View adView) {
        this.nativeAdView = adView;
    }
}
