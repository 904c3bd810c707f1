/*
 * Drives the home screen of a video and photo editor: it shows a splash layer, then cycles three
 * background images, offers entry buttons to the video and photo galleries, and lists saved
 * project drafts and finished videos in a HomeDraftsView. Each onResume schedules a background
 * scan that rebuilds four shared lists (flat draft and video lists plus their page groups) and
 * hands them to the main thread through one Handler. The delete dialogs later edit the flat lists
 * and regroup them with the same page sizes, removing the drafts view and showing the logo once
 * both lists are empty. SysConfig.isChina switches logos, titles and the follow buttons, and
 * screenAdaptation resizes the layout when the screen width is above 500.
 */
package ir.velderex.editfilm.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.FileUtils;
import ir.velderex.editfilm.utils.LoopImg;
import ir.velderex.editfilm.utils.PermissionsHelper;
import ir.velderex.editfilm.utils.StudioInfoProvider;
import ir.velderex.editfilm.widgets.DraftBadDialog;
import ir.velderex.editfilm.widgets.DraftDelDialog;
import ir.velderex.editfilm.widgets.HomeDraftsView;
import ir.velderex.editfilm.widgets.HomeInsDialog;
import ir.velderex.editfilm.widgets.RecommendDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.intent.AppIntents;
import mobi.alriro.lib.appinfo.StorePackages;
import mobi.alriro.lib.rate.RateManager;
import mobi.alriro.lib.share.ShareUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.DeviceInfo;

/**
 * Implements PermissionsHelper.PermissionsListener so the helper attached in setupPermissions can
 * report grant or refusal back through onPermissionsSatisfied and onPermissionsFailed.
 */
public class HomeActivity extends FragmentActivityTemplate implements PermissionsHelper.PermissionsListener {
    private ImageView logoChoice, btnHomeFollowMe, btnHomeFollowMeAd, openGoogle;
    private TextView txtPowered;
    private TextView tvVideos, tvPhotos;
    private RelativeLayout btnHomeVideo, btnHomePic, rlIns, rlCollage, rlVideoText, rlPhotoText;
    /**
     * Target folder for the bundled music assets, built once when the class loads from the
     * external storage path and filled by copyAssetsToSD on every onResume.
     */
    public static final String dir = Environment.getExternalStorageDirectory().getPath() + "/SampleStudio/.music/";
    /**
     * Set once the requested permissions are known to be granted; onResume only checks again while
     * it is false, and a refusal sets it back to false just before the activity finishes.
     */
    private boolean mPermissionsSatisfied = false;
    private PermissionsHelper mPermissionsHelper;
    private LoopImg mLoopImg;
    private ImageView imgStart;
    private RelativeLayout rlLogo, rlBottom, homerDraftLayout;
    private LinearLayout llVideoPic;
    private HomeDraftsView homeDraftsView;
    /**
     * True until the first onResume, which uses it to schedule removal of the splash layer only
     * once.
     */
    private boolean isCreate = true;
    /**
     * Created with the activity on the main thread, so runnables posted here from the scan thread,
     * and the delayed tasks from onResume, run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Drafts split into pages for HomeDraftsView; null until the first scan has posted its result.
     */
    private List<List<ProjectDraft>> draftLists;
    /**
     * Finished videos split into pages of six; replaced as a whole by each scan and rebuilt in
     * place by delVideo.
     */
    private List<List<VideoInfo>> studioLists;
    /**
     * The three background views handed to mLoopImg after the splash is removed.
     */
    private List<ImageView> list = new ArrayList<>();
    private ImageView titleImage;

    /**
     * Flat list of every draft found by the last scan; the delete handlers remove from it and then
     * regroup draftLists from it.
     */
    private List<ProjectDraft> allDraftLists = new ArrayList<>();
    /**
     * Flat list of every finished video from the last scan, the source that delVideo regroups
     * studioLists from.
     */
    private List<VideoInfo> allStudioLists = new ArrayList<>();
    private RelativeLayout videoButtonsLayout;
    private ImageView ivVideo, ivPhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        logoChoice = (ImageView) findViewById(R.id.logo_choice);
        btnHomeFollowMe = (ImageView) findViewById(R.id.btn_home_follow_me);
        btnHomeFollowMeAd = (ImageView) findViewById(R.id.btn_home_follow_me_ad);
        txtPowered = (TextView) findViewById(R.id.txt_powered);
        titleImage = (ImageView) findViewById(R.id.image_title);
        rlLogo = (RelativeLayout) findViewById(R.id.rl_logo);
        llVideoPic = (LinearLayout) findViewById(R.id.ll_video_pic);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        btnHomeVideo = (RelativeLayout) findViewById(R.id.btn_home_video);
        btnHomePic = (RelativeLayout) findViewById(R.id.btn_home_pic);
        imgStart = (ImageView) findViewById(R.id.img_start);
        rlIns = (RelativeLayout) findViewById(R.id.rl_ins);
        rlCollage = (RelativeLayout) findViewById(R.id.rl_collage);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        rlVideoText = (RelativeLayout) findViewById(R.id.rl_video_text);
        rlPhotoText = (RelativeLayout) findViewById(R.id.rl_photo_text);
        tvVideos = (TextView) findViewById(R.id.tv_videos);
        tvPhotos = (TextView) findViewById(R.id.tv_photos);
        videoButtonsLayout = (RelativeLayout) findViewById(R.id.video_photo_btn);

