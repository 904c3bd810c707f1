/*
 * Shows GIF search results in a grid, followed by one footer row that reports loading or end of
 * results. Each result shows a still thumbnail and a download button. A download saves the
 * animated file under external storage and then shows a use button, which reports to
 * UseGifListener. updateList appends results and refreshes the grid, and the footer sits at the
 * position after the last result. Every item holder created is kept in holderList, so download
 * callbacks can find the holder now showing their position and release can free the images.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.bean.JsonData;
import ir.velderex.editfilm.progressbar.CustomProgress;
import ir.velderex.editfilm.resources.GiphyAssetsManager;
import ir.velderex.editfilm.utils.GifSwap;
import ir.velderex.editfilm.utils.GiphyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SearchGiphyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int normalType = 0; // 第一种ViewType，正常的item
    private int footType = 1; // 第二种ViewType，底部的提示View
    /**
     * Set by the constructor and by updateList, and read only when the footer is bound, to choose
     * between the loading text and the no-more-data layout.
     */
    private boolean hasMore = true; // 变量，是否有更多数据
    private boolean fadeTips = false; // 变量，是否隐藏了底部的提示
    private List<JsonData.DataBean> dataBeans;
    private String fileName;
    private Context context;
    private RecyclerView.LayoutManager layoutManager;

    private File file;
    private String dir;
    /**
     * Holds every MyHolder built by onCreateViewHolder, in creation order. Entries are removed
     * only by release, so recycled holders stay in the list while they show other positions.
     */
    private List<MyHolder> holderList;

    /**
     * The list is kept by reference, and updateList appends to it. The layoutManager maps a
     * position back to its on-screen view during downloads; if it is null, download progress and
     * completion cannot update any buttons.
     */
    public SearchGiphyAdapter(List<JsonData.DataBean> dataBeans ,RecyclerView.LayoutManager layoutManager, Context context,boolean load) {
        this.dataBeans = dataBeans;
        this.context = context;
        this.hasMore = load;
        this.layoutManager = layoutManager;
        holderList= new ArrayList<MyHolder>();
    }



    @Override
    public int getItemCount() {
        // With 12 results the count is 13 and position 12 is the footer; an empty list still
        // yields one footer item.
        return dataBeans.size() + 1;// 最后一个item设置为FootView
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 通过判断显示类型，来创建不同的View
        if (viewType == normalType) {
            View view = LayoutInflater.from(context).inflate(R.layout.giphy_search_result_item, parent, false);
            MyHolder holder = new MyHolder(view);
            // Registered so findHolderByPosition and release can reach it later; footer holders
            // are not tracked.
            holderList.add(holder);
            return holder;

        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_foot_loading, parent, false);
            return new FootHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {

            final MyHolder myHolder = (MyHolder) holder;

            //绑定tag
            myHolder.btn_download.setTag(position);
            myHolder.progress_bar.setTag(position);
            myHolder.btn_use.setTag(position);
            // Holders are reused across positions, so button and progress state left from another
            // item's download is reset before the download-file check below decides between
            // download and use.
            myHolder.btn_download.setVisibility(View.VISIBLE);
            myHolder.progress_bar.setVisibility(View.GONE);

            //button设置点击事件
            btnClick(position,myHolder);

            // Frees the image the reused holder last showed before xUtils binds the new URL into
            // the same view.
            BitmapUtils.recycleImageView(myHolder.img_giphy);


            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.icon_seat)
                    .setRadius(2)
                    .build();

            // Only the small still frame is loaded for the grid; the animated file is fetched only
            // by the download button, with the placeholder drawable shown until the still arrives.
            x.image().bind(myHolder.img_giphy, dataBeans.get(position).getImages().getFixed_width_small_still().getUrl(),options);


            // Builds the same path that the download handler saves to: external storage, then
            // SharedState.sharedText, then .giphy, then id_position.gif; for example, id abc at
            // position 4 becomes .../.giphy/abc_4.gif. Because the position is part of the name,
            // the same GIF at another position counts as not downloaded.
            String PROJECTNAME = SharedState.sharedText;
            String giphyDir =  Environment.getExternalStorageDirectory().getPath()+"/"+PROJECTNAME+
                            "/.giphy";
            fileName = giphyDir +  "/"+dataBeans.get(position).getId() + "_" + position+".gif";

            // An existing file means this item was downloaded earlier, so the use button replaces
            // the download button.
            if(new File(fileName).exists()){
                myHolder.btn_download.setVisibility(View.GONE);
                myHolder.btn_use.setVisibility(View.VISIBLE);
            }else{
                myHolder.btn_download.setVisibility(View.VISIBLE);
                myHolder.btn_use.setVisibility(View.GONE);
            }



            if (position % 3 == 0) {
                GiphyUtils.setViewMargin(myHolder.itemView, false, GiphyUtils.dip2px(context, 0), GiphyUtils.dip2px(context, 0), GiphyUtils.dip2px(context, 0), GiphyUtils.dip2px(context, 15));

            } else {
                GiphyUtils.setViewMargin(myHolder.itemView, false, GiphyUtils.dip2px(context, 0), GiphyUtils.dip2px(context, 0), GiphyUtils.dip2px(context, 0), GiphyUtils.dip2px(context, 15));

            }


        } else {

            final FootHolder footHolder = (FootHolder) holder;
            footHolder.tips.setVisibility(View.VISIBLE); // 每次调用onBindViewHolder方法都要先将隐藏状态恢复
            if (hasMore) { // 如果有更多数据则显示加载中
                fadeTips = false;
                if (dataBeans.size() > 0) {//如果有数据就执行
                    footHolder.tips.setText(R.string.giphy_loading);

                }
            } else {//到底了
                if (dataBeans.size() == dataBeans.size()) {
                    footHolder.tips.setText(R.string.giphy_no_data);
                    footHolder.tips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    footHolder.tips.setVisibility(View.VISIBLE);// 重新设置可见状态
                    footHolder.pb_loading.setVisibility(View.GONE);
                    fadeTips = true;
                    hasMore = true;

                }
            }

            // With nine or fewer results the whole footer block is hidden, which includes the
            // empty list; the text set above is then not shown.
            if (dataBeans.size() <= 9) {//如果加载的视频不超过9个就不显示loading布局
                footHolder.ll_foot.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Frees the image of every holder ever created and forgets them all. After this,
     * findHolderByPosition finds nothing, so downloads still running can no longer change any
     * buttons.
     */
    public void release(){
        for (MyHolder item : holderList) {
            BitmapUtils.recycleImageView(item.img_giphy);
        }
        holderList.clear();
    }

    /**
     * 得到真正的ItemCount的值
     */
    public int getRealLastPosition() {
        // Equals the footer's position, getItemCount() - 1.
        return dataBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == getItemCount() - 1) ? footType : normalType;
    }

    /**
     * 重置数据集
     */
    public void resetDatas() {
        // Sends no change notification. The next updateList call appends to this new list and
        // refreshes the grid.
        dataBeans = new ArrayList<JsonData.DataBean>();
    }

    /**
     * 是否已经隐藏了底部加载中的提示消息
     */
    public boolean isFadeTips() {
        return fadeTips;
    }

    /**
     * 更新数据
     *
     * @param arrayList
     * @param hasMore   还有更多数据吗
     */
    public void updateList(List<JsonData.DataBean> arrayList, boolean hasMore) {
        // A null list appends nothing but still updates hasMore and refreshes, so the footer can
        // switch to its end-of-results state.
        if (arrayList != null) {
            dataBeans.addAll(arrayList);
        }
        this.hasMore = hasMore;
        // A full refresh is used because both the footer text and the footer position depend on
        // the new data.
        notifyDataSetChanged();
    }


    private UseGifListener useGifListener;

    public void setUseGifListener(UseGifListener useGifListener) {
        this.useGifListener = useGifListener;
    }

    /**
     * Called from an item's use button with the clicked view, the position captured at bind time
     * and that item's holder.
     */
    public interface UseGifListener{
        void onclick(View v, final int position, MyHolder holder);
    }

    /**
     * 下载Button 监听器
     */
    private void btnClick(final int position, final MyHolder holder) {


        holder.btn_download.setOnClickListener(v->{
            // Becomes the sticker's show width: a sixth of the screen width, so a 1080 px screen
            // gives 180.
            final int width = Math.round((DensityUtil.getScreenWidth(context) / 6.0f));
            List resList = new ArrayList<>();

            final RequestParams params = new RequestParams(dataBeans.get(position).getImages().getDownsized_medium().getUrl());

            // The progress bar takes the button's place at once, before any bytes arrive.
            holder.btn_download.setVisibility(View.GONE);
            holder.progress_bar.setVisibility(View.VISIBLE);

            String PROJECTNAME = SharedState.sharedText;
            dir =  Environment.getExternalStorageDirectory().getPath()+"/"+PROJECTNAME+"/.giphy";
            file = new File(dir);
            if(!file.exists()){
                file.mkdir();
            }
            // Matches the path that onBindViewHolder checks, so later binds of this position show
            // the use button.
            params.setSaveFilePath(dir + "/" + dataBeans.get(position).getId() + "_" + position+".gif");
            params.setAutoRename(true);


            x.http().get(params, new Callback.ProgressCallback<File>() {

                // Set only by onError; onFinished reads it to decide between restoring the
                // download button and completing the download.
                private boolean failed = false;

                @Override
                public void onCancelled(CancelledException arg0) {
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    failed = true;
                }

                @Override
                public void onFinished() {
                    // Looks the holder up again instead of using the captured one, because
                    // scrolling may have rebound that holder to another position. The result is
                    // null when the row is not on screen.
                    MyHolder holderr = findHolderByPosition();
                    if(failed){
                        if(holderr!=null){
                            holderr.progress_bar.setVisibility(View.GONE);
                            holderr.btn_download.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    if(holderr!=null){
                        holderr.btn_download.setVisibility(View.GONE);
                        holderr.progress_bar.setVisibility(View.GONE);
                        holderr.btn_use.setVisibility(View.VISIBLE);

                    }

                    // Wraps the saved file as a sticker resource named after the position, in the
                    // giphy group, with the file as both icon and image. It is published as a
                    // one-element copy in GifSwap.resList before addRes is called on the shared
                    // GiphyAssetsManager.
                    GifStickerRes gifStickerRes = new GifStickerRes();
                    gifStickerRes.setContext(context);
                    gifStickerRes.setName(position+".gif");
                    gifStickerRes.setGroupName("giphy");
                    gifStickerRes.setGifPath(params.getSaveFilePath());
                    gifStickerRes.setIconType(WBRes.LocationType.CACHE);
                    gifStickerRes.setImageType(WBRes.LocationType.CACHE);
                    gifStickerRes.setImageFileName(params.getSaveFilePath());
                    gifStickerRes.setIconFileName(params.getSaveFilePath());
                    gifStickerRes.setShowWidth(width);
                    resList.clear();
                    resList.add(gifStickerRes);
                    GifSwap.resList = new ArrayList<>(resList);

                    GiphyAssetsManager.getInstance(context).addRes();

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                    MyHolder holderl = findHolderByPosition();
                    if(holderl!=null){

                        holderl.btn_download.setVisibility(View.GONE);
                        holderl.progress_bar.setVisibility(View.VISIBLE);

                        // Converts bytes to a percentage; for example, 512000 of 2048000 bytes
                        // gives 512000 * 100 / 2048000 = 25.
                        holderl.progress_bar.setmProgress((int) ( current * 100 / total ));
                    }

                }

                // Asks the layout manager for the view currently laid out at the clicked position,
                // then scans holderList for the holder that owns that view. It returns null when
                // there is no layout manager, no such view, or no matching holder.
                private MyHolder findHolderByPosition(){
                    if (layoutManager != null) {
                        MyHolder targetHolder = null;
                        View itemView = layoutManager.findViewByPosition(position);
                        synchronized(holderList) {
                            for (MyHolder itemholder : holderList) {
                                if(itemholder.itemView == itemView){
                                    targetHolder = itemholder;
                                    break;
                                }
                            }
                        }

                        return targetHolder;
                    }
                    return null;
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onSuccess(File arg0) {
                }

                @Override
                public void onWaiting() {
                }

            });


        });


        // Only the position captured at bind time and this holder are passed on; nothing happens
        // until a listener is set.
        holder.btn_use.setOnClickListener(v->{
            if (useGifListener != null) {
                useGifListener.onclick(v,position,holder);
            }
        });

    }




    /**
     * 底部FootView布局
     */
    public class FootHolder extends RecyclerView.ViewHolder {
        public TextView tips;
        public ProgressBar pb_loading;
        public LinearLayout ll_foot;

        public FootHolder(View itemView) {
            super(itemView);
            tips = (TextView) itemView.findViewById(R.id.tips);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            ll_foot = (LinearLayout) itemView.findViewById(R.id.ll_foot);
        }
    }

    /**
     * Item布局
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_master;
        public Button btn_download;
        public ImageView img_giphy;
        public Button btn_use;
        public CustomProgress progress_bar;

        public MyHolder(final View itemView) {
            super(itemView);
            rl_master = (RelativeLayout) itemView.findViewById(R.id.rl_master);
            btn_download= itemView.findViewById(R.id.btn_download);
            img_giphy = itemView.findViewById(R.id.img_giphy);
            btn_use =  itemView.findViewById(R.id.btn_use);
            progress_bar= itemView.findViewById(R.id.progress_bar);

            // Sizes each cell for three columns. For a 1080 px screen at 3 px per dp: the cell is
            // 360 by 450, the box is 300 by 378, the image is a 240 px square inset by x = 30, and
            // the button strip is 60 px high, starting at 378 - 30 - 60 = 288.
            int screenWidth = DensityUtil.getScreenWidth(context);
            //每行显示3列
            int itemWidth = screenWidth/3;
            int itemHeight = (int) (itemWidth * 1.25);

            int layoutWidth = itemWidth -DensityUtil.dip2px(context,20);
            int layoutHeight = itemHeight -DensityUtil.dip2px(context,24);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            rl_master.setLayoutParams(params);

            int ivWidth = (int)(layoutWidth * 0.8);
            params = new RelativeLayout.LayoutParams(ivWidth, ivWidth);
            double x = (layoutWidth - layoutWidth * 0.8) / 2;

            params.setMargins((int)x, (int)x, 0, 0);
            img_giphy.setLayoutParams(params);

            double btnHeight = layoutWidth * 0.2;
            params = new RelativeLayout.LayoutParams(ivWidth, (int) btnHeight);
            params.setMargins((int)x, (int)(layoutHeight-x-btnHeight), 0, 0);

            // All three views share one params object and so overlap in the same strip; the bind
            // and download code keeps just one of them visible at a time.
            btn_download.setLayoutParams(params);
            btn_use.setLayoutParams(params);
            progress_bar.setLayoutParams(params);




        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With a span count of 3, the footer position gets span 3 and fills a row alone, while
        // every result takes 1.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            //需要调用setSpanSizeLookup，如果不重写getSpanSize，默认经典排列情况下所有跨度数都为1。
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {//如果当前是footView的位置，那么该item占据整行。
                    return getItemViewType(position) == footType ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

}
