/*
 * Searches a remote catalogue of stickers or GIFs, shows the results in a three-column grid
 * eighteen at a time, and hands one chosen GIF back to the calling screen as a sticker resource.
 * After onCreate wires the views, getDataForNet takes the last saved search term from a history
 * file on external storage, rebuilds the request URL and sends it with OkHttp. The reply is parsed
 * on the main thread into jsonData and dataBeans, and initRecycler builds a fresh adapter that
 * pages through dataBeans. Searching adds the term to the history file first, so the following
 * getDataForNet reads it back as the last line. Picking an item puts a GifStickerRes in the static
 * GifSwap.resList, sets the ShowGif flags on VideoActivity and PicActivity, sets the result and
 * finishes.
 */
package ir.velderex.editfilm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.bean.JsonData;
import ir.velderex.editfilm.progressbar.CircularProgressView;
import ir.velderex.editfilm.utils.GifSwap;
import ir.velderex.editfilm.widgets.adapters.SearchGiphyAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class     GiphyActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private FrameLayout giphy_back;
    private CircularProgressView progressView;
    private Thread updateThread;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SearchGiphyAdapter adapter;
    private TextView textView;
    /**
     * Holds every item from the last parsed reply; paging takes slices of it and never requests
     * more from the network.
     */
    private List<JsonData.DataBean> dataBeans;
    private GridLayoutManager layoutManager;
    /**
     * Page size used both for the first page and for each extra page loaded on scroll.
     */
    private final int PAGE_COUNT = 18;
    private RelativeLayout rl_net_reload;  //没网时候显示
    private Button btn_net_icon;
    private RelativeLayout loading_pro;
    private RelativeLayout not_fount;
    private RelativeLayout rl_recyler;
    private TextView tv_stk, tv_meme;
    private RelativeLayout searchImage;
    private EditText et_entry;
    /**
     * Sent as the result code on every exit path; the caller tells a pick from a cancel by the
     * ShowGif flags, not by this code.
     */
    public static final int GIPHY_STICKER_RESULT = 0x2002;

    /**
     * Refreshed by onScrolled and read when scrolling stops, to decide whether to load the next
     * page.
     */
    private int lastVisibleItem = 0;
    private JsonData jsonData;

    private Gson gson;

    /**
     * Reused holder that carries at most one resource before it is copied into GifSwap.resList.
     */
    private List<GifStickerRes> list = new ArrayList<>();

    /**
     * Together with selectionPattern this makes up the query part of uri; both are rewritten by
     * the search box and the tabs.
     */
    private String keyWord = "cat";
    private String selectionPattern = "stickers";
    /**
     * Handler() with no arguments binds to the looper of the creating thread, and activities are
     * built on the main thread, so network callbacks posted here update views on the main thread.
     */
    private Handler handler;
    private String uri = SysConfig.giphyUrl+selectionPattern+"/search?q="+keyWord+"&api_key=YOUR_GIPHY_API_KEY&limit=303";
    private OkHttpClient client;
    private Request request;

    public GiphyActivity() {
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giphy);
        findView();
        initRefreshLayout();
        checkNetWork();
        // The request is sent even without a connection; its failure path shows the reload panel.
        getDataForNet();

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        // The progress animation starts one second later, on the main thread.
        startAnimationThreadStuff(1000);

        // With no connection the grid and spinner are hidden and the reload button retries the
        // same URL, showing the spinner only if a connection has come back.
        if (!checkNetWork()){
            rl_recyler.setVisibility(View.GONE);
            loading_pro.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            rl_net_reload.setVisibility(View.VISIBLE);
            btn_net_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkNetWork()) {
                        loading_pro.setVisibility(View.VISIBLE);
                    } else {
                        loading_pro.setVisibility(View.GONE);
                    }
                    getDataForNet();
                }
            });
        }
    }
    private void initData() {
        // Appends the current keyWord as a new line, so the last line of the history file is
        // always the most recent search.
        String Name="SearchHistory.txt";
        writeTxtToFile(keyWord, Environment.getExternalStorageDirectory().getPath() + "/" + SharedState.sharedText + "/.History/", Name);
    }

    // 将字符串写入到文本文件中
    private void writeTxtToFile(String strcontent, String filePath,
                                String fileName) {
        // Creates the directory and the empty file before the append below, so the write only has
        // to open and seek.
        makeFilePath(filePath, fileName);
        String strFilePath = filePath + fileName;
        // CRLF ends each entry, matching the split in getDataForNet; String.split drops trailing
        // empty strings, so "cat\r\ndog\r\n" gives ["cat", "dog"].
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Seeking to the current length makes the write an append; "rwd" mode writes content
            // updates straight to the storage device.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            // Any I/O failure is only logged, so a failed save leaves the previous last term in
            // place.
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    // 生成文件
    private File makeFilePath(String filePath, String fileName) {
        File file = null;
        // mkdir creates only the last path level; the mkdirs call in writeTxtToFile covers missing
        // parents when the file is absent.
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // 生成文件夹
    private void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    private String loadFile() {
        String Name="SearchHistory.txt";
        String result = null;
        try {
            // 打开文件
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SharedState.sharedText + "/.History/"+Name);
            // The whole file is read into one buffer sized from its length and decoded as UTF-8;
            // on any exception the method returns null.
            int length = (int) file.length();// 获取文件的长度
            byte[] buff = new byte[length];
            FileInputStream fin = new FileInputStream(file);

            fin.read(buff);
            fin.close();

            result = new String(buff, "UTF-8");

        } catch (Exception e) {
            Log.e("TestFile", "Not Found File:" + e);

        }
        return result;
    }
    /*
    程序启动时候加载一个进度条,通过handler来模拟进度,直到进度加载到最大
     */
    private void startAnimationThreadStuff(long delay) {
        // Stops a worker left over from an earlier call before a new one is started.
        if (updateThread != null && updateThread.isAlive())
            updateThread.interrupt();

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Determinate mode only: a worker thread posts a +10 step every 250 ms until the
                // maximum is reached or the thread is interrupted; with a maximum of 100 that is
                // ten steps, about 2.5 seconds.
                if (!progressView.isIndeterminate()) {
                    progressView.setProgress(0);
                    updateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (progressView.getProgress() < progressView.getMaxProgress()
                                    && !Thread.interrupted()) {
                                // The view is only changed through mHandler, so the worker thread
                                // never touches it directly.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressView.setProgress(progressView.getProgress() + 10);
                                    }
                                });
                                SystemClock.sleep(250);
                            }
                        }
                    });
                    updateThread.start();
                }
                // Called in both modes; for an indeterminate view this alone drives the animation.
                progressView.startAnimation();
            }
        }, delay);
    }
    //判断当前是否有可用的网络连接
    private boolean checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Reports false when there is no active network or it is not connected yet.
        return info != null && info.isConnected();
    }

    private void initRefreshLayout() {
        //下拉刷新，重新读取下数据
        refreshLayout.setColorSchemeResources(R.color.app_pink_color,
                R.color.app_pink_color, R.color.app_pink_color,
                R.color.app_pink_color);
        // The activity itself is the listener, so a pull-down gesture calls onRefresh.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
            // Before the first successful reply there is no adapter, so the spinner is stopped at
            // once.
            if (adapter == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            if (checkNetWork()) {
            refreshLayout.setRefreshing(true);
            //重置ADAPTER，从0开始
            adapter.resetDatas();
            updateRecyclerView(0,PAGE_COUNT);
            //更新完后取消动画
            refreshLayout.setRefreshing(false);
    }
}

    //搜索进来的步骤只做更换URL就可以了。
    private void findView() {
        textView = (TextView) findViewById(R.id.logo_txt);
        textView.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) textView.setTypeface(RightVideoApplication.TextFont);

        rl_net_reload = (RelativeLayout) findViewById(R.id.rl_net_reload);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        not_fount = (RelativeLayout) findViewById(R.id.not_fount);
        rl_recyler = (RelativeLayout) findViewById(R.id.fl_recyler);
        loading_pro = (RelativeLayout) findViewById(R.id.loading_pro);
        btn_net_icon = (Button) findViewById(R.id.btn_net_icon);
        tv_stk = (TextView)findViewById(R.id.tv_stk);
        tv_meme = (TextView)findViewById(R.id.tv_meme);
        et_entry = (EditText)findViewById(R.id.et_entry);
        searchImage = (RelativeLayout) findViewById(R.id.search_image);
        // Search click: hides the grid, stores the typed text in the history file, rebuilds uri
        // with Uri.encode (so "a b" becomes "a%20b") and requests again.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.GONE);
                keyWord = String.valueOf(et_entry.getText());
                initData();
                uri = SysConfig.giphyUrl+selectionPattern+"/search?q="+Uri.encode(keyWord)+"&api_key=YOUR_GIPHY_API_KEY&limit=303";
                loading_pro.setVisibility(View.VISIBLE);
                not_fount.setVisibility(View.GONE);
                getDataForNet();
            }
        });

        // Same steps as the search button for the keyboard's search action; returning false lets
        // the editor go on with its default handling.
        et_entry.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                recyclerView.setVisibility(View.GONE);
                keyWord = String.valueOf(et_entry.getText());
                initData();
                uri = SysConfig.giphyUrl+selectionPattern+"/search?q="+Uri.encode(keyWord)+"&api_key=YOUR_GIPHY_API_KEY&limit=303";
                loading_pro.setVisibility(View.VISIBLE);
                not_fount.setVisibility(View.GONE);
                getDataForNet();
            }
            return false;
        });

        et_entry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete key-down with the cursor at position 0 is consumed, since there is
                // nothing before it to delete.
                int Cursor = et_entry.getSelectionStart();
                if ((keyCode == KeyEvent.KEYCODE_DEL)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (Cursor == 0) {
                        return true;
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                }
                return false;
            }
        });

        // Sticker tab: highlights itself, greys out the other tab, switches the path segment to
        // "stickers" and searches again with the current keyword.
        tv_stk.setOnClickListener(v -> {
            recyclerView.setVisibility(View.GONE);
            tv_meme.setTextColor(Color.parseColor("#CACACA"));
            tv_stk.setTextColor(Color.parseColor("#FF00CA"));
            selectionPattern = "stickers";
            uri = SysConfig.giphyUrl+selectionPattern+"/search?q="+Uri.encode(keyWord)+"&api_key=YOUR_GIPHY_API_KEY&limit=303";
            loading_pro.setVisibility(View.VISIBLE);
            not_fount.setVisibility(View.GONE);
            getDataForNet();
        });
        tv_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.GONE);
                tv_meme.setTextColor(Color.parseColor("#FF00CA"));
                tv_stk.setTextColor(Color.parseColor("#CACACA"));
                // Switches the search to the "gifs" path segment; the keyword stays the same.
                selectionPattern = "gifs";
                uri = SysConfig.giphyUrl+selectionPattern+"/search?q="+Uri.encode(keyWord)+"&api_key=YOUR_GIPHY_API_KEY&limit=303";
                loading_pro.setVisibility(View.VISIBLE);
                not_fount.setVisibility(View.GONE);
                getDataForNet();
            }
        });

       giphy_back = (FrameLayout) findViewById(R.id.giphy_back);
       giphy_back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Clearing both flags tells the caller that nothing was picked, even though the
               // same result code is used.
               VideoActivity.ShowGif = false;
               PicActivity.ShowGif = false;
               Intent intent = new Intent();
               setResult(GIPHY_STICKER_RESULT,intent);
               finish();
           }
       });
    }

    //从得到的数据中按页取出数据
    private List<JsonData.DataBean> getDatas(int start, int end) {
        // Indexes past the end are skipped: with 40 items, (36, 54) gives 4 items and (40, 58)
        // gives an empty list.
        List<JsonData.DataBean> myBeans = new ArrayList<>();
        for (int i = start; i < end; i++) {
            if (i < dataBeans.size()) {
                myBeans.add(dataBeans.get(i));
            }
        }
        return myBeans;
    }

    private void updateRecyclerView(int fromIndex, int toIndex) {
        List<JsonData.DataBean> newDatas = getDatas(fromIndex, toIndex);
        if (newDatas.size() > 0) {
            adapter.updateList(newDatas, true);
        } else {
            // An empty page is passed as null with false, the adapter's signal that no more data
            // follows.
            adapter.updateList(null, false);
        }
    }
    /*初始化RecyclerView,有了数据才初始化,
    * 然后是传递点击事件
    * */
    private void initRecycler() {
        layoutManager = new GridLayoutManager(this, 3);
        // The adapter gets the first page and a flag that is true only when that page has at least
        // one item.
        adapter = new SearchGiphyAdapter(getDatas(0, PAGE_COUNT), layoutManager, this, getDatas(0, PAGE_COUNT).size() > 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 添加动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                    //不是FADETIPS模式，只用处理LASTITEM
                    if (!adapter.isFadeTips()) {
                        // When not in fade mode, the next page loads once the last visible
                        // position is the adapter's final position; with 19 items that is position
                        // 18.
                        if (lastVisibleItem + 1 == adapter.getItemCount()) {
                            updateRecyclerView(adapter.getRealLastPosition(), adapter.getRealLastPosition() + PAGE_COUNT);
                        }
                    }
                    //fade模式才处理
                    if (adapter.isFadeTips() && lastVisibleItem + 2 == adapter.getItemCount()) {
                        updateRecyclerView(adapter.getRealLastPosition(), adapter.getRealLastPosition() + PAGE_COUNT);
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //找到当前最后一个可见项的序号
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        adapter.setUseGifListener((view, position, holder) -> {
            // Display width is one sixth of the screen width, for example 1080 px becomes 180.
            int bitmapHeight = Math.round(DensityUtil.getScreenWidth(getApplicationContext())/ 6f);
                if (GifSwap.resList != null && GifSwap.resList.size() > 0)
                    GifSwap.resList.clear();
                String FIleName = SharedState.sharedText;
                String sdPath = Environment.getExternalStorageDirectory().getPath() + "/"+ FIleName+ "/.giphy";//保存的路径
                // The file name is built from the item id and its grid position inside the .giphy
                // folder; this method only computes the path and does not write the file.
                String loadPath = sdPath+"/"+dataBeans.get(position).getId()+"_"+position+".gif";
                File  loadFile = new File(loadPath);
                String filePath = loadFile.getAbsolutePath();
                GifStickerRes res = new GifStickerRes();
                res.setContext(getApplicationContext());
                res.setName(position + ".gif");
                res.setGroupName("giphy");
                res.setGifPath(filePath);
                res.setImageType(WBRes.LocationType.CACHE);
                res.setImageFileName(filePath);
                res.setShowWidth(bitmapHeight);
                list.clear();
                list.add(res);
                // A new list is handed to GifSwap, so later clearing of the local list does not
                // empty it.
                GifSwap.resList = new ArrayList<>(list);
                // These static flags are how the calling screens learn that a GIF is waiting in
                // GifSwap.resList.
                VideoActivity.ShowGif = true;
                PicActivity.ShowGif = true;
                Intent intent = new Intent();
                setResult(GIPHY_STICKER_RESULT,intent);
                adapter.notifyDataSetChanged();
                finish();
        });
        adapter.notifyDataSetChanged();
    }


    /*获取数据:
    先读取上一次的搜索词,再按当前的URL请求网络,
    拿到结果后在主线程解析并显示
    * */
    private void getDataForNet() {
        String FIleName = SharedState.sharedText;
        String sdPath = Environment.getExternalStorageDirectory().getPath() + "/" + FIleName+"/.History/";//保存的路径
        String filePath = sdPath+"SearchHistory.txt";
        File file = new File(filePath);
        // The history file exists only after a search, and its last line replaces keyWord and the
        // hint. An empty search saved after "cat" gives "cat\r\n\r\n", which splits to ["cat"], so
        // the query falls back to "cat".
        if (file.exists()){
          String searchHistory =  loadFile();
          String[] strings = searchHistory.split("\r\n");
            if (strings.length > 0) {
                keyWord = strings[strings.length - 1];
                et_entry.setHint(strings[strings.length-1]);
                uri = SysConfig.giphyUrl+selectionPattern+"/search?q="+Uri.encode(keyWord)+"&api_key=YOUR_GIPHY_API_KEY&limit=303";
            }
        }
        // Only the reload panel is toggled here; the request below is sent either way.
        if (!checkNetWork()){
            rl_net_reload.setVisibility(View.VISIBLE);
        } else {
            rl_net_reload.setVisibility(View.GONE);
        }
                client = new OkHttpClient.Builder()
                        .connectTimeout(5000, TimeUnit.SECONDS)
                        .readTimeout(5000, TimeUnit.SECONDS)
                        .build();
                // 创建请求
                request = new Request.Builder()
                        .url(uri)
                        .build();
                // The call runs asynchronously and OkHttp delivers its callbacks on a background
                // thread, so every view change below is posted to handler.
                client.newCall(request).enqueue(new Callback() {
                   @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the spinner is hidden and the reload button, rebound
                                // here, retries with whatever uri holds at that moment.
                                loading_pro.setVisibility(View.GONE);
                                rl_net_reload.setVisibility(View.VISIBLE);
                                btn_net_icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loading_pro.setVisibility(View.VISIBLE);
                                        getDataForNet();
                                    }
                                });
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read on the background thread because reading it does
                            // network I/O; only the resulting string is passed to the main thread.
                            String stringJson = response.body().string();
                            handler.post(new Runnable() {    //回到主线程更新界面
                                @Override
                                public void run() {
                                    jsonAnalysis(stringJson);
                                    // Every successful reply builds a new adapter and grid on top
                                    // of the freshly parsed dataBeans.
                                    initRecycler();
                                    loading_pro.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Results count as not found when the total count is zero or
                                    // the meta message is "User Not Found"; either way the
                                    // empty-results panel is shown instead of the grid.
                                    if (jsonData.getPagination().getTotal_count()!=0
                                            && !jsonData.getMeta().getMsg().equals("User Not Found")){
                                        not_fount.setVisibility(View.GONE);
                                        rl_recyler.setVisibility(View.VISIBLE);
                                    } else {
                                        not_fount.setVisibility(View.VISIBLE);
                                        rl_recyler.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    private void jsonAnalysis(String stringJson) {
        if (stringJson!=null){
            gson = new Gson();
            // Each parse replaces both jsonData and dataBeans, so paging and item selection always
            // refer to the latest reply.
            jsonData = gson.fromJson(stringJson,JsonData.class);
            dataBeans = jsonData.getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Lets the adapter free its resources, and the field is then set to null so onRefresh
            // and the scroll listener see that no adapter is left.
            adapter.release();
        }
        adapter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press clears the ShowGif flags and sets the result; only the back key also
        // finishes the activity, and the event is still passed to the superclass.
        VideoActivity.ShowGif = false;
        PicActivity.ShowGif = false;
        Intent intent = new Intent();
        setResult(GIPHY_STICKER_RESULT,intent);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        return super.onKeyDown(keyCode, event);
    }
}
