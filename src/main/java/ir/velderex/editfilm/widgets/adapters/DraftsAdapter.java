/*
 * Feeds a RecyclerView grid with either saved project drafts or finished studio videos, chosen
 * once in the constructor by which list is non-null. In draft mode, one trailing ad cell is added
 * once an ad has loaded. Binding formats each item's duration, toggles a single selected cell that
 * reveals its action buttons, and forwards button taps to a HomeAdapterListener. Thumbnails load
 * asynchronously; a callback that arrives off the main thread looks up the holder now showing that
 * position through the layout manager and the list of created holders. Ads come from Facebook or
 * AdMob depending on SysConfig.isChina.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.activity.SysConfig;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.IconBitmapPool;
import ir.velderex.editfilm.utils.StudioInfoProvider;
import ir.velderex.editfilm.widgets.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.bitmap.BitmapCropListener;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.NetworkUtil;

public class DraftsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; for any other code
     * onCreateViewHolder returns null.
     */
    private static final int DRAFT_HOLDER = 1;
    private static final int AD_HOLDER = 2;
    private static final int STUDIO_HOLDER = 3;
    private static final int PLACE_HOLDER = 4;

    private Context context;
    /**
     * Used only to find the on-screen view for a position when a thumbnail arrives off the main
     * thread, and as a lock around that lookup.
     */
    private RecyclerView.LayoutManager layoutManager;
    private HomeAdapterListener homeAdapterListener;
    private List<ProjectDraft> drafts = null;
    private List<VideoInfo> studioLists = null;
    /**
     * Whether the draft grid gets one extra trailing ad cell. It is set true only by
     * createAdHolder after an ad loads and false by callShowAd when offline, and it is read by
     * getItemCount and getItemViewType.
     */
    private boolean isLoadAd = false;
    /**
     * Adapter position of the one cell showing its action panel, or -1 for none; draft and studio
     * modes use it the same way.
     */
    private int selectDraftPosition = -1;
    /**
     * The single shared ad holder: created empty on first demand in onCreateViewHolder and
     * replaced by createAdHolder whenever an ad loads.
     */
    private AdHolder adHolder;
    /**
     * The mm:ss formatter covers durations up to one hour and bigFormatter adds hours. Both run in
     * GMT, so a millisecond count formats as elapsed time with no local offset.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    /**
     * Mode of the whole adapter, fixed in the constructor to DRAFT_HOLDER or STUDIO_HOLDER.
     */
    private int type = DRAFT_HOLDER;
    private StudioInfoProvider studioInfoProvider;

    /**
     * Every draft and studio holder ever created, in creation order. findHolderByPosition searches
     * it to match a layout-manager view back to its holder; entries are only added here, never
     * removed.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;

    private NativeAd nativeAd;

    /**
     * The isLoadAd argument only decides whether an ad request starts. The field of that name
     * stays false until an ad actually loads, and the ad cell then appears through
     * notifyDataSetChanged.
     */
    public DraftsAdapter(Context context, RecyclerView.LayoutManager layoutManager, List<ProjectDraft> drafts, List<VideoInfo> studioLists, boolean isLoadAd) {
        this.context = context;
        this.drafts = drafts;
        this.studioLists = studioLists;
        this.layoutManager = layoutManager;
        // With the GMT zone, 75000 ms formats as 01:15, and 3725000 ms through bigFormatter
        // formats as 01:02:05.
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss");
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        viewHolderList = new ArrayList<>();

        // If both lists are given, studio mode wins because its check runs second; if neither is
        // given, the default DRAFT_HOLDER stays.
        if (drafts != null) type = DRAFT_HOLDER;
        if (studioLists != null) type = STUDIO_HOLDER;
        studioInfoProvider = new StudioInfoProvider(context);

        // Only starts an asynchronous request; its callbacks may later set isLoadAd and refresh
        // the whole list.
        if (isLoadAd) callShowAd();
    }

    /**
     * The int argument is the view type from getItemViewType despite its name. Draft and studio
     * cells inflate the same item layout and differ only in which of its views the holder wires
     * up; each new holder is recorded in viewHolderList. The ad type returns the one shared
     * adHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        if (position == DRAFT_HOLDER) {
            View view = View.inflate(context, R.layout.item_activity_home_draft, null);
            DraftHolder draftHolder = new DraftHolder(view);
            viewHolderList.add(draftHolder);
            return draftHolder;
        } else if (position == AD_HOLDER) {
            // Before any ad has loaded, an empty FrameLayout stands in so the cell still exists
            // until createAdHolder replaces the holder.
            if (adHolder == null) {
                FrameLayout ad = new FrameLayout(context);
                adHolder = new AdHolder(ad);
            }
            return adHolder;
        } else if (position == STUDIO_HOLDER) {
            View view = View.inflate(context, R.layout.item_activity_home_draft, null);
            StudioHolder studioHolder = new StudioHolder(view);
            viewHolderList.add(studioHolder);
            return studioHolder;
        }
        return null;
    }

    /**
     * Binds by holder class rather than by view type, so the ad holder only gets the sizing at the
     * end. The position captured by the click lambdas and thumbnail callbacks is the one at bind
     * time, and that value is what the listener calls report.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof DraftHolder) {
            final DraftHolder draftHolder = (DraftHolder) viewHolder;
            final ProjectDraft projectDraft = drafts.get(position);
            // A null entry returns at once: the recycled holder keeps whatever it showed last, and
            // the sizing step at the end is skipped too.
            if (projectDraft == null) return;
            long time = projectDraft.getTime();
            // Over one hour switches to HH:mm:ss. For example, 5400000 ms (90 minutes) shows
            // 01:30:00, while 3599000 ms shows 59:59.
            if (time > 3600000) {
                draftHolder.time.setText(bigFormatter.format(time));
            } else {
                draftHolder.time.setText(formatter.format(time));
            }
            // Deal with Item Click事件
            draftHolder.itemView.setOnClickListener(v -> {
                // 如果当前草稿完好无损，优先判断是否为有效草稿再做下一步操作
                if (!projectDraft.checkDamage()) {
                    // A damaged draft goes to onClickDamageDraft and a draft whose current memento
                    // fails checkValid goes to onClickInvalidDraft; only a sound draft toggles
                    // selection.
                    if (projectDraft.getNowMemento().checkValid()) {
                        // 普通逻辑
                        if (selectDraftPosition != position) {
                            // 新节点被选中逻辑
                            int lastSelectDraftPosition = selectDraftPosition;
                            // Selecting a new cell redraws both the previous and the new position
                            // so the previous one hides its panel; with nothing selected before,
                            // the previous value is -1.
                            selectDraftPosition = position;
                            notifyItemChanged(lastSelectDraftPosition);
                            notifyItemChanged(selectDraftPosition);
                        } else {
                            // 同一个节点被选中逻辑
                            selectDraftPosition = -1;
                            // Tapping the already selected cell clears the selection.
                            notifyItemChanged(position);
                        }
                    } else {
                        // 无效草稿
                        if (homeAdapterListener != null) {
                            homeAdapterListener.onClickInvalidDraft(projectDraft);
                        }
                    }
                } else {
                    if (homeAdapterListener != null) {
                        homeAdapterListener.onClickDamageDraft(projectDraft);
                    }
                }
            });
            // The selected cell swaps its duration label and shadow for the edit/delete panel.
            // Every other cell is reset here, because recycled holders keep their earlier
            // visibility.
            if (selectDraftPosition == position) {
                draftHolder.operateLayout.setVisibility(View.VISIBLE);
                draftHolder.time.setVisibility(View.GONE);
                draftHolder.shadowView.setVisibility(View.GONE);
            } else {
                draftHolder.operateLayout.setVisibility(View.GONE);
                draftHolder.time.setVisibility(View.VISIBLE);
                draftHolder.shadowView.setVisibility(View.VISIBLE);
            }
            // The edit and delete handlers call homeAdapterListener with no null check, unlike the
            // item click above, so a listener must be set before the panel can be tapped.
            draftHolder.editButton.setOnClickListener(v -> {
                // 恢复草稿
                homeAdapterListener.onClickDraftEdit(projectDraft);
            });
            draftHolder.delButton.setOnClickListener(v -> {
                // 删除草稿
                homeAdapterListener.onClickDraftDel(projectDraft, position);
            });
            // Thumbnail loading is started after the listeners are in place; its callback may
            // arrive after this holder has been rebound to another position.
            buildDraftIcon(projectDraft, draftHolder, position);
        } else if (viewHolder instanceof StudioHolder) {
            // Studio mode mirrors the draft flow without damage or validity checks, so every tap
            // toggles selection.
            final StudioHolder studioHolder = (StudioHolder) viewHolder;
            final VideoInfo videoInfo = studioLists.get(position);
            long duration = videoInfo.getDuration();
            if (duration > 3600000) {
                studioHolder.time.setText(bigFormatter.format(duration));
            } else {
                studioHolder.time.setText(formatter.format(duration));
            }
            studioHolder.itemView.setOnClickListener(v -> {
                if (selectDraftPosition != position) {
                    // 新节点被选中逻辑
                    int lastSelectDraftPosition = selectDraftPosition;
                    selectDraftPosition = position;
                    notifyItemChanged(lastSelectDraftPosition);
                    notifyItemChanged(selectDraftPosition);
                } else {
                    // 同一个节点被选中逻辑
                    selectDraftPosition = -1;
                    notifyItemChanged(position);
                }
            });
            // Studio cells show saveOperateLayout (delete, share, play) instead of the draft
            // operate panel.
            if (selectDraftPosition == position) {
                studioHolder.saveOperateLayout.setVisibility(View.VISIBLE);
                studioHolder.time.setVisibility(View.GONE);
                studioHolder.shadowView.setVisibility(View.GONE);
            } else {
                studioHolder.saveOperateLayout.setVisibility(View.GONE);
                studioHolder.time.setVisibility(View.VISIBLE);
                studioHolder.shadowView.setVisibility(View.VISIBLE);
            }
            studioHolder.sDelButton.setOnClickListener(v -> {
                // Passes the adapter's own provider and the same list object the adapter reads
                // from, so whatever the listener does to that list is what later binds and
                // getItemCount see.
                homeAdapterListener.onClickVideoDel(videoInfo, studioInfoProvider, studioLists);
            });
            studioHolder.shapeButton.setOnClickListener(v -> {
                // 分享
                homeAdapterListener.onClickVideoShare(videoInfo, position);
            });
            studioHolder.playButton.setOnClickListener(v -> {
                // 预览
                homeAdapterListener.onClickPlayVideo(videoInfo);
            });
            // Loads the video's cover through the shared BitmapCache, using
            // SharedState.sharedContext rather than the adapter's context.
            BitmapCache.getInstance().loadBitmapAsync(SharedState.sharedContext, videoInfo.getPath(), new BitmapCache.OnCropFinishListener() {

                // Same lookup as the outer findHolderByPosition but matching a StudioHolder;
                // position is the bind-time value captured from onBindViewHolder.
                private StudioHolder findHolderByPosition(){
                    if(layoutManager==null||position< 0|| position>=getItemCount() ){
                        return null;
                    }
                    View targeView = null;
                    StudioHolder targeHolder = null;
                    synchronized (layoutManager) {
                        try {
                            targeView = layoutManager.findViewByPosition(position);
                            synchronized (viewHolderList) {
                                for (RecyclerView.ViewHolder holder : viewHolderList) {
                                    if (holder.itemView == targeView && holder instanceof StudioHolder) {
                                        targeHolder = (StudioHolder) holder;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return targeHolder;
                }

                @Override
                public void onBitmapCropFinish(Bitmap bitmap, boolean isExecuteOnMainThread) {
                    // Null or recycled bitmaps are dropped so they never reach an ImageView.
                    if(bitmap==null||bitmap.isRecycled()) return;
                    // 根据执行时所在的线程区别对待
                    if(isExecuteOnMainThread){
                        // On the main thread the captured holder is used as it is.
                        studioHolder.draftIcon.setImageBitmap(bitmap);
                    }else{
                        // Off the main thread, the holder now displaying this position is
                        // preferred; if none is found, the captured holder gets the image.
                        StudioHolder targetStudioHolder=findHolderByPosition();
                        if(targetStudioHolder!=null){
                            targetStudioHolder.draftIcon.setImageBitmap(bitmap);
                        }else{
                            studioHolder.draftIcon.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
        // Square cells take a third of the screen width after 20dp are removed. On a 1080 px
        // screen where 20dp comes to 60 px, each cell is (1080 - 60) / 3 = 340 px per side.
        if (viewHolder instanceof DraftHolder
                || viewHolder instanceof AdHolder
                || viewHolder instanceof StudioHolder) {
            int width = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 20)) / 3;
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(width, width);
            viewHolder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Maps an adapter position to the DraftHolder whose itemView the layout manager shows there
     * now. Returns null if there is no layout manager, the position lies outside 0 to
     * getItemCount() - 1, no view is laid out there, or that view belongs to another holder type;
     * an exception during the lookup is printed and also gives null. The nested locks on
     * layoutManager and viewHolderList serialize lookups made from loader callbacks.
     */
    private DraftHolder findHolderByPosition(int position){
        if(layoutManager==null||position< 0|| position>=getItemCount() ){
            return null;
        }
        View targeView = null;
        DraftHolder targeHolder = null;
        synchronized (layoutManager) {
            try {
                targeView = layoutManager.findViewByPosition(position);
                synchronized (viewHolderList) {
                    for (RecyclerView.ViewHolder holder : viewHolderList) {
                        if (holder.itemView == targeView && holder instanceof DraftHolder) {
                            targeHolder = (DraftHolder) holder;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return targeHolder;
    }

    /**
     * Picks the draft's cover. A damaged draft, or one whose current memento fails checkValid,
     * shows the missing-draft image; otherwise the first video path is used, falling back to the
     * first picture URI. When neither path exists, no image is set here and the icon keeps what
     * the holder showed before.
     */
    private void buildDraftIcon(ProjectDraft projectDraft, DraftHolder draftHolder, int position) {
        if (!projectDraft.checkDamage()) {
            ProjectMemento targetMemento = projectDraft.getNowMemento();
            if (targetMemento.checkValid()) {
                // 有效草稿
                String videoPath = targetMemento.firstVideoPath();
                if (videoPath != null) {
                    // 视频封面
                    BitmapCache.getInstance().loadBitmapAsync(SharedState.sharedContext, videoPath, new BitmapCache.OnCropFinishListener() {

                        @Override
                        public void onBitmapCropFinish(Bitmap bitmap, boolean isExecuteOnMainThread) {
                            if(bitmap==null||bitmap.isRecycled()) return;
                            // 根据执行时所在的线程区别对待
                            if(isExecuteOnMainThread){
                                draftHolder.draftIcon.setImageBitmap(bitmap);
                            }else{
                                // Off the main thread, the holder now at this position wins over
                                // the captured one, which may already show a different draft after
                                // recycling.
                                DraftHolder targetDraftHolder = findHolderByPosition(position);
                                if(targetDraftHolder!=null){
                                    targetDraftHolder.draftIcon.setImageBitmap(bitmap);
                                }else{
                                    draftHolder.draftIcon.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                } else {
                    // 图片封面
                    String picPath = targetMemento.firstPicUriPath();
                    if (picPath != null) {
                        // Picture covers come from IconBitmapPool, whose callback carries no
                        // thread flag, so the position lookup is always tried first.
                        IconBitmapPool.getSingleton().getBitmap(context, Uri.parse(picPath), new BitmapCropListener() {
                            @Override
                            public void onBitmapCropFinish(Bitmap bitmap) {
                                if(bitmap==null||bitmap.isRecycled()) return;
                                DraftHolder targetDraftHolder = findHolderByPosition(position);
                                if(targetDraftHolder!=null){
                                    targetDraftHolder.draftIcon.setImageBitmap(bitmap);
                                }else{
                                    draftHolder.draftIcon.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            } else {
                // 无效草稿，需要提供草稿缺失页面
                draftHolder.draftIcon.setImageResource(R.mipmap.img_home_draft_miss);
            }
        } else {
            // 无效草稿，需要提供草稿缺失页面
            draftHolder.draftIcon.setImageResource(R.mipmap.img_home_draft_miss);
        }
    }

    /**
     * In draft mode with an ad loaded, any position at or past drafts.size() is the ad. With 5
     * drafts, positions 0 to 4 are drafts and position 5 is the ad. Studio mode never shows an ad.
     */
    @Override
    public int getItemViewType(int position) {
        if (type == DRAFT_HOLDER) {
            if (isLoadAd) {
                if (position >= drafts.size()) return AD_HOLDER;
                else return DRAFT_HOLDER;
            } else {
                return DRAFT_HOLDER;
            }
        } else {
            if (type == STUDIO_HOLDER) {
                // 工作室
                return STUDIO_HOLDER;
            }
        }
        return 0;
    }

    /**
     * Must agree with getItemViewType: the draft count plus one slot while isLoadAd is true, so 5
     * drafts give 6. Reading the size needs the list for the current mode to be non-null.
     */
    @Override
    public int getItemCount() {
        if (type == DRAFT_HOLDER) {
            if (isLoadAd) return drafts.size() + 1;
            else return drafts.size();
        } else {
            if (type == STUDIO_HOLDER) {
                // 工作室
                return studioLists.size();
            }
        }
        return 0;
    }

    /**
     * Chooses the ad network: AdMob when SysConfig.isChina is true, Facebook otherwise, with
     * Facebook errors falling back to AdMob. Without a network it turns the ad slot off and starts
     * no request.
     */
    public void callShowAd() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (SysConfig.isChina) {
                // 加载 admob Ad
                loadAdmobNormalAd();
            } else {
                // 加载Facebook 原生广告
                loadFacebookNativeAd();
            }
        } else {
            isLoadAd = false;
        }
    }

    private void loadFacebookNativeAd() {
        nativeAd = new NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {

            // A Facebook failure retries through AdMob, which runs its own network and ad-removed
            // checks.
            @Override
            public void onError(Ad ad, AdError adError) {
                // 加载 admob Ad
                loadAdmobNormalAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The loaded Ad is the NativeAd requested above, cast back so its fields can fill
                // the cell.
                loadAd((NativeAd) ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }

    /**
     * Builds the ad cell from a loaded Facebook ad and hands it to createAdHolder. The method is
     * synchronized on the adapter instance, so two calls cannot build cells at the same time.
     */
    private synchronized void loadAd(NativeAd facebookNativeAd) {
        if (facebookNativeAd != null) {
            // Clears any earlier view registration on this ad before it is registered again with
            // the freshly inflated layout below.
            facebookNativeAd.unregisterView();
            RelativeLayout infoView = (RelativeLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.home_draft_facebook_native, null, true);

            AdIconView icon = infoView.findViewById(R.id.native_ad_icon);
            TextView title = infoView.findViewById(R.id.native_ad_title);
            MediaView mediaView = infoView.findViewById(R.id.native_ad_media);
            TextView socialContext = infoView.findViewById(R.id.native_ad_sponsored_label);
            Button actionButton = infoView.findViewById(R.id.native_ad_call_to_action);
            title.setText(facebookNativeAd.getAdvertiserName());

            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when an ad has no call to action.
            actionButton.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            actionButton.setText(facebookNativeAd.getAdCallToAction());
            socialContext.setText(facebookNativeAd.getSponsoredTranslation());
            LinearLayout adChoicesContainer = infoView.findViewById(R.id.ad_choices_container);
            // The AdChoices view is inserted first in its container, at index 0.
            AdChoicesView adChoicesView = new AdChoicesView(context, facebookNativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);

            // Only the title and the call-to-action button are listed as clickable views for
            // registerViewForInteraction.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(title);
            clickableViews.add(actionButton);
            facebookNativeAd.registerViewForInteraction(infoView, mediaView, icon, clickableViews);

            int width = DensityUtil.getScreenWidth(context);
            LinearLayout ad_image_layout = infoView.findViewById(R.id.ad_image_layout);
            LinearLayout fb_head_layout = infoView.findViewById(R.id.fb_head_layout);
            TextView fb_contentad_tv_sponsored = infoView.findViewById(R.id.native_ad_sponsored_label);
            // Above 500dp, the header, logo, media and button are resized from the screen pixel
            // width. At 1600 px, the header strip and logo are 160 px, the media and sponsored
            // label start 160 px down below that header, and the button is 88 px tall (1600 / 18
            // with integer division).
            if (DensityUtil.getScreenWidthDp(context) > 500) {
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.height = width / 10;
                ad_image_layout.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(width / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, not dp, so their visual size varies with screen
                // density.
                logoParams.topMargin = 8;
                icon.setLayoutParams(logoParams);
                LinearLayout.LayoutParams head_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                head_params.topMargin = 15;
                head_params.leftMargin = 6;
                fb_head_layout.setLayoutParams(head_params);
                LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                headParams.topMargin = 5;
                title.setMaxLines(2);
                title.setTextSize(15);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setLayoutParams(headParams);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageParams.topMargin = width / 10;
                mediaView.setLayoutParams(imageParams);
                RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ad_params.topMargin = width / 10;
                ad_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                fb_contentad_tv_sponsored.setLayoutParams(ad_params);
                fb_contentad_tv_sponsored.setTextSize(18);
                RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btn_params.height = width / 18; // 高度
                btn_params.bottomMargin = 5; // 底部间隔5
                btn_params.rightMargin = 5;  // 右边间隔5
                btn_params.leftMargin = 5;  // 左边间隔5
                btn_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                actionButton.setTextSize(23);
                actionButton.setLayoutParams(btn_params);
            }
            // 生成UI
            createAdHolder(infoView);
        }
    }

    /**
     * Wraps the ad view in a new FrameLayout and replaces adHolder, then sets isLoadAd and
     * refreshes, so getItemCount adds the trailing slot and onCreateViewHolder hands out the new
     * holder. A null view gives an empty ad cell.
     */
    private void createAdHolder(View adView) {
        FrameLayout ad = new FrameLayout(context);
        adHolder = new AdHolder(ad);
        if (adView != null) {
            ad.addView(adView);
        }
        isLoadAd = true;
        // A full refresh is used because the item count changes by one and the ad holder instance
        // itself is replaced.
        notifyDataSetChanged();
    }

    /**
     * Requests an AdMob native content ad. It returns at once when offline or when NetworkUtil
     * reports ads as removed.
     */
    private void loadAdmobNormalAd() {
        // 如果没有网络
        if (!NetworkUtil.isNetworkAvailable(context)) return;
        if (NetworkUtil.isAdRemoved(context)) return;

        try {
            // 加载 Admob 原生广告
            final RelativeLayout adView = (RelativeLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.home_draft_ad_content, null, true);

            final NativeContentAdView contentAdView = adView
                    .findViewById(R.id.native_context_ad_view);

            AdLoader.Builder builder = new AdLoader.Builder(
                    context, "ca-app-pub-0000000000000000/0000000000")
                    .forContentAd(ad -> populateContentAdView(ad, contentAdView));
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The cell is added only on success; a failure is just logged and the grid
                    // stays without an ad.
                    createAdHolder(adView);
                    Log.i("MyData", " onAdLoaded ");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.i("MyData", " onAdFailedToLoad " + i);
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            adLoader.loadAd((new AdRequest.Builder()).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the logo, headline, media and call-to-action views on the NativeContentAdView and
     * applies the app font. It resizes for wide screens in the same way as the Facebook layout,
     * then fills in the ad's logo and text.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        TextView conAdHeadLine = adView.findViewById(R.id.contentad_headline);
        TextView conAdCallAction = adView.findViewById(R.id.contentad_call_to_action);
        conAdHeadLine.setTypeface(RightVideoApplication.TextFont);
        conAdCallAction.setTypeface(RightVideoApplication.TextFont);
        adView.setHeadlineView(conAdHeadLine);
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView
                .findViewById(R.id.contentad_image));
        adView.setCallToActionView(conAdCallAction);
        TextView tvSponsored = adView.findViewById(R.id.contentad_tv_sponsored);
        LinearLayout ad_image_layout = adView.findViewById(R.id.ad_image_layout);
        View contentad_image = adView.findViewById(R.id.contentad_image);
        ImageView contentad_logo = adView.findViewById(R.id.contentad_logo);
        LinearLayout head_layout = adView.findViewById(R.id.head_layout);
        int width = DensityUtil.getScreenWidth(context);
        // Same 500dp threshold and screen-width arithmetic as loadAd: a 1600 px screen gives a 160
        // px header and an 88 px button.
        if (DensityUtil.getScreenWidthDp(context) > 500) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = width / 10;
            ad_image_layout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(width / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
            logoParams.topMargin = 8;
            contentad_logo.setLayoutParams(logoParams);
            LinearLayout.LayoutParams head_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            head_params.topMargin = 15;
            head_params.leftMargin = 6;
            head_layout.setLayoutParams(head_params);
            LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headParams.topMargin = 5;
            conAdHeadLine.setMaxLines(2);
            conAdHeadLine.setTextSize(15);
            conAdHeadLine.setEllipsize(TextUtils.TruncateAt.END);
            conAdHeadLine.setLayoutParams(headParams);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageParams.topMargin = width / 10;
            contentad_image.setLayoutParams(imageParams);
            RelativeLayout.LayoutParams ad_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ad_params.topMargin = width / 10;
            ad_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tvSponsored.setLayoutParams(ad_params);
            tvSponsored.setTextSize(18);
            RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btn_params.height = width / 18; // 高度
            btn_params.bottomMargin = 5; // 底部间隔5
            btn_params.rightMargin = 5;  // 右边间隔5
            btn_params.leftMargin = 5;  // 左边间隔5
            btn_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            conAdCallAction.setTextSize(23);
            conAdCallAction.setLayoutParams(btn_params);
        }
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        // The logo is optional in the ad; without one, the logo view keeps its layout default.
        if (logoImage != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        // setNativeAd runs last, after all asset views are registered and filled.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * The adapter holds a single listener, and a later call replaces it. The edit, delete, share
     * and play handlers call it without a null check.
     */
    public void setHomeAdapterListener(HomeAdapterListener homeAdapterListener) {
        this.homeAdapterListener = homeAdapterListener;
    }

    /**
     * Looks up the item layout's views once per holder. The save panel belongs to studio cells, so
     * it is hidden here; the draft operate panel is set on every bind by onBindViewHolder.
     */
    private class DraftHolder extends RecyclerView.ViewHolder {
        View editButton;
        View shadowView;
        View delButton;
        View operateLayout;
        View saveOperateLayout;
        CircleImageView draftIcon;
        TextView time;

        public DraftHolder(View itemView) {
            super(itemView);
            draftIcon = (CircleImageView) findViewById(R.id.draft_icon);
            operateLayout = findViewById(R.id.operate_layout);
            saveOperateLayout = findViewById(R.id.save_operate_layout);
            editButton = findViewById(R.id.btn_draft_edit);
            delButton = findViewById(R.id.btn_draft_del);
            time = (TextView) findViewById(R.id.draft_time_txt);

            // Icon corners are clipped to a 2dp radius, converted to pixels for this context.
            draftIcon.setClipOutLines(true);
            draftIcon.setClipRadius(DensityUtil.dip2px(context, 2));
            time.setTypeface(RightVideoApplication.TextFont);

            saveOperateLayout.setVisibility(View.GONE);
            shadowView = findViewById(R.id.time_shadow_bg);
        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * 广告 holder
     */
    private class AdHolder extends RecyclerView.ViewHolder {

        public AdHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Uses the same item layout as DraftHolder but wires the delete, share and play buttons of the
     * save panel, and hides the draft operate panel instead.
     */
    private class StudioHolder extends RecyclerView.ViewHolder {
        TextView time;
        CircleImageView draftIcon;
        View operateLayout;
        View saveOperateLayout;
        View sDelButton;
        View shapeButton;
        View playButton;
        View shadowView;

        public StudioHolder(View itemView) {
            super(itemView);
            draftIcon = (CircleImageView) findViewById(R.id.draft_icon);
            operateLayout = findViewById(R.id.operate_layout);
            saveOperateLayout = findViewById(R.id.save_operate_layout);
            sDelButton = findViewById(R.id.btn_draft_del_s);
            shapeButton = findViewById(R.id.btn_draft_share);
            playButton = findViewById(R.id.image_draft_play);
            time = (TextView) findViewById(R.id.draft_time_txt);
            shadowView = findViewById(R.id.time_shadow_bg);

            operateLayout.setVisibility(View.GONE);
            draftIcon.setClipOutLines(true);
            draftIcon.setClipRadius(DensityUtil.dip2px(context, 2));
            time.setTypeface(RightVideoApplication.TextFont);
        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * Callbacks fired from cell and button taps; the draft and video callbacks receive the item
     * bound to the tapped cell at bind time.
     */
    public interface HomeAdapterListener {

        /**
         * 当草稿无效时的回调
         *
         * @param projectDraft 当前所选中的 草稿工程实体
         */

        void onClickInvalidDraft(ProjectDraft projectDraft);

        /**
         * 当草稿损坏时的回调
         *
         * @param projectDraft 当前所选中的 草稿工程实体
         */

        void onClickDamageDraft(ProjectDraft projectDraft);

        /**
         * 当草稿编辑时的回调
         *
         * @param projectDraft 当前所选中的 草稿工程实体
         */
        void onClickDraftEdit(ProjectDraft projectDraft);

        /**
         * 当草稿删除时的回调
         *
         * @param projectDraft   当前所选中的 草稿工程实体
         * @param selectPosition 所删除的位置
         */
        void onClickDraftDel(ProjectDraft projectDraft, int selectPosition);

        /**
         * 当视频删除时的回调
         *
         * @param videoInfo           当前所选中的 视频信息
         */
        void onClickVideoDel(VideoInfo videoInfo, StudioInfoProvider studioInfoProvider, List<VideoInfo> studioLists);

        /**
         * 当视频分享时候的回调
         *
         * @param videoInfo 当前所选中的 视频信息
         * @param position  所选中的位置
         */
        void onClickVideoShare(VideoInfo videoInfo, int position);

        /**
         * Fired by the play button on a selected studio cell, with that cell's video.
         */
        void onClickPlayVideo(VideoInfo studioItem);

        /**
         * 当数据更新时的回调
         */
        void onUpdateDatas();

        void onClickFromHeader(View view);

    }

}
