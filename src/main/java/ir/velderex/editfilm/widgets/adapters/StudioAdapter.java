/*
 * Binds a list of mixed items to a grid of video cards. Each VideoInfo entry shows a thumbnail
 * loaded through BitmapCache, its date taken and duration, and play, share and delete buttons. Any
 * other entry turns the card into a slot for the one native ad view supplied by setAdView. Play,
 * share and confirmed delete clicks go to the StudioAdapterListener. A tap on a thumbnail moves
 * the single selection held in seletPos and redraws the old and new rows. Card size is fixed from
 * the screen width when the adapter is built.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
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

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 *
 * VideoStudio List Adapter
 *
 */

public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Never null, because a null list passed to the constructor is replaced by an empty one, so
     * binding and counting need no checks. Entries may be VideoInfo or any other object, and the
     * others are shown as the ad slot.
     */
    private List<Object>objectList;
    /**
     * Index of the highlighted card, or -1 for none. Thumbnail taps change it, and a confirmed
     * delete resets it to -1.
     */
    private int seletPos=-1;
    private SimpleDateFormat dateFormat; // 日期显示
    private SimpleDateFormat formatter; // 时间显示
    /**
     * Side length in pixels of the square thumbnail area: half the screen width after 30dp is
     * taken off. For example, 1080 px wide at density 3 gives (1080 - 90) / 2 = 495.
     */
    private int iconSize;

    public StudioAdapter(Context context,List<Object>objectList){
        this.context=context;
        if(objectList!=null){
            this.objectList=objectList;
        }else{
            this.objectList=new ArrayList<Object>();
        }
        // Uses the default time zone, so the date taken is shown in device local time.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        //Durations are formatted in GMT so no zone offset is added
        formatter = new SimpleDateFormat("mm:ss");
        // For example, a duration of 83,000 ms formats as 01:23.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        iconSize= (DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,30))/2;
    }

    //interface listener for button click
    private StudioAdapterListener listener;

    /**
     * Callbacks for the card buttons. onDelBtnClick receives the position the card had when it was
     * last bound, and it runs only after the user confirms the dialog.
     */
    public interface StudioAdapterListener{
        public void onPlayBtnClick(VideoInfo info);
        public void onShareBtnClick(VideoInfo info);
        public void onDelBtnClick(VideoInfo info,int pos);
    }

    //setter Listener
    public void setListener(StudioAdapterListener listener){
       this.listener=listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 1 inflates the full card, and every other type gets a bare View wrapped in a
        // FillHolder.
        if(type==1){
            View view=View.inflate(context, R.layout.studio_list_item,null);
            return new MediaHolder(view);
        }else {
            View view=new View(context);
            return new FillHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // FillHolder rows receive no binding at all.
        if(viewHolder instanceof MediaHolder){
            final MediaHolder mediaHolder= (MediaHolder) viewHolder;
            // The entry's class decides the content. A VideoInfo gives a video card, and anything
            // else turns the same holder into the ad slot, which is why both branches switch
            // container visibility.
            if(objectList.get(position) instanceof VideoInfo){
                mediaHolder.showMedia();
                final VideoInfo info= (VideoInfo) objectList.get(position);
                if(info!=null){
                    // Clearing the image and tagging the view with this info before loading stops
                    // a recycled holder from showing the previous video's thumbnail while the new
                    // one loads.
                    mediaHolder.iconImage.setImageBitmap(null);
                    mediaHolder.iconImage.setTag(info);
                    // Only valid videos start an asynchronous thumbnail load.
                    if(info.isValid()){
                        mediaHolder.shareBtn.setVisibility(View.VISIBLE);
                        // load the video thumbnail asynchronously
                        BitmapCache.getInstance().loadBitmapAsync(SharedState.sharedContext, info.getPath(),
                                new BitmapCache.OnCropFinishListener() {
                                    @Override
                                    public void onBitmapCropFinish(Bitmap bitmap, boolean is_default) {
                                        // The info's selected flag records whether a usable
                                        // thumbnail arrived: false for a null or recycled bitmap,
                                        // true otherwise.
                                        if(null==bitmap||bitmap.isRecycled()){
                                            info.setSelected(false);
                                        }else {
                                            // The callback can arrive after the holder has been
                                            // rebound to another item, so the tag check applies
                                            // the bitmap only while the view still shows this
                                            // info.
                                            if(mediaHolder.iconImage.getTag()==info){
                                                mediaHolder.iconImage.setImageBitmap(bitmap);
                                            }
                                            info.setSelected(true);
                                        }
                                    }
                                });
                    }
                    mediaHolder.timeText.setText(dateFormat.format(info.getDateTaken()));
                    mediaHolder.totalTime.setText(formatter.format(info.getDuration()));
                    mediaHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //click to select the current position to update
                            if (seletPos != position) {
                                // The old position is saved first so that both the card losing the
                                // highlight and the one gaining it are redrawn. Tapping the card
                                // that is already selected does nothing.
                                int oldPos = seletPos;
                                seletPos = position;
                                notifyItemChanged(oldPos);
                                notifyItemChanged(position);
                            }
                        }
                    });

                    mediaHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener!=null){
                                listener.onPlayBtnClick(info);
                            }
                        }
                    });

                    mediaHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener!=null){
                                listener.onShareBtnClick(info);
                            }
                        }
                    });

                    mediaHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion goes through a confirmation dialog, and the negative button
                            // has a null listener, so it only dismisses the dialog.
                            new AlertDialog.Builder(context)
                                    .setMessage(R.string.studio_dialog_title)
                                    .setPositiveButton(R.string.studio_dialog_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //delete video
                                            if(listener!=null){
                                                listener.onDelBtnClick(info,position);
                                                // The selection returns to none once the delete has
                                                // been handed to the listener.
                                                seletPos=-1;
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.studio_dialog_no,null)
                                    .show();
                        }
                    });

                    // The highlight is recomputed on every bind, so a recycled holder does not
                    // keep another card's highlight state.
                    if (position == seletPos) {
                        mediaHolder.imgMask.setSelected(true);
                        mediaHolder.selectedLayout.setVisibility(View.VISIBLE);
                    } else {
                        mediaHolder.imgMask.setSelected(false);
                        mediaHolder.selectedLayout.setVisibility(View.GONE);
                    }

                }
            }else {
                mediaHolder.showAD();
                // A View can have only one parent, so the ad view is detached from wherever it was
                // last shown before being added here. removeAllViews clears every child of that
                // old parent. Without an ad view set, the slot stays empty.
                if (nativeAdView != null) {
                    ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    mediaHolder.adView.addView(nativeAdView);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position>=objectList.size()){
            return  2;
        }else{
            return 1;
        }
    }

    public class MediaHolder extends RecyclerView.ViewHolder{
        public ImageView iconImage,imgMask; // 缩略图
        public ImageView playBtn,delBtn,shareBtn; //播放按钮
        public TextView timeText,totalTime; // 日期时间
        public RelativeLayout mediaLayout,textLayout,selectedLayout; //包含layout
        public FrameLayout adView;
        public MediaHolder(View itemView) {
            super(itemView);
            // Card height is five quarters of its width; for example, 495 px wide gives 618 px
            // tall after integer division.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(iconSize,iconSize*5/4));
            mediaLayout= (RelativeLayout) itemView.findViewById(R.id.studio_media_layout);
            textLayout=(RelativeLayout)itemView.findViewById(R.id.studio_text_layout);
            adView=(FrameLayout)itemView.findViewById(R.id.studio_ad_view);

            selectedLayout= (RelativeLayout) itemView.findViewById(R.id.studio_selected_layout);
            iconImage= (ImageView) itemView.findViewById(R.id.img_studio_icon);
            imgMask= (ImageView) itemView.findViewById(R.id.img_studio_mask);
            // The media area, selection overlay, thumbnail and mask all share the same iconSize
            // square, and one RelativeLayout.LayoutParams instance is reused for the last three.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(iconSize,iconSize);
            mediaLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1=new RelativeLayout.LayoutParams(iconSize,iconSize);
            selectedLayout.setLayoutParams(layoutParams1);
            iconImage.setLayoutParams(layoutParams1);
            imgMask.setLayoutParams(layoutParams1);
            timeText= (TextView) itemView.findViewById(R.id.studio_time_text);
            timeText.setTypeface(RightVideoApplication.TextFont);
            totalTime= (TextView) itemView.findViewById(R.id.video_time_text);
            playBtn= (ImageView) itemView.findViewById(R.id.btn_studio_play);
            delBtn= (ImageView) itemView.findViewById(R.id.btn_studio_delete);
            shareBtn= (ImageView) itemView.findViewById(R.id.btn_studio_share);

        }

        /**
         * showMedia and showAD toggle the same three containers in opposite ways, so each bind
         * must call one of them to undo the holder's previous state.
         */
        public void showMedia(){
            mediaLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }

        public void showAD(){
            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }
    }

    public class FillHolder extends RecyclerView.ViewHolder{

        public FillHolder(View itemView) {
            super(itemView);

            // Half the screen width and 90dp tall, independent of the card size.
            int width= DensityUtil.getScreenWidth(context)/2;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, DensityUtil.dip2px(context,90)));
        }
    }


    /**
     * A single ad view shared by every non-VideoInfo entry, moved between holders at bind time.
     */
    private View nativeAdView;
    /**
     * Applies only to rows bound afterwards, because no change notification is sent here.
     */
    public void setAdView(View adView){
        this.nativeAdView=adView;
    }
}
