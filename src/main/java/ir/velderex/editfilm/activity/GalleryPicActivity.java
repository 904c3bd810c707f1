/*
 * Image picker screen: one gallery page per folder that holds MediaStore images larger than 100000
 * bytes, with an "all" page first, and the picked images kept as Uris in uriList, which feeds a
 * horizontal strip and a count label. Picks arrive through onHasSelected. In SELECT_SINGLE mode
 * the first pick is returned with setResult and the activity finishes. In other modes the ok
 * button hands the list to CropPicActivity as the "uris" string list. uriList is the single store
 * shared by the strip adapter, the delete button, the camera result and the ok listener. isRelease
 * decides whether onDestroy clears IconBitmapPool; it is set false on every path that leaves with
 * a result or a next screen.
 */
package ir.velderex.editfilm.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.IconBitmapPool;
import ir.velderex.editfilm.widgets.PagerSlidingTabStrip;
import ir.velderex.editfilm.widgets.adapters.GallerySelectedListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.lib.admob.AdManager;
import mobi.alriro.lib.admob.AdmobNormalAd;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.CropListener;
import vn.tungdx.mediapicker.MediaSelectedListener;

/**
 * 选取图片
 */

public class GalleryPicActivity extends FragmentActivityTemplate implements FragmentManager.OnBackStackChangedListener, CropListener, MediaSelectedListener {

    /**
     * Request code for requestPermission, matched in onRequestPermissionsResult: a grant reruns
     * iniActivity, and a denial or an empty result finishes the screen.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE =10 ;

    /**
     * Intent extra read in onCreate to pick the mode; without it the mode is COLLAGE_ACTIVITY.
     * Within this class only SELECT_SINGLE changes behaviour.
     */
    public static  final String START_ACTIVITY_KEY="start_activity_key";
    public static final int COLLAGE_ACTIVITY=1;//拼图
    public static final int MAGZINE_ACTIVITY=2;//杂志
    public static final  int SELECT_SINGLE=3;//选择图片
    public static final  int SCRAP_ACTIVITY=4;
    public static final int COLLAGE_ACTIVITY_SELECT_TEMPLATE=5;//选择模版
    public static final  String MAX_SELECT_PIC_KEY="max_select_pic_key";//选择最大数
    public static final String TEMPLATE_NUMBER_KEY="template_number_key";//模板编号
    public static final String SELECT_ID_KEY="select_id_key";
    public static final String SELECT_SINGLE_RESULT_URI_KEY="select_single_result_key";//返回结果
    /**
     * Request code for the camera capture. On RESULT_OK, onActivityResult appends tempUri like a
     * pick; on RESULT_CANCELED it deletes the placeholder row.
     */
    public static final int   REQUEST_CAMERA=6;
    public static final int MAX_IMAGE_SUM=20;
    /**
     * Main-thread handler used for the delayed back-key enable and to rerun iniActivity after a
     * permission grant.
     */
    private Handler handler=new Handler();
    private FrameLayout nativeView;
    private FrameLayout mAdView;
    private NativeAd nativeAd;
    private View bottomBar;
    /**
     * Content Uri of the MediaStore row inserted by takePicture for the camera to write into;
     * onActivityResult and deleteTemp read it later.
     */
    private Uri tempUri;
    private ViewPager pager;
    private RecyclerView recyclerView;
    private GallerySelectedListAdapter selectedListAdapter;
    private PagerSlidingTabStrip tab;
    private View okButtn;
    private TextView selectImageNum;
    private int templateNumber;
    private List<String> folderList;
    /**
     * Scratch copy of the latest list passed to onHasSelected; it is cleared at the start of every
     * call.
     */
    private List<MediaItem> mediaItemList=new ArrayList<>();
    /**
     * Holds each fragment that the pager adapter's getItem creates, so onDestroy can call release
     * on it; it must exist before getItem runs.
     */
    private List<GalleryFragment> galleryFragmentSet;
    private int startActivtyType=1;
    /**
     * Never changed in this class, so every gallery page is created with 10.
     */
    private int  selectSum=10;
    /**
     * Picked Uris in pick order. The strip adapter is built over this same list, so every add or
     * remove here is paired with addData or removeData on the adapter.
     */
    private List<Uri> uriList=new ArrayList<>();


    /**
     * onKeyDown ignores back until 1500 ms after onResume sets this; nothing here resets it to
     * false.
     */
    private boolean keyBack=false;//防止键盘连续按
    /**
     * Set false in SELECT_SINGLE mode, on a single-pick result and on the ok path, so onDestroy
     * keeps the pool; the ok path clears the pool itself before starting CropPicActivity.
     */
    private boolean isRelease=true;//判断是否要清理图标缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_pic);