        mLoopImg = (LoopImg) findViewById(R.id.loop_bg);
        openGoogle = (ImageView) findViewById(R.id.open_google);
        homerDraftLayout = (RelativeLayout) findViewById(R.id.home_drafts_layout);

        // The start image reveals the video/photo chooser with a show animation; clearAnimation
        // first cancels any running animation so the new one starts from the beginning.
        findViewById(R.id.img_start).setOnClickListener(v -> {
            videoButtonsLayout.clearAnimation();
            videoButtonsLayout.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.home_buttons_show_anim));
            videoButtonsLayout.setVisibility(View.VISIBLE);
        });
        // Tapping anywhere on the chooser layer hides it again; onResume also forces it GONE so it
        // is closed after returning to this screen.
        videoButtonsLayout.setOnClickListener(v -> {
            videoButtonsLayout.clearAnimation();
            videoButtonsLayout.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.home_buttons_hide_anim));
            videoButtonsLayout.setVisibility(View.GONE);
        });


        // Low-end devices (RightVideoApplication.isLowPhone) use the sampled loader with factor 2;
        // every other device decodes the three assets in full.
        Bitmap loopBitma1, loopBitma2, loopBitma3;
        if (RightVideoApplication.isLowPhone) {
            loopBitma1 = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/img_bj_01.webp", 2);
            loopBitma2 = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/img_bj_02.webp", 2);
            loopBitma3 = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/img_bj_03.webp", 2);
        } else {
            loopBitma1 = BitmapUtils.loadAssetBitmap(getResources(), "home/img_bj_01.webp");
            loopBitma2 = BitmapUtils.loadAssetBitmap(getResources(), "home/img_bj_02.webp");
            loopBitma3 = BitmapUtils.loadAssetBitmap(getResources(), "home/img_bj_03.webp");
        }

        // Each background bitmap gets its own view; FIT_XY stretches it to fill the view
        // regardless of aspect ratio.
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(loopBitma1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageView imageView2 = new ImageView(this);
        imageView2.setImageBitmap(loopBitma2);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageView imageView3 = new ImageView(this);
        imageView3.setImageBitmap(loopBitma3);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);

        // Added in reverse asset order (third, second, first); mLoopImg receives them in this
        // order in delxiaomi.
        list.add(imageView3);
        list.add(imageView2);
        list.add(imageView);

        // Both gallery buttons start their gallery activity and log a "home" custom event through
        // Answers with the button name as attribute.
        findViewById(R.id.btn_home_video).setOnClickListener(v -> {
            Intent intent1 = new Intent(this, GalleryVideoActivity.class);
            startActivity(intent1);
            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("button ", "video"));
        });
        findViewById(R.id.btn_home_pic).setOnClickListener(v -> {
            Intent intent1 = new Intent(this, GalleryPicActivity.class);
            startActivity(intent1);
            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("button ", "photo"));
        });


        // Opens the follow dialog; its yes button leads to clickFollow.
        findViewById(R.id.open_google).setOnClickListener(v -> {
            dialogFollow();
        });


        // In China mode the button sends the user to rate the app; otherwise it opens the
        // companion app's HomeActivity when that package is installed, or shows RecommendDialog
        // with argument 1 when it is not.
        findViewById(R.id.btn_home_follow_me).setOnClickListener(v -> {
            if (SysConfig.isChina) {
                RateManager.rateApp(HomeActivity.this);
            } else {
                boolean isInstalledShare = AppIntents.isInstalled(HomeActivity.this, "mobi.alriro.mycollage");
                if (isInstalledShare) {
                    AppIntents.openApp(HomeActivity.this, "mobi.alriro.mycollage", "mobi.alriro.mycollage.activity.HomeActivity");
                } else {
                    RecommendDialog recommendDialog = new RecommendDialog(this, 1);
                    recommendDialog.show();
                }

            }
        });

        // Same behavior as the follow button above; onResume decides which of the two is visible,
        // showing this one when the companion package is missing.
        findViewById(R.id.btn_home_follow_me_ad).setOnClickListener(v -> {
            if (SysConfig.isChina) {
                RateManager.rateApp(HomeActivity.this);
            } else {
                boolean isInstalled = AppIntents.isInstalled(HomeActivity.this, "mobi.alriro.mycollage");
                if (isInstalled) {
                    AppIntents.openApp(HomeActivity.this, "mobi.alriro.mycollage", "mobi.alriro.mycollage.activity.HomeActivity");
                } else {
                    RecommendDialog recommendDialog = new RecommendDialog(this, 1);
                    recommendDialog.show();
                }

            }
        });


        // The splash layer goes up first; delxiaomi removes it two seconds after the first
        // onResume.
        loadXiaomi();
        if (PermissionsHelper.isMorHigher()) {
            setupPermissions();
        }
    }

    /**
     * Reopens a draft in the editor that matches its current memento: a first video path wins and
     * leads to TrimVideoActivity, otherwise a first picture path leads to CropPicActivity, and
     * when neither exists nothing starts. The draft is stored in ProjectDraftHolder before the
     * activity is launched, with the extra "project_type_key" set to 4.
     */
    private void setDraftEdit(ProjectDraft projectDraft) {
        Intent intent = null;
        ProjectMemento mementoNow = projectDraft.getNowMemento();
        if (mementoNow.firstVideoPath() != null) {
            intent = new Intent(HomeActivity.this, TrimVideoActivity.class);
        } else if (mementoNow.firstPicUriPath() != null) {
            intent = new Intent(HomeActivity.this, CropPicActivity.class);
        }

        if (intent != null) {
            intent.putExtra("project_type_key", 4);
            ProjectDraftHolder.SetProjectDraft(projectDraft);
            startActivity(intent);

        }
    }

    /**
     * Asks for confirmation, then on ok deletes the draft's files, drops it from the manager and
     * from allDraftLists, regroups the remaining drafts into pages and refreshes the view.
     */
    private void setDraftDel(ProjectDraft ProjectDraft, int position) {

        DraftDelDialog exitDia = new DraftDelDialog(this);
        exitDia.show();
        exitDia.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.btn_exit_ok:
                    // A null draft skips only the file deletion; the manager and list removals
                    // below still run.
                    if (ProjectDraft != null) {
                        ProjectDraft.delProjectDraft();
                    }
                    ProjectDraftManager.getInstance().delProjectDraft(ProjectDraft);
                    allDraftLists.remove(ProjectDraft);
                    draftLists.clear();

                    // Regroups pages: k counts items in the current page, and a new page starts
                    // whenever k is 0. On a tablet the first page closes at k == 4 (five drafts),
                    // every other page at k == 5 (six drafts); with 12 drafts a tablet gets pages
                    // of 5, 6 and 1, while a phone gets 6 and 6.
                    int k = 0;
                    List<ProjectDraft> list = null;
                    for (int i = 0; i < allDraftLists.size(); i++) {
                        if (k == 0) {
                            list = new ArrayList<>();
                            draftLists.add(list);
                        }

                        list.add(allDraftLists.get(i));
                        // draftLists.size() is 1 only while the first page is being filled, so the
                        // tablet rule only shortens that page.
                        if (draftLists.size() == 1 && DeviceInfo.isTablet(HomeActivity.this)) {
                            if (k == 4) {
                                k = 0;
                                continue;
                            }
                        } else {
                            if (k == 5) {
                                k = 0;
                                continue;
                            }
                        }
                        k++;
                    }

                    // The view gets both group lists again; only the draft pages changed, so the
                    // studio pages stay as they were.
                    homeDraftsView.updateDraftsAndStudio(draftLists, studioLists);
                    // Once nothing is left the drafts view is detached and nulled, and the logo
                    // returns in place of the title image; a later scan creates a fresh view if
                    // items appear.
                    if (allStudioLists.size() == 0 && allDraftLists.size() == 0) {

                        if (homeDraftsView != null) {
                            homerDraftLayout.removeView(homeDraftsView);
                            homeDraftsView = null;
                        }
                        rlLogo.setVisibility(View.VISIBLE);
                        titleImage.setVisibility(View.INVISIBLE);
                    }
                    exitDia.dismiss();
                    break;
                case R.id.btn_exit_cancel:
                    exitDia.dismiss();
                    break;
            }
        });
    }

    private void shareVideo(VideoInfo videoInfo, int type) {
        try {
            File videofile = new File(videoInfo.getPath());
            Uri uri = FileProvider.getUriForFile(HomeActivity.this, this.getPackageName(), (videofile));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("button", "studio share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the video in an external player with ACTION_VIEW. The FileProvider URI is built first
     * on every version, and on versions below M it is replaced by a plain file URI; failures are
     * caught and printed.
     */
    private void playVideo(VideoInfo videoInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        try {
            File videofile = new File(videoInfo.getPath());
            uri = FileProvider.getUriForFile(HomeActivity.this, this.getPackageName(), (videofile));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//判断当前系统做出判断,分别处理。
                uri = Uri.fromFile(videofile);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("button", "studio play"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog for a draft that HomeDraftsView reports as bad. The buttons map the other way round
     * from setDraftDel: the ok id only dismisses, and the cancel id deletes the draft and regroups
     * the list exactly as setDraftDel does.
     */
    private void delBadDraft(ProjectDraft videoInfo) {
        DraftBadDialog exitDia = new DraftBadDialog(this);
        exitDia.show();
        exitDia.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.btn_exit_ok:
                    exitDia.dismiss();
                    break;
                case R.id.btn_exit_cancel:
                    if (videoInfo != null) {
                        videoInfo.delProjectDraft();
                    }
                    ProjectDraftManager.getInstance().delProjectDraft(videoInfo);
                    allDraftLists.remove(videoInfo);
                    draftLists.clear();

                    // Same paging as in setDraftDel: a first page of five on a tablet, six per
                    // page otherwise.
                    int k = 0;
                    List<ProjectDraft> list = null;
                    for (int i = 0; i < allDraftLists.size(); i++) {
                        if (k == 0) {
                            list = new ArrayList<>();
                            draftLists.add(list);
                        }

                        list.add(allDraftLists.get(i));
                        if (draftLists.size() == 1 && DeviceInfo.isTablet(HomeActivity.this)) {
                            if (k == 4) {
                                k = 0;
                                continue;
                            }
                        } else {
                            if (k == 5) {
                                k = 0;
                                continue;
                            }
                        }
                        k++;
                    }

                    homeDraftsView.updateDraftsAndStudio(draftLists, studioLists);
                    if (allStudioLists.size() == 0 && allDraftLists.size() == 0) {

                        if (homeDraftsView != null) {
                            homerDraftLayout.removeView(homeDraftsView);
                            homeDraftsView = null;
                        }
                        rlLogo.setVisibility(View.VISIBLE);
                        titleImage.setVisibility(View.INVISIBLE);
                    }
                    exitDia.dismiss();
                    break;
            }
        });
    }

    /**
     * Confirms, then removes the video through the StudioInfoProvider that HomeDraftsView passes
     * in, rebuilds studioLists from allStudioLists and refreshes the view.
     */
    private void delVideo(VideoInfo videoInfo, StudioInfoProvider provider, List<VideoInfo> videoInfoList) {
        DraftDelDialog exitDia = new DraftDelDialog(this);
        exitDia.show();
        exitDia.setTitleContext(getResources().getString(R.string.dialog_video_del_title));
        exitDia.setReminderContext(getResources().getString(R.string.delete_work));

        exitDia.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.btn_exit_cancel:
                    exitDia.dismiss();
                    break;
                case R.id.btn_exit_ok:

                    provider.deleteVideoItemInfo(videoInfo);
                    studioLists.clear();

                    allStudioLists.remove(videoInfo);
                    // Pages of six with no tablet rule: k resets to 0 after the sixth item, so 7
                    // remaining videos give pages of 6 and 1.
                    int k = 0;
                    List<VideoInfo> list = null;
                    for (int i = 0; i < allStudioLists.size(); i++) {
                        if (k == 0) {
                            list = new ArrayList<>();
                            studioLists.add(list);
                        }

                        list.add(allStudioLists.get(i));
                        if (k == 5) {
                            k = 0;
                        } else {
                            k++;
                        }
                    }

                    homeDraftsView.updateDraftsAndStudio(draftLists, studioLists);

                    exitDia.dismiss();

                    // Here the dialog is dismissed before the empty check; the empty case detaches
                    // the drafts view and shows the logo again.
                    if (allStudioLists.size() == 0 && allDraftLists.size() == 0) {
                        if (homeDraftsView != null) {
                            homerDraftLayout.removeView(homeDraftsView);
                            homeDraftsView = null;
                        }
                        rlLogo.setVisibility(View.VISIBLE);
                        titleImage.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        });

    }

    /**
     * Applies the application's shared typeface to the TextView with the given id; the id has to
     * exist in this layout, since the result of findViewById is used without a null check.
     */
    private void setTextFace(int id) {
        TextView typeface = (TextView) findViewById(id);
        typeface.setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * Shows the follow prompt with the shared typeface on the title and both buttons; yes runs
     * clickFollow and then dismisses, while no only dismisses.
     */
    private void dialogFollow() {

        HomeInsDialog exitDia = new HomeInsDialog(HomeActivity.this);
        exitDia.show();
        exitDia.setExitTitle(R.string.home_dialog_ins, RightVideoApplication.TextFont);
        exitDia.setBtnOkListener(R.string.home_dialog_yes, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFollow();
                exitDia.dismiss();
            }
        });
        exitDia.setBtnCancelListener(R.string.studio_dialog_no, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDia.dismiss();
            }
        });
    }

    /**
     * When ShareUtils.isInstagramInstalled reports true, opens the profile link restricted to that
     * app's package via setPackage and catches any failure to start it; otherwise opens the app's
     * store page in whatever handles the link, without a catch.
     */
    private void clickFollow() {
        boolean isInstagram = ShareUtils.isInstagramInstalled(HomeActivity.this);
        if (isInstagram) {
            try {
                Uri uri = Uri.parse("http://instagram.com/_u/SampleStudio");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage(StorePackages.instagram);
                startActivity(likeIng);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }


    /**
     * Scans drafts and finished videos off the UI thread, then swaps the results in on the main
     * thread. All four lists are built fresh and assigned together inside handler.post, so the
     * delete dialogs, which also run on the UI thread, see either the old set or the new one and
     * never a half-built list.
     */
    public void searchDraftsAndStudio() {
        new Thread(() -> {
            // get project draft
            List<ProjectDraft> newAllDraftLists = new ArrayList<>();
            List<VideoInfo> newAllStudioLists = new ArrayList<>();
            List<List<ProjectDraft>> newDraftLists = new ArrayList<>();
            List<List<VideoInfo>> newStudioLists = new ArrayList<>();


            ProjectDraftManager projectDraftManager = ProjectDraftManager.getInstance();
            // The manager is asked to search first; getCount and getDraft below read from that
            // same instance.
            projectDraftManager.searchNativeDrafts();
            StudioInfoProvider provider = new StudioInfoProvider(HomeActivity.this);
            List<VideoInfo> videoInfoList = provider.getList();
            int k = 0;
            List<ProjectDraft> list = null;
            // Same paging as the delete handlers: a page closes at index 4 for the first page on a
            // tablet and at index 5 otherwise, so 8 drafts on a phone become pages of 6 and 2.
            // Each draft also goes into the flat list that later deletions regroup from.
            for (int i = 0; i < projectDraftManager.getCount(); i++) {
                if (k == 0) {
                    list = new ArrayList<>();
                    newDraftLists.add(list);
                }

                list.add(projectDraftManager.getDraft(i));
                newAllDraftLists.add(projectDraftManager.getDraft(i));
                if (newDraftLists.size() == 1 && DeviceInfo.isTablet(HomeActivity.this)) {
                    if (k == 4) {
                        k = 0;
                        continue;
                    }
                } else {
                    if (k == 5) {
                        k = 0;
                        continue;
                    }
                }
                k++;
            }

            // Videos use a separate counter f with fixed pages of six and no tablet case.
            int f = 0;
            List<VideoInfo> videoLists = null;
            for (int i = 0; i < videoInfoList.size(); i++) {
                if (f == 0) {
                    videoLists = new ArrayList<>();
                    newStudioLists.add(videoLists);
                }

                videoLists.add(videoInfoList.get(i));
                newAllStudioLists.add(videoInfoList.get(i));
                if (f == 5) {
                    f = 0;
                } else {
                    f++;
                }

            }
            // Runs on the main thread. With at least one page, the logo is swapped for the title
            // image and the drafts view is created and attached on first use; with none, the logo
            // stays visible.
            handler.post(() -> {
                allDraftLists = newAllDraftLists;
                allStudioLists = newAllStudioLists;
                draftLists = newDraftLists;
                studioLists = newStudioLists;

                if (draftLists.size() > 0 || studioLists.size() > 0) {
                    rlLogo.setVisibility(View.INVISIBLE);
                    titleImage.setVisibility(View.VISIBLE);
                    // Created only once and reused across scans; the delete handlers null it when
                    // everything is gone, so the next non-empty scan builds and animates a new
                    // one.
                    if (homeDraftsView == null) {
                        homeDraftsView = new HomeDraftsView(HomeActivity.this);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        homerDraftLayout.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.home_buttons_show_anim));
                        homerDraftLayout.addView(homeDraftsView, layoutParams);
                    }

                    // The listener is set again on every scan; each callback forwards to the
                    // matching handler in this class and logs a "drafts" custom event through
                    // Answers.
                    homeDraftsView.setHomeDraftsListener(new HomeDraftsView.HomeDraftsListener() {
                        @Override
                        public void onClickDraftsEdit(ProjectDraft projectDraft) {
                            // edit draft
                            setDraftEdit(projectDraft);
                            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("drafts", "edit"));
                        }

                        @Override
                        public void onClickDraftsDel(ProjectDraft projectDraft, int position) {
                            // del draft
                            setDraftDel(projectDraft, position);
                            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("drafts", "del"));
                        }

                        @Override
                        public void onClickShareVideo(VideoInfo videoInfo, int type) {
                            // share video
                            shareVideo(videoInfo, type);
                            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("drafts", "share"));

                        }

                        @Override
                        public void onClickPlayVideo(VideoInfo videoInfo) {
                            //play video
                            playVideo(videoInfo);
                            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("drafts", "play video"));

                        }

                        @Override
                        public void onClickVideoDel(VideoInfo videoInfo, StudioInfoProvider provider, List<VideoInfo> videoInfoList) {
                            delVideo(videoInfo, provider, videoInfoList);
                            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("drafts", "del video"));

                        }

                        @Override
                        public void onClickBadDraft(ProjectDraft videoInfo) {
                            // del bad draft
                            delBadDraft(videoInfo);
                            Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("drafts", "bad draft"));

                        }
                    });
                    // Pushes the fresh pages into the view after the listener is in place.
                    homeDraftsView.updateDraftsAndStudio(draftLists, studioLists);
                } else {
                    rlLogo.setVisibility(View.VISIBLE);
                    titleImage.setVisibility(View.INVISIBLE);
                }

            });

        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Hides the drafts container when leaving; the delayed task in onResume shows it again with an
     * animation when the view still exists.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (homeDraftsView != null) {
            homerDraftLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Applies region-specific branding, adapts the layout, rechecks permissions, copies the music
     * assets, and schedules the splash removal and the drafts scan.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Outside China mode, the follow button shows when the companion package is installed and
        // the ad button when it is missing; when the package is installed, the ad button keeps
        // whatever visibility it already had.
        if (!SysConfig.isChina) {
            tvVideos.setTypeface(RightVideoApplication.TextFont);
            tvPhotos.setTypeface(RightVideoApplication.TextFont);
            boolean isInstalledShare = AppIntents.isInstalled(this, "mobi.alriro.mycollage");
            if (!isInstalledShare) {
                btnHomeFollowMe.setVisibility(View.GONE);
                btnHomeFollowMeAd.setVisibility(View.VISIBLE);
            } else {
                btnHomeFollowMe.setVisibility(View.VISIBLE);
            }
            titleImage.setImageBitmap(BitmapUtils.loadAssetBitmap(getResources(), "home/img_home_title_en.png"));

        } else {

            // China mode hides the follow and store buttons and centers a fixed 116x24 dp title 22
            // dp from the top; screenAdaptation runs next and, on screens wider than 500, replaces
            // these title params.
            openGoogle.setVisibility(View.GONE);
            btnHomeFollowMe.setVisibility(View.GONE);
            btnHomeFollowMeAd.setVisibility(View.GONE);

            logoChoice.setImageResource(R.mipmap.img_logo_cn);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.width = DensityUtil.dpToPx(this, 116);
            layoutParams.height = DensityUtil.dpToPx(this, 24);
            layoutParams.topMargin = DensityUtil.dpToPx(this, 22);
            titleImage.setLayoutParams(layoutParams);
            titleImage.requestLayout();
            titleImage.setImageBitmap(BitmapUtils.loadAssetBitmap(getResources(), "home/img_home_title_zh.png"));

        }

        // 界面适配
        screenAdaptation();

        // Only rechecks while not yet satisfied, and a missing helper counts as satisfied.
        if (PermissionsHelper.isMorHigher() && !mPermissionsSatisfied) {
            if (mPermissionsHelper != null) {
                if (mPermissionsHelper.checkPermissions()) {
                    mPermissionsSatisfied = true;
                }
            } else {
                mPermissionsSatisfied = true;
            }
        }

        // Runs on every resume, on the UI thread.
        FileUtils.getInstance(getApplicationContext()).copyAssetsToSD("music", dir);

        // hide the splash layout once, shortly after creation
        if (isCreate) {
            // delxiaomi runs 2000 ms later, removes the splash and starts the background loop.
            isCreate = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delxiaomi();
                }
            }, 2000);
        }

        // Closes the video/photo chooser whenever the screen comes back.
        videoButtonsLayout.setVisibility(View.GONE);

        // get draft and studio
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The scan starts one second after resume and returns at once; the visibility
                // check below runs before that scan's result is posted, so it only restores a
                // drafts view left from an earlier scan.
                searchDraftsAndStudio();
                if (homeDraftsView != null) {
                    homerDraftLayout.setVisibility(View.VISIBLE);
                    homerDraftLayout.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.home_buttons_show_anim));

                }
            }
        }, 1000);

    }

    /**
     * Shows the splash layer and fills its logo images, choosing a sample factor by device class:
     * 4 for low-end, 2 for medium, full size otherwise, with separate assets for China mode. The
     * empty click listener makes the layer clickable, so taps do not reach the views under it
     * while it is shown.
     */
    private void loadXiaomi() {
        RelativeLayout rlXiaomi = (RelativeLayout) findViewById(R.id.xiaomi_layout);
        rlXiaomi.setVisibility(View.VISIBLE);
        rlXiaomi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        int heightSize = DensityUtil.getScreenHeight(HomeActivity.this);
        int length = DensityUtil.getStatusBarHeight(this);

        ImageView bgLogo = (ImageView) findViewById(R.id.bg_logo);
        ImageView bgLogoVVVV = (ImageView) findViewById(R.id.bg_logo_version);
        Bitmap bitmapV = BitmapUtils.loadAssetBitmap(getResources(), "home/img_home_text_v2.png");
        Bitmap bitmap = null;
        if (SysConfig.isChina) {
            txtPowered.setVisibility(View.GONE);
            if (RightVideoApplication.isLowPhone) {
                bitmap = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/ic_text_launcher_zh.png", 4);
            } else if (RightVideoApplication.isMediumPhone) {
                bitmap = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/ic_text_launcher_zh.png", 2);
            } else {
                bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/ic_text_launcher_zh.png");
            }
            // In China mode the version image is placed at 50x19 dp, 155 dp down and 218 dp from
            // the left.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(this, 50), DensityUtil.dpToPx(this, 19));
            layoutParams.topMargin = DensityUtil.dpToPx(this, 155);
            layoutParams.leftMargin = DensityUtil.dpToPx(this, 218);
            bgLogoVVVV.setLayoutParams(layoutParams);
            bgLogoVVVV.requestLayout();

            //适配平板
            if (DensityUtil.getScreenWidth(this) > 500) {
                // Wide screens replace those params with raw pixel sizes, since this constructor
                // takes pixels, and take the margins from the screen height: for a height of 1920,
                // top is 320 and left is 1066 (1920 / 1.8 = 1066.7, truncated).
                RelativeLayout.LayoutParams layoutLogoVVVV = new RelativeLayout.LayoutParams(50, 19);
                layoutLogoVVVV.topMargin = heightSize / 6;
                layoutLogoVVVV.leftMargin = (int) (heightSize / 1.8);
                bgLogoVVVV.setLayoutParams(layoutLogoVVVV);
                bgLogoVVVV.requestLayout();
            }

        } else {
            if (RightVideoApplication.isLowPhone) {
                bitmap = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/ic_text_launcher.png", 4);
            } else if (RightVideoApplication.isMediumPhone) {
                bitmap = BitmapUtils.loadAssetBitmapSampled(getResources(), "home/ic_text_launcher.png", 2);
            } else {
                bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/ic_text_launcher.png");
            }

            //适配平板
            if (DensityUtil.getScreenWidth(this) > 500) {
                // Same as China mode but with a left margin of height / 1.4: for a height of 1920,
                // that is 1371.
                RelativeLayout.LayoutParams layoutLogoVVVV = new RelativeLayout.LayoutParams(50, 19);
                layoutLogoVVVV.topMargin = heightSize / 6;
                layoutLogoVVVV.leftMargin = (int) (heightSize / 1.4);
                bgLogoVVVV.setLayoutParams(layoutLogoVVVV);
                bgLogoVVVV.requestLayout();
            }
        }

        // The version image uses the same asset in both modes; only the logo bitmap differs.
        bgLogo.setImageBitmap(bitmap);
        bgLogoVVVV.setImageBitmap(bitmapV);
        txtPowered.setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * Tears down the splash: recycles both logo bitmaps through BitmapUtils before hiding the
     * layer, then starts the background loop with the three prepared views.
     */
    private void delxiaomi() {
        ImageView bgLogo = (ImageView) findViewById(R.id.bg_logo);
        ImageView bgLogoVVVV = (ImageView) findViewById(R.id.bg_logo_version);
        BitmapUtils.recycleImageView(bgLogo);
        BitmapUtils.recycleImageView(bgLogoVVVV);
        findViewById(R.id.xiaomi_layout).setVisibility(View.GONE);

        mLoopImg.setImageViews(list);
    }

    /**
     * Registers the helper with WAKE_LOCK and WRITE_EXTERNAL_STORAGE; onResume calls
     * checkPermissions on it, and the result comes back through the two listener methods below.
     */
    private void setupPermissions() {
        mPermissionsHelper = PermissionsHelper.attach(this);
        mPermissionsHelper.setRequestedPermissions(
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    @Override
    public void onPermissionsSatisfied() {
        mPermissionsSatisfied = true;
    }

    /**
     * Any refused permission ends the activity after a long toast.
     */
    @Override
    public void onPermissionsFailed(String[] permission) {
        mPermissionsSatisfied = false;
        Toast.makeText(this, "shadercam needs all permissions to function, please try again.", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * On screens wider than 500, each home element is resized from the screen height. Example for
     * a height of 1600: title width 1333 with top margin 72, logo block 450x250 dp at top 320,
     * chooser width 941, gallery buttons 533 high, icons 177 square, bottom bar 228 high, and a
     * drafts container top margin of 400.
     */
    private void screenAdaptation() {
        if (DensityUtil.getScreenWidth(this) > 500) {
            int heightSize = DensityUtil.getScreenHeight(HomeActivity.this);
            int length = DensityUtil.getStatusBarHeight(this);

            // logo
            RelativeLayout.LayoutParams layoutLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutLogo.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutLogo.width = (int) (heightSize / 1.2);
            layoutLogo.topMargin = heightSize / 22;
            titleImage.setLayoutParams(layoutLogo);
            titleImage.requestLayout();

            RelativeLayout.LayoutParams layoutChoose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutChoose.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutChoose.width = DensityUtil.dpToPx(this, 450);
            layoutChoose.height = DensityUtil.dpToPx(this, 250);
            layoutChoose.topMargin = heightSize / 5;
            Log.i("gogo1", "" + DensityUtil.dpToPx(this, 150));
            rlLogo.setLayoutParams(layoutChoose);
            rlLogo.requestLayout();



            // video photo
            RelativeLayout.LayoutParams layoutVideoPhoto = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutVideoPhoto.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutVideoPhoto.bottomMargin = 10;
            layoutVideoPhoto.width = (int) (heightSize / 1.7);
            layoutVideoPhoto.addRule(RelativeLayout.CENTER_IN_PARENT);
            llVideoPic.setLayoutParams(layoutVideoPhoto);
            llVideoPic.requestLayout();

            // The weight is height / 3.6 stored as a float (444.4 for a height of 1600); both
            // buttons get the same weight, so they split the spare width of the row equally.
            LinearLayout.LayoutParams layoutHomeVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutHomeVideo.height = heightSize / 3;
            layoutHomeVideo.weight = (float) (heightSize / 3.6);
            layoutHomeVideo.rightMargin = 5;
            btnHomeVideo.setLayoutParams(layoutHomeVideo);
            btnHomeVideo.requestLayout();

            LinearLayout.LayoutParams layoutHomePhoto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutHomePhoto.height = heightSize / 3;
            layoutHomePhoto.weight = (float) (heightSize / 3.6);
            layoutHomePhoto.leftMargin = 5;
            btnHomePic.setLayoutParams(layoutHomePhoto);
            btnHomePic.requestLayout();

            // One params object is set on both icons, so they get the same size and top margin.
            RelativeLayout.LayoutParams layoutHomeIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutHomeIcon.width = heightSize / 9;
            layoutHomeIcon.height = heightSize / 9;
            layoutHomeIcon.topMargin = heightSize / 20;
            layoutHomeIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivVideo.setLayoutParams(layoutHomeIcon);
            ivVideo.requestLayout();
            ivPhoto.setLayoutParams(layoutHomeIcon);
            ivPhoto.requestLayout();

            RelativeLayout.LayoutParams layoutHomeText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutHomeText.width = heightSize / 6;
            layoutHomeText.height = heightSize / 9;
            layoutHomeText.topMargin = heightSize / 6;
            layoutHomeText.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlVideoText.setLayoutParams(layoutHomeText);
            rlPhotoText.setLayoutParams(layoutHomeText);
            rlVideoText.requestLayout();
            rlPhotoText.requestLayout();

            RelativeLayout.LayoutParams layoutHomeFont = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Text size 23 uses the default unit of setTextSize, scaled pixels.
            tvVideos.setTextSize(23);
            tvPhotos.setTextSize(23);
            tvVideos.setGravity(Gravity.CENTER);
            tvPhotos.setGravity(Gravity.CENTER);
            layoutHomeFont.addRule(RelativeLayout.CENTER_IN_PARENT);
            tvVideos.setLayoutParams(layoutHomeFont);
            tvPhotos.setLayoutParams(layoutHomeFont);
            tvVideos.requestLayout();
            tvPhotos.requestLayout();


            RelativeLayout.LayoutParams layoutBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutBottom.height = heightSize / 7;
            layoutBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlBottom.setLayoutParams(layoutBottom);
            rlBottom.requestLayout();

            // Three bottom-row items: rlIns on the left with a margin of height / 7, imgStart
            // centered near the bottom with a margin of height / 100, and rlCollage on the right
            // with a margin of height / 9.2 (173 for a height of 1600).
            RelativeLayout.LayoutParams layoutIns = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams layoutCCC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams layoutV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutIns.height = heightSize / 9;
            layoutIns.width = heightSize / 9;
            layoutIns.leftMargin = heightSize / 7;
            layoutIns.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutIns.addRule(RelativeLayout.CENTER_VERTICAL);
            rlIns.setLayoutParams(layoutIns);
            rlCollage.requestLayout();

            layoutCCC.height = heightSize / 9;
            layoutCCC.width = heightSize / 9;
            layoutCCC.bottomMargin = heightSize / 100;
            layoutCCC.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutCCC.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgStart.setLayoutParams(layoutCCC);
            imgStart.requestLayout();

            layoutV.height = heightSize / 7;
            layoutV.width = heightSize / 7;
            layoutV.rightMargin = (int) (heightSize / 9.2);
            layoutV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutV.addRule(RelativeLayout.CENTER_VERTICAL);
            rlCollage.setLayoutParams(layoutV);
            rlCollage.requestLayout();

            // The drafts container is pushed down by a quarter of the screen height.
            RelativeLayout.LayoutParams homerDraftLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            homerDraftLayoutParams.topMargin = heightSize / 4;
            homerDraftLayout.setLayoutParams(homerDraftLayoutParams);
            homerDraftLayout.requestLayout();

        }
    }
}