        // Preselected images come in under the same "uris" string-list key the ok button uses.
        // They are parsed before iniActivity so the adapter starts with them.
        Intent intent=getIntent();
        ArrayList<String> list=intent.getStringArrayListExtra("uris");
        if (list!=null){
            for (String uri:list){
                uriList.add(Uri.parse(uri));
            }
        }

        startActivtyType = intent.getIntExtra(START_ACTIVITY_KEY,COLLAGE_ACTIVITY);

        iniActivity();

        // With preselected images, the ok button is wired and shown at once and the strip scrolls
        // to the last one; for example, 3 uris scroll to index 2.
        if (uriList.size()>0){
            okButtn.setOnClickListener(clickOkListener);
            okButtn.setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(uriList.size()-1);
            selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
        }

        // Single mode hides the bottom strip and sets the pager's bottom margin to 0 so the pager
        // fills that space, because the first pick ends the screen.
        if (startActivtyType==SELECT_SINGLE){
            isRelease=false;
            bottomBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)pager.getLayoutParams();
            layoutParams.bottomMargin=0;
            pager.setLayoutParams(layoutParams);

        }
        // The ad container is hidden when there is no network; loadAdmobNormalAd checks the
        // network again itself.
        mAdView = (FrameLayout) findViewById(R.id.ad_view);
        if (mobi.alriro.lib.sysutillib.NetworkUtil.isNetworkAvailable(this)) {
            loadAdmobNormalAd();
        }else{
            mAdView.setVisibility(View.GONE);
        }

    }

    //初始化view
    private void iniActivity(){
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPicActivity.this.finish();
            }
        });
        okButtn=findViewById(R.id.gallery_next);
        bottomBar=findViewById(R.id.gallery_bottom_bar);
        TextView logoText=(TextView) findViewById(R.id.app_logo_txt);//应用名字
        selectImageNum=(TextView)findViewById(R.id.gallery_num);//选择数量
        TextView tv_selected=(TextView) findViewById(R.id.tv_selected);
        logoText.setTypeface(RightVideoApplication.TextFont);
        tv_selected.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) {
            logoText.getPaint().setFakeBoldText(true);
            logoText.setTextSize(20);
            tv_selected.getPaint().setFakeBoldText(true);
        }
        selectImageNum.setTypeface(RightVideoApplication.TextFont);
        // Delete-all clears uriList and builds a fresh adapter over it with the same
        // remove-on-click handler, then onHasNoSelected hides the ok button. It does nothing when
        // the list is already empty.
        findViewById(R.id.gallery_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uriList.size()>0){
                    uriList.clear();
                    selectedListAdapter=null;
                    selectedListAdapter=new GallerySelectedListAdapter(RightVideoApplication.context,uriList);
                    selectedListAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A click removes the item at that position from both the list and the
                            // adapter. The size check skips positions past the end.
                            // onHasNoSelected only acts once the last item is gone.
                            if (uriList.size()>position){
                                uriList.remove(position);
                                selectedListAdapter.removeData(position);
                                selectedListAdapter.setItemClickListener(this);
                                recyclerView.scrollToPosition(position-1);
                                selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
                                onHasNoSelected();
                            }
                        }
                    });
                    recyclerView.setAdapter(selectedListAdapter);
                    selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
                    onHasNoSelected();
                }
            }
        });

        tab = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tab.setSelectShowDot(true);
        pager = (ViewPager) findViewById(R.id.pager);
        // "all" is inserted at index 0 after findFolder returns, so the first page shows every
        // image and a DCIM folder, if present, becomes page 1.
        folderList= findFolder();
        folderList.add(0,"all");
        GalleryPicActivity.TabPageIndicatorAdapter pagerAdapter= new GalleryPicActivity.TabPageIndicatorAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tab.setViewPager(pager);
        galleryFragmentSet=new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                        }
        });
        recyclerView=(RecyclerView) findViewById(R.id.gallery_recycler_view);
        // Horizontal layout so the picked images form a single scrolling row.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(RightVideoApplication.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        selectedListAdapter=new GallerySelectedListAdapter(RightVideoApplication.context,uriList);
        selectedListAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (uriList.size()>position){
                    uriList.remove(position);
                    selectedListAdapter.removeData(position);
                    selectedListAdapter.setItemClickListener(this);
                    recyclerView.scrollToPosition(position-1);
                    selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
                    onHasNoSelected();
                }
            }
        });
        recyclerView.setAdapter(selectedListAdapter);
    }
    /**
     * Queries images over 100000 bytes, newest first, and keeps each distinct parent directory of
     * the DATA path in first-seen order, so folders with the newest images come first. For
     * example, "/sdcard/DCIM/Camera/a.jpg" yields "/sdcard/DCIM/Camera". Null paths, and paths
     * whose last '/' is absent or at index 0, are skipped. A failure is printed and whatever was
     * collected so far is kept.
     */
    private List<String> findFolder(){
       List<String> path=new ArrayList<>();
        try {
            String[] projection= {MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns.DATE_ADDED};
            Cursor cursor=this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,MediaStore.Images.ImageColumns.SIZE+">?",new String[]{"100000"},MediaStore.Images.ImageColumns.DATE_ADDED+" desc");
            if (cursor!=null){
                if (cursor.moveToFirst()) {
                do {
                    String name=cursor.getString(1);
                    if (name ==null)
                    {

                    }else {
                        if (name.lastIndexOf("/")>=1)
                        {
                            name =name.substring(0, name.lastIndexOf("/"));
                        if (!path.contains(name)){
                            path.add(name);
                        }

                        }
                    }
                }while (cursor.moveToNext());
                }
            cursor.close();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The first folder whose path contains "DCIM" is moved to the front. For example,
        // [/a/Download, /a/DCIM/Camera] becomes [/a/DCIM/Camera, /a/Download].
        int remove=-1;
        for (String s:path){
            if (s.contains("DCIM")){
                remove=path.indexOf(s);

                break;
            }
        }
        if (remove!=-1){
            path.add(0,path.remove(remove));
        }
        return path;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enables the back key 1500 ms after each resume, so a back press carried over from the
        // previous screen is ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyBack = true;
            }
        }, 1500);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the strip when the screen comes back, if anything is selected.
        if (uriList.size()>0) {
            selectedListAdapter.notifyDataSetChanged();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is cleared only when no path that leaves with a result or a next screen has
        // run. Each fragment the adapter created is released either way.
        if (isRelease){
            IconBitmapPool.getSingleton().clear();
        }
        GalleryFragment gpFragment;
        for (int i=0;i<galleryFragmentSet.size();i++){
            gpFragment=galleryFragmentSet.get(i);
            if (gpFragment!=null){
                gpFragment.release();
            }
        }


    }

    @Override
    public void onHasNoSelected() {
        // Acts only when nothing is selected: it detaches and hides the ok button, passes -1 to
        // the tab strip's dot position and redraws the tab.
        if (uriList.size()==0){
            okButtn.setOnClickListener(null);
            okButtn.setVisibility(View.GONE);
            tab.setDotsPosition(-1);
            tab.invalidate();
        }
    }

    @Override
    public void onHasSelected(List<MediaItem> list) {

        // The incoming items are copied first. In single mode the first item's origin Uri is
        // returned under "uri" with result code 2 and the screen finishes; a null item or Uri is
        // ignored. Otherwise each origin Uri is appended and the adapter is notified at the last
        // index.
        mediaItemList.clear();
        for (MediaItem item:list){
            mediaItemList.add(item);
        }

        if (mediaItemList.size()>0){
            if (startActivtyType==SELECT_SINGLE){
                MediaItem item=mediaItemList.get(0);
                if (item!=null){//防止错误
                    if (item.getUriOrigin()!=null){
                        Intent intent=new Intent();
                        intent.putExtra("uri",item.getUriOrigin().toString());
                        setResult(2,intent);
                        isRelease=false;
                        finish();
                    }
                }
            }else {
                okButtn.setOnClickListener(clickOkListener);
                okButtn.setVisibility(View.VISIBLE);
                if (selectedListAdapter != null) {
                    for (MediaItem mediaItem:mediaItemList){

                        uriList.add(mediaItem.getUriOrigin());
                    }
                    selectedListAdapter.addData(uriList.size()-1);
                    recyclerView.scrollToPosition(uriList.size() - 1);
                    selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
                }
            }
        }
        // Runs in every case, even when nothing was added, moving the tab dot to the current page.
        tab.setDotsPosition(pager.getCurrentItem());
        tab.invalidate();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only REQUEST_CAMERA is handled. A captured photo is appended like a pick only when the
        // adapter and tempUri exist; a cancel removes the empty placeholder row.
        if (resultCode==RESULT_OK){

            if (requestCode==REQUEST_CAMERA&&selectedListAdapter!=null&&tempUri!=null){
                okButtn.setVisibility(View.VISIBLE);
                okButtn.setOnClickListener(clickOkListener);
                uriList.add(tempUri);
                selectedListAdapter.addData(uriList.size()-1);
                recyclerView.scrollToPosition(uriList.size() - 1);
                selectImageNum.setText(String.valueOf(selectedListAdapter.getItemCount()));
            }
        }else if (resultCode==RESULT_CANCELED){
            if (requestCode==REQUEST_CAMERA){
                deleteTemp();
            }
        }
    }

    //处理返回
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
        // Returns true for every key, so all keys are consumed and only back, once enabled, does
        // anything.
        if(keyBack&&keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return true;
    }

    //点击ok键
    private View.OnClickListener clickOkListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Converts uriList to strings for the intent extra. With at least one item, the
            // listener is detached first to block a second tap. isRelease is set false so
            // onDestroy does not clear the pool a second time.
            ArrayList<String> list=new ArrayList<>();
            Iterator<Uri> iterator=uriList.iterator();
            Uri matrial=null;
            while (iterator.hasNext()){
                matrial=iterator.next();
                list.add(matrial.toString());
            }
            if (list.size()>0){
                //可以进入下一个界面
                okButtn.setOnClickListener(null);
                IconBitmapPool.getSingleton().clear();

                Intent intent=new Intent(GalleryPicActivity.this,CropPicActivity.class);
                intent.putStringArrayListExtra("uris",list);
                startActivity(intent);
                isRelease=false;
                finish();
            }
        }
    };
    //viewPager的adapter
// 保存fragment
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a GalleryFragment for its folderList entry ("all" on page 0) that
            // allows multiple photos and no video and starts with an empty preselection. The
            // fragment is also recorded for release.
            Fragment fragment= GalleryFragment.newInstance(new MediaOptions.Builder().canSelectMultiPhoto(true).canSelectMultiVideo(false).selectPhoto().setMediaListSelected(new ArrayList()).build(),folderList.get(position),selectSum,null);
            galleryFragmentSet.add((GalleryFragment)fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the text after the last '/'. For example, "/sdcard/DCIM/Camera" gives
            // "Camera"; "all" has no '/', so lastIndexOf returns -1 and the whole string is used.
            String imei=folderList.get(position);
            return imei.substring(imei.lastIndexOf("/")+1,imei.length());
        }

        @Override
        public int getCount() {
            return folderList.size();
        }

    }

    @Override
    public void onSuccess(MediaItem mediaItem) {

    }
    @Override
    public void onBackStackChanged() {


    }


    /**
     * Returns true when the permission is already granted. Otherwise both branches request it
     * under EXTERNAL_STORAGE_REQ_CODE and return false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestPermission(String permission){
        if (ContextCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){
                ActivityCompat.requestPermissions(this,new String[]{permission},EXTERNAL_STORAGE_REQ_CODE);
            }else {
                ActivityCompat.requestPermissions(this,new String[]{permission},EXTERNAL_STORAGE_REQ_CODE);
            }
            return false;
        }else {
            return true;
        }


    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResult){
        switch (requestCode){
            case EXTERNAL_STORAGE_REQ_CODE:{
                // The rerun of iniActivity is posted to the handler rather than called directly
                // from this callback.
                if (grantResult.length>0&&grantResult[0]== PackageManager.PERMISSION_GRANTED){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iniActivity();
                        }
                    });

                }else {
                    finish();
                }
                return;
            }
        }
    }
    private void takePicture(){
        // Inserts a MediaStore row with a MIME type and capture time for the camera to fill. If
        // the insert returns null, the camera starts without EXTRA_OUTPUT and onActivityResult
        // will not append anything.
        ContentValues values=new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,System.currentTimeMillis());
        tempUri=getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (tempUri!=null){
            intent.putExtra(MediaStore.EXTRA_OUTPUT,tempUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
        }
        startActivityForResult(intent,REQUEST_CAMERA);
    }

    private void deleteTemp(){
        // Removes the placeholder row created by takePicture; with no row there is nothing to
        // delete.
        if (tempUri!=null){
            getContentResolver().delete(tempUri,null,null);
        }
    }

    protected void loadAdmobNormalAd() {

        // Skips the ad when offline or when ads are removed. Otherwise it shows the container,
        // asks AdManager for the normal ad and hides mAdView if loading fails. Any exception
        // during setup is caught and ignored.
        if (mobi.alriro.lib.sysutillib.NetworkUtil.isNetworkAvailable(this)) {
            if (mobi.alriro.lib.sysutillib.NetworkUtil.isAdRemoved(this)) {
                return;
            }
            try {

                FrameLayout adlayout=(FrameLayout) findViewById(R.id.ad_view);
                adlayout.setVisibility(View.VISIBLE);
                AdmobNormalAd admobManager = (AdmobNormalAd) AdManager.getNormalAd();
                admobManager.showAd(this, adlayout, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                admobManager.getAdView().setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                    }
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        mAdView.setVisibility(View.GONE);
                    }


                });
            } catch (Exception exception) {

            }
        }
    }

}
