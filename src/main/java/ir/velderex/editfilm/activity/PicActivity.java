/*
 * Runs a photo-slideshow editor: the static videoProject of picture parts is played in
 * PicPlayView, and the user layers filters, frame effects, touch animations, image/GIF/WebP
 * stickers, animated text and music onto it. Each tool is a panel placed in bottomLayout or
 * bottomLayout2 by an addX method and removed by a matching delX method, which restores the top
 * bar and saves a draft. The player's PlayListener keeps playNowTime current, and every
 * add-sticker or add-effect path uses it as the start time. onCreate only builds views; the first
 * onResume posts initPlayer 500 ms later, which binds the project. The save button opens a quality
 * dialog and hands the project to ShareActivity.
 */
package ir.velderex.editfilm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.rastermill.FrameSequenceHolder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.resources.FilterItemMananger;
import ir.velderex.editfilm.resources.FrameItemMananger;
import ir.velderex.editfilm.resources.GifFrameRes;
import ir.velderex.editfilm.resources.StickerMenuManager;
import ir.velderex.editfilm.resources.TouchAnimRes;
import ir.velderex.editfilm.utils.GifSwap;
import ir.velderex.editfilm.utils.StickerSwap;
import ir.velderex.editfilm.view.PicPlayView;
import ir.velderex.editfilm.view.TouchStickerView;
import ir.velderex.editfilm.widgets.EditorStickerView;
import ir.velderex.editfilm.widgets.FilterEffectBar;
import ir.velderex.editfilm.widgets.FrameListBar;
import ir.velderex.editfilm.widgets.MusicView;
import ir.velderex.editfilm.widgets.OnItemTouchListener;
import ir.velderex.editfilm.widgets.PlaySeekListener;
import ir.velderex.editfilm.widgets.StickerSelectGridFragment;
import ir.velderex.editfilm.widgets.StickerSelectView;
import ir.velderex.editfilm.widgets.TouchAnimListView;
import ir.velderex.editfilm.widgets.VideoBottomView;
import ir.velderex.editfilm.widgets.VideoQualityDialog;
import ir.velderex.editfilm.widgets.VideoSeekView;
import ir.velderex.editfilm.widgets.adapters.MusicListAdapter;
import ir.velderex.editfilm.widgets.adapters.OnClickResListener;

import java.io.IOException;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.animtext.widgets.AnimTextStyleView;
import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.MediaAudioSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.ResolutionLevel;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.PlayListener;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.admob.AdManager;
import mobi.alriro.lib.admob.AdmobNormalAd;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.NetworkUtil;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Panels are opened and closed in pairs: each addX method repoints shareButton to its closing delX
 * method, and restShareButton puts shareListener back. Only one editor view is kept in
 * bottomLayout2 at a time, because the sticker and text paths remove the previous one before
 * adding theirs.
 */
public class PicActivity extends FragmentActivityTemplate {

    private RelativeLayout rootLayout;
    private VideoSeekView videoSeekView;

    private FrameLayout bottomLayout;                 //底部特效呈现区域
    private FrameLayout bottomLayout2;               //底部编辑区域




    /**
     * Set to null in onDestroy, which is why posted runnables and the preview thread check it for
     * null before use.
     */
    private PicPlayView picPlayView;

    private ImageView playImage;
    private View delButton;
    private View shareButton;
    private View backButton;
    private TextView txt_save;

    private VideoBottomView videoBottomView;                  //主菜单
    private FilterEffectBar filterEffectView;                 //滤镜效果的界面
    private FrameListBar frameListView;

    private TouchAnimListView touchAnimListView;              //动画效果的界面
    private MusicView musicView;                              //音乐界面
    private StickerSelectView stickerSelectView;              //贴纸选择界面
    private EditorStickerView editStickerView;
    private AnimTextStyleView animTextStyleView;

    /**
     * Created in onCreate, acquired on every onResume and released on every onPause, so acquire
     * and release always come in pairs.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Makes the delayed initPlayer run only on the first onResume and not after returning from a
     * child activity.
     */
    private boolean isCreate = true;
    private Handler handler = new Handler();
    /**
     * Mirrors the player state; only play() and pause() write it, and the sticker touch callbacks
     * read it so they do not repeat a call that is already in effect.
     */
    private boolean isPlay = true;

    /**
     * Request code for LibraryActivity; onActivityResult adds LibraryActivity.musicRes whenever
     * this code comes back with non-null data.
     */
    public static final int AUDIO = 1;
    public static final int ADD_VIDEO = 2;

    /**
     * Static project shared with the launching screen and with ShareActivity; onDestroy clears it
     * only when isRelease is true.
     */
    public static ProjectData videoProject;
    /**
     * Set to false only on the share path, just before ShareActivity is started, so onDestroy
     * keeps videoProject for that screen; the back paths set it to true so the project is dropped.
     */
    private boolean isRelease = true;
    public static final String ADD = "add";
    private long playNowTime = 0;       //当前播放的位置。
    private boolean isFastPlay = true;  //快速播放标志；
    /**
     * Set to true while the frame, filter or touch-animation panel is open, so the end of playback
     * pauses there instead of continuing.
     */
    private boolean isPlayEndPauseFlag = false;   //播放结束后暂停标志；

    /**
     * Static switch read by addGiphySticker; the GIF result list is used only while it is true.
     */
    public static boolean ShowGif = false;
    /**
     * When true the sticker editor gets hideRedit(), when false showRedit(); text stickers set it
     * to false and image, GIF and WebP stickers set it to true.
     */
    private boolean isShowRedit = false;

    /**
     * Request code for the gallery pick; a result with a Uri is forwarded to CutoutActivity under
     * request code 4097.
     */
    public static final int STICKER_CUTOUT_PICK_IMAGE = 3;

    /**
     * Intent extra key that carries the project duration in milliseconds to LibraryActivity.
     */
    public static final String VIDEO_TIME = "video_time";

    private FrameLayout mAdView;
    private NativeAd nativeAd;

    /**
     * Read from the "project_type_key" extra with a default of 5, and passed on unchanged to
     * ShareActivity and CropPicActivity.
     */
    public int  projectType = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        Intent intent = getIntent();
        if (intent != null) {
            projectType = intent.getIntExtra("project_type_key", 5);
        }
        initWidget();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "Screen Lock");
        mAdView = (FrameLayout) findViewById(R.id.ad_view);

        // A banner is requested only when a network is available; loadAdmobNormalAd checks the
        // network again and also checks whether ads were removed.
        if (NetworkUtil.isNetworkAvailable(this)) {
            loadAdmobNormalAd();
        }
    }
    /**
     * Looks up the fixed views, wires the back and play controls, and puts the main menu into
     * bottomLayout. shareButton starts out using shareListener, the state that restShareButton
     * later restores.
     */
    private void initWidget() {
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_fl);
        bottomLayout2 = (FrameLayout) findViewById(R.id.bottom_fl_2);
        // 吞掉点击事件，避免穿透到下层
        bottomLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_save.setTypeface(RightVideoApplication.TextFont);

        // When SysConfig.isChina is set, the save label is drawn fake-bold at 20 sp on top of the
        // application font.
        if (SysConfig.isChina) {
            txt_save.getPaint().setFakeBoldText(true);
            txt_save.setTextSize(20);
        }

        picPlayView = (PicPlayView) findViewById(R.id.pic_play_view);
        // Forces the player view's height to the full screen height, whatever the layout file
        // declares.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) picPlayView.getLayoutParams();
        layoutParams.height = DensityUtil.getScreenHeight(this);
        picPlayView.setLayoutParams(layoutParams);
        videoSeekView = (VideoSeekView) findViewById(R.id.video_seek_view);
        playImage = (ImageView) findViewById(R.id.btn_play);
        delButton = findViewById(R.id.btn_del);// 选中那一部分删除
        shareImg = (ImageView) findViewById(R.id.img_share);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareListener);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the static project for clearing in onDestroy before dialogCancel closes
                // this screen and opens the crop screen.
                isRelease = true;
                dialogCancel();
            }
        });

        // The play icon starts out wired to pause, which matches isPlay starting as true; play()
        // and pause() swap this listener on every call.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        addVideoBottomView();
    }

    /**
     * 视频初始化
     */
    private void initPlayer() {
        // synchronized on a null reference would throw NullPointerException, so a missing project
        // returns before the lock is taken.
        if (videoProject == null) return;
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (picPlayView == null) {
                finish();
                return;
            }
            // With no picture parts there is nothing to play, so the activity closes instead of
            // binding an empty project.
            if (videoProject.getPicParts().size() <= 0) {
                finish();
                return;
            }
            picPlayView.setVideoProject(videoProject);

            // playTime is the only writer of playNowTime, which every sticker, filter, frame and
            // text insertion reads as the current position.
            picPlayView.setVideoPlayListener(new PlayListener() {
                @Override
                public void playTime(long time, String timeText) {
                    playNowTime = time;
                    // While the view shows a preview frame chosen by seeking, the seek bar and
                    // sticker editor are not moved, so they stay where the user dragged them.
                    if (picPlayView != null && !picPlayView.isPreview()) {
                        if (videoSeekView != null) {
                            videoSeekView.setProgress(time);                          //刷新拖动条位置
                        }
                        if (editStickerView != null) {
                            editStickerView.setProgress(time);
                        }
                    }
                    // Runs on the first time callback only: the current part's frame is fixed as a
                    // preview and playback is paused 110 ms later, so the editor opens on a still
                    // picture.
                    if (isFastPlay) {
                        picPlayView.setPreviewFrameNumber(picPlayView.getNowPartFrameNumber());
                        //停止播放；
                        handler.postDelayed(() -> pause(), 110);
                        isFastPlay = false;
                    }

                }

                @Override
                public void stop() {
                    //播放完成；
                    if (isPlayEndPauseFlag) {
                        if (picPlayView != null) {
                            picPlayView.playBack();
                            isPlay = false;
                            if (picPlayView != null) picPlayView.pause();
                            playImage.setImageResource(R.mipmap.img_play);
                            playImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    play();
                                }
                            });
                        }
                    } else {
                        if (picPlayView != null) picPlayView.playBack();
                    }
                }
            });

            // Touch-animation drawing on the player starts and stops playback through these
            // callbacks.
            picPlayView.setTouchAnimListener(new PicPlayView.TouchListener() {
                @Override
                public void onPlay() {
                    play();
                }

                @Override
                public void onPause() {
                    pause();
                }
            });

            picPlayView.setStickerListener(new TouchStickerView.TouchStickerListener() {
                @Override
                public void selectSticker(VideoSticker v) {
                    // Any open text-style or sticker editor is closed first, so the new editor is
                    // the only one in bottomLayout2.
                    if (animTextStyleView != null) delAnimTextStyleView();
                    if (editStickerView != null) {
                        delEditStickerView();
                    }
                    // Text stickers get the re-edit control (isShowRedit false); every other
                    // sticker type hides it.
                    if (v instanceof AnimTextSticker) {
                        isShowRedit = false;
                    } else {
                        isShowRedit = true;
                    }
                    addEditStickerView(v);
                    pause();
                }

                @Override
                public void onPlay() {
                    // Acts only while a sticker editor is open and only when the state really
                    // changes, so the play icon and listener are not reset for nothing.
                    if (editStickerView != null && !isPlay) {
                        play();
                    }

                }

                @Override
                public void onPause() {
                    if (editStickerView != null && isPlay) {
                        pause();
                    }

                }

                @Override
                public void updateStickerTime() {
                    if (editStickerView != null) {
                        editStickerView.invalidate();
                    }
                }

                @Override
                public void onClickEidt(AnimTextSticker v) {
                }
            });

            //视频快退快进时，会调用该接口；
            videoSeekView.setSeekListener(new PlaySeekListener() {
                @Override
                public void onPlaySeek(long time) {
                    // Converts seek time to a frame index; for example 1250 ms at 100 ms per frame
                    // gives frame 12 after truncation, shown as a still preview with playback
                    // paused.
                    int i = (int) (time / videoProject.getFrameWaitTime());
                    picPlayView.setPreviewFrameNumber(i);
                    pause();
                }

                @Override
                public void onDelButtonState(int state) {

                    // The delete button's visibility is written only when it differs from the
                    // requested state.
                    if (delButton.getVisibility() != state) delButton.setVisibility(state);
                }
            });
            // Data is given to the seek bar after its listener is set, so any callback raised
            // while loading it reaches the listener.
            videoSeekView.setData(videoProject);
        }
    }

    /**
     * 添加底部菜单
     */
    private void addVideoBottomView() {
        // removeAllViews clears whatever panel is in bottomLayout as well, so repeated calls from
        // delAnimTextStyleView and delEditStickerView never stack a second menu.
        bottomLayout.removeAllViews();
        videoBottomView = new VideoBottomView(PicActivity.this);
        bottomLayout.addView(videoBottomView);
        videoBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The touch, effect and frame buttons toggle their panel open or closed; sticker,
                // music and text always open a new one. Each button logs a "photo click" analytics
                // event tagged with its name.
                if (v.getId() == R.id.btn_touch) {//动画特效菜单
                    if (touchAnimListView == null) {
                        addTouchAnimListView();
                    } else {
                        delTouchAnimListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "touch"));
                } else if (v.getId() == R.id.btn_sticker) {//添加贴纸
                    addStickerSeletView();
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "sticker"));
                } else if (v.getId() == R.id.btn_effect) {//特效菜单
                    if (filterEffectView == null) {
                        addFilterView();
                    } else {
                        delFilterView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "effect"));
                } else if (v.getId() == R.id.btn_frame) {
                    if (frameListView == null) {
                        addFrameListView();
                    } else
                        delFrameListView();
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "frame"));
                } else if (v.getId() == R.id.btn_music) {//音乐选择
                    addMusicBar();
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "music"));
                } else if (v.getId() == R.id.btn_text) {
                    addTextView(null);
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "text"));
                }

            }
        });
    }

    /**
     * Returns null for null or empty text, or when no project is loaded; otherwise the sticker
     * starts at playNowTime, sits centred, and is added to the player.
     */
    public AnimTextSticker addTextSticker(CharSequence text) {
        if (text == null) return null;
        if (text.toString().equals("")) return null;
        if (videoProject == null) return null;
        AnimTextSticker textVideoSticker = new AnimTextSticker(RightVideoApplication.context);
        textVideoSticker.setTextContext(text, DefaultAnimText.class);
        textVideoSticker.setShowBorder(true);

        // Duration is the text animation's suggested time, cut to what is left of the project; for
        // example a suggestion of 2000 ms at 4000 ms into a 5000 ms project gives an end time of
        // 5000.
        int maxTime = (int) textVideoSticker.getAnimText().getSuggestedTime();
        long curTime = playNowTime;

        textVideoSticker.setStartTime(curTime);

        if (videoProject.getDuration() - curTime < maxTime) {
            maxTime = (int) (videoProject.getDuration() - curTime);
        }
        textVideoSticker.setEndTime(curTime + maxTime);

        //实际播放区域的宽度；
        int showWidth = (int) picPlayView.getShowWidth();
        //实际播放区域的高度；
        int showHeight = (int) picPlayView.getShowHeight();
        textVideoSticker.setCanvasWidth(showWidth);
        textVideoSticker.setCanvasHeight(showHeight);

        // Target width is 56% of the play area; a 1080 px area gives round(604.8) = 605 px, and
        // scaleFix is 605 divided by the sticker's own width.
        int w = Math.round(showWidth * 0.56f);
        // 图片缩放到适当大小的倍数
        float scaleFix = (float) w / textVideoSticker.getWidth();
        StickerShowState stickerShowState = new StickerShowState();
        stickerShowState.startTime = curTime;
        stickerShowState.first = true;
        //贴纸缩放矩阵
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleFix, scaleFix);

        // Records the centre of the play area at the current play time as the sticker's touch
        // point.
        textVideoSticker.addTouchPoint(showWidth / 2.0f, showHeight / 2.0f, playNowTime);

        stickerShowState.matrix = scaleMatrix;
        // A copy is stored as the original matrix, so later changes to the show state's matrix do
        // not change the baseline.
        textVideoSticker.setOriMatrix(new Matrix(scaleMatrix));
        textVideoSticker.addStickerLocat(stickerShowState);

        picPlayView.addVideoSticker(textVideoSticker);
        return textVideoSticker;

    }

    /**
     * 文字输入对话框的显示
     */
    private void addTextView(AnimTextSticker v) {
        // Playback pauses while the dialog is open. A null sticker means new text and a non-null
        // one means editing that sticker's text.
        pause();

        EditTextDialog textDia = new EditTextDialog(this, R.style.dialog);
        textDia.show();
        if (v != null) {
            textDia.setText(v.getCharSequence());
        }
        // When a sticker is being edited, back and done both apply the dialog text and reopen the
        // style panel. Only done creates a new sticker, and back with no sticker just closes the
        // dialog.
        textDia.setOnClickListener(view -> {
            //对话框监听
            if (view.getId() == R.id.btn_back) {
                textDia.dismiss();
                if (v != null) {
                    v.changeTextContext(textDia.getText());
                    addAnimTextStyleView(v);
                }
            } else if (view.getId() == R.id.btn_done) {
                textDia.dismiss();
                if (v != null) {
                    v.changeTextContext(textDia.getText());
                    addAnimTextStyleView(v);
                } else {
                    AnimTextSticker textVideoSticker = addTextSticker(textDia.getText());
                    if (textVideoSticker != null) addAnimTextStyleView(textVideoSticker);
                }
            }
        });

    }

    /**
     * animtext属性的编辑界面
     */
    public void addAnimTextStyleView(AnimTextSticker v) {

        // Locks sticker position while styling and hides the back, save and play controls; the
        // panel goes into bottomLayout2 and a preview of the entry animation starts at once.
        picPlayView.setLockLocationState(true);
        backButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        playImage.setVisibility(View.INVISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
        animTextStyleView = new AnimTextStyleView(this, v, videoProject);

        animTextStyleView.setListener(new AnimTextStyleView.AnimTextStyleListener() {
            @Override
            public void onUpdateTextStyle() {
                picPlayView.invalidate();
            }

            @Override
            public void onStartPreviewAnim(AnimTextSticker sticker) {
                //开始动画预览
                runAnimTextThread(sticker);
            }

            @Override
            public void onBack() {
                delAnimTextStyleView();
                isShowRedit = false;
                addEditStickerView(v);
                if (animTextThread != null) animTextThread.isRun = false;
                animTextThread = null;
            }

            @Override
            public void onClickKey() {
                // Reopens the text dialog for the same sticker; its done or back handler brings
                // the style panel back.
                addTextView(v);
                delAnimTextStyleView();
            }

            @Override
            public void onClickNum(String key) {
                Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("bottom", key));
            }

            @Override
            public void onClickAnimt(String animtName) {
                Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("textAnim", animtName));
            }
        });

        bottomLayout2.addView(animTextStyleView);
        runAnimTextThread(v);
    }


    private void runAnimTextThread(AnimTextSticker sticker) {
        // The old thread is told to stop and the new one starts 100 ms later on the main thread;
        // because the old loop checks its flag after every 30 ms sleep, it has left its loop well
        // before then.
        if (animTextThread != null) animTextThread.isRun = false;
        handler.postDelayed(() -> {
            animTextThread = new AnimTextThread("anim_thread", sticker);
            animTextThread.start();

        }, 100);
    }

    /**
     * Read and written only on the main thread: the handler was created with the activity, so its
     * posts run there.
     */
    private AnimTextThread animTextThread;

    /**
     * Steps the preview time forward in 30 ms increments on its own thread and posts each frame to
     * the main thread for drawing.
     */
    public class AnimTextThread extends Thread {


        public AnimTextThread(String name, AnimTextSticker sticker) {
            super(name);
            this.sticker = sticker;
            isRun = true;
        }

        private AnimTextSticker sticker;
        /**
         * Cleared from the main thread to end the loop early; it is checked before each step and
         * again before the preview is cleared.
         */
        public boolean isRun;

        @Override
        public void run() {

            long curtime = sticker.getStartTime();
            //执行指定时间的动画；
            long animDuraion = sticker.getAnimText().getStartAnimDuration();
            // The preview is cut to the sticker's visible range less 10 ms; for example a 1000 ms
            // entry animation on a sticker shown for 500 ms plays for 490 ms.
            if (sticker.getEndTime() - curtime < animDuraion) {
                animDuraion = sticker.getEndTime() - curtime - 10;
            }

            if (picPlayView != null) picPlayView.setPreviewAnimText(sticker);

            //计算多少遍循环
            long duration = animDuraion;
            // With 490 ms the loop posts times at offsets 0, 30, up to 480, which is 17 frames,
            // each 30 ms apart.
            for (long j = 0; j <= duration && isRun; j += 30) {
                if (handler != null) {
                    long finalJ = j;
                    handler.post(() -> {
                        if (picPlayView != null) {
                            picPlayView.playAnimText(curtime + finalJ);
                        }
                    });
                }
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            //重新设置为默认状态；
            sticker.showDefaultCharAnim();
            // Posts one last frame at the end of the animated span, so the view rests on the
            // finished state after the default character state is restored.
            long currentTime = curtime + duration;
            handler.post(() -> {
                if (picPlayView != null) {
                    //设置动画的时间结束
                    picPlayView.invalidate();
                    picPlayView.playAnimText(currentTime);
                }
            });

            // A stopped run leaves the preview sticker setting to the code that stopped it;
            // delAnimTextStyleView and the next run each set it themselves.
            if (!isRun) return;

            if (handler != null) {
                // After a run that finished normally, the preview sticker is cleared 150 ms later
                // so normal playback drawing takes over.
                handler.postDelayed(() -> {
                    if (picPlayView != null) picPlayView.setPreviewAnimText(null);
                }, 150);
            }
        }
    }


    /**
     * 删除animtext的属性
     */
    public void delAnimTextStyleView() {
        // Undoes what addAnimTextStyleView set up. addVideoBottomView then rebuilds bottomLayout,
        // the style view releases its resources, and the edited project is saved as a draft.
        picPlayView.setLockLocationState(false);
        picPlayView.setPreviewAnimText(null);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        bottomLayout2.removeAllViews();
        addVideoBottomView();
        if (animTextStyleView != null) {
            animTextStyleView.release();
        }
        animTextStyleView = null;
        saveMementosToDraft();
    }

    /**
     * 转场特效显示界面
     **/
    private void addFrameListView() {
        // The frame list is added to bottomLayout next to the main menu. Stickers are locked, the
        // save button is turned into a close button, and end of playback pauses while the list is
        // open.
        picPlayView.setStickerLockTouch(true);
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFrameListView();
            }
        });

        pause();
        isPlayEndPauseFlag = true;
        frameListView = new FrameListBar(PicActivity.this);
        FrameItemMananger mananger = FrameItemMananger.getInstance(PicActivity.this);

        frameListView.setFrameOnItemTouchListener(new OnItemTouchListener() {
            private long frameStartTime;
            private long frameEndTime;

            private boolean doFrameItemLongClick = false;

            private FramePart newPart;
            private boolean isTouchAnim = false;

            @Override
            public void itemLongClick(int position) {
                // A long press counts only when at least 100 ms of the project remain; scrolling
                // is locked during the hold and playback is started so the effect covers the time
                // that passes.
                if (videoProject == null) {
                    return;
                }
                if (videoProject.getDuration() - playNowTime >= 100) {
                    // 如果现在视频的剩余长度不小于100 ms，则监听手指抬起事件；否则不设置监听事件;
                    doFrameItemLongClick = true;

                    frameListView.setScrollEnabled(false);

                    if (!isPlay) play();
                    // Start times under 100 ms snap to 0; for example a press at 60 ms starts the
                    // effect at the very beginning.
                    if (playNowTime < 100) {
                        frameStartTime = 0;
                    } else {
                        frameStartTime = playNowTime;
                    }

                    WBRes res = mananger.getRes(position);
                    if (res instanceof GifFrameRes) {
                        GifFrameRes frameRes = (GifFrameRes) res;
                        // A GIF frame part is created open-ended with Long.MAX_VALUE; itemUp sets
                        // its real end when the finger lifts.
                        newPart = picPlayView.createFramePart(frameRes, frameStartTime, Long.MAX_VALUE);
                        isTouchAnim = false;
                    } else if (res instanceof TouchAnimRes) {
                        newPart = null;
                        TouchAnimRes animRes = (TouchAnimRes) res;
                        // A touch animation is added to the project's frame parts as soon as it
                        // starts, and itemUp stops it.
                        AbsTouchAnimPart timeRange = picPlayView.startFrameAnim(animRes.getaClass());
                        videoProject.addFramePart(timeRange);
                        isTouchAnim = true;
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("frame", res.getName()));

                    Log.i("MyData", "frame itemLongClick");
                }
            }

            @Override
            public void itemUp() {
                // Runs only after a long press that was accepted. With under 100 ms left the end
                // snaps to the project duration; for example a release at 7950 ms in an 8000 ms
                // project ends at 8000.
                if (doFrameItemLongClick) {
                    if (videoProject.getDuration() - playNowTime < 100) {
                        frameEndTime = videoProject.getDuration();
                    } else {
                        frameEndTime = playNowTime;
                    }
                    frameListView.setScrollEnabled(true);
                    if (newPart != null)
                        newPart.setEndTime(frameEndTime);
                    if (isTouchAnim) {
                        picPlayView.stopFrameAnim();
                    }
                    doFrameItemLongClick = false;
                    Log.i("MyData", "frame itemUp");
                    pause();
                }

            }
        });

        bottomLayout.addView(frameListView);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the part selected on the seek bar from the frame parts, and also from
                // the touch-animation parts when it is one. The button hides once nothing is
                // selected.
                TimeRange part = videoSeekView.getSeletDelPart();
                videoProject.removeFramePart(part);
                if (part instanceof AbsTouchAnimPart) {
                    videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
                }
                picPlayView.invalidate();
                videoSeekView.invalidate();
                if (videoSeekView.getSeletDelPart() == null) {
                    delButton.setVisibility(View.GONE);
                }
            }
        });
        if (videoProject != null) {
            // The seek bar shows the frame parts, so the user can select one to delete.
            videoSeekView.setPartList(videoProject.getFrameParts());
        }
        if (videoSeekView.getSeletDelPart() != null) {
            delButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 删除转场特效列表界面
     **/
    private void delFrameListView() {
        // Unlocks sticker touch, releases and removes the frame list, clears the seek-bar part
        // list, restores the top bar and saves a draft.
        picPlayView.setStickerLockTouch(false);

        if (frameListView != null) {
            frameListView.release();
            bottomLayout.removeView(frameListView);
            frameListView = null;
        }
        videoSeekView.setPartList(null);
        restShareButton();
        saveMementosToDraft();

    }

    /**
     * 滤镜效果显示界面
     **/
    private void addFilterView() {
        // Same structure as the frame panel, but long presses create GPU filter parts; playback
        // pauses first and end of playback pauses while the panel is open.
        pause();
        isPlayEndPauseFlag = true;

        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        picPlayView.setStickerLockTouch(true);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFilterView();
            }
        });
        filterEffectView = new FilterEffectBar(PicActivity.this);
        FilterItemMananger mananger = FilterItemMananger.getInstance(PicActivity.this);
        filterEffectView.setFilterOnItemTouchListener(new OnItemTouchListener() {

            private long filterStartTime;
            private long filterEndTime;
            private boolean doLongClick = false;

            @Override
            public void itemLongClick(int position) {
                if (videoProject != null) {
                    FilterRes res = (FilterRes) mananger.getRes(position);
                    GPUFilterType type = res.getGpuFilterType();
                    if (videoProject.getDuration() - playNowTime >= 100) {
                        doLongClick = true;
                        filterEffectView.setScrollEnabled(false);
                        //如果已经暂停，则播放
                        if (!isPlay) play();
                        // Start time snaps to 0 below 100 ms, and the filter part runs open-ended
                        // until itemUp gives it a real end.
                        if (playNowTime < 100) {
                            filterStartTime = 0;
                        } else {
                            filterStartTime = playNowTime;
                        }
                        Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("filter", res.getName()));

                        picPlayView.createFilterPart(type, filterStartTime, Long.MAX_VALUE);
                    }
                }
            }

            @Override
            public void itemUp() {
                if (doLongClick) {
                    // The end snaps to the project duration with under 100 ms left; the player's
                    // current filter part gets that end and is passed to changeFilterPart.
                    if (videoProject.getDuration() - playNowTime < 100) {
                        filterEndTime = videoProject.getDuration();
                    } else {
                        filterEndTime = playNowTime;
                    }
                    filterEffectView.setScrollEnabled(true);

                    FilterPart part = picPlayView.getNowFilterPart();
                    if (part != null)
                        part.setEndTime(filterEndTime);
                    picPlayView.changeFilterPart(part);

                    doLongClick = false;
                    pause();

                    //刷新当前视频播放的滤效果；
                    picPlayView.setFilterPartHandlerType(GPUFilterType.MAGOVIDEO_NONE);
                }
            }
        });
        bottomLayout.addView(filterEffectView);

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRange timeRangePart = videoSeekView.getSeletDelPart();
                // Only filter parts are removed here. The live filter is reset to NOFILTER so the
                // removed effect stops showing at once.
                if (!(timeRangePart instanceof FilterPart)) return;
                videoProject.removeFilterPart((FilterPart) timeRangePart);
                picPlayView.invalidate();
                videoSeekView.invalidate();
                picPlayView.setVideoFilter(GPUFilterType.NOFILTER);
                if (videoSeekView.getSeletDelPart() == null) {
                    delButton.setVisibility(View.GONE);
                }
            }
        });
        if (videoProject != null) {
            videoSeekView.setPartList(videoProject.getFilterParts());
            if (videoSeekView.getSeletDelPart() != null) {
                delButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 删除滤镜效果列表界面
     **/
    private void delFilterView() {
        // Null-safe so it can also run when no filter bar is open, as delTouchAnimListView does.
        // It clears the end-pause flag and restores the top bar.
        if (filterEffectView != null) {
            filterEffectView.release();
            bottomLayout.removeView(filterEffectView);
            filterEffectView = null;
        }
        picPlayView.setStickerLockTouch(false);
        isPlayEndPauseFlag = false;

        videoSeekView.setPartList(null);
        restShareButton();
        saveMementosToDraft();
    }

    private void restShareButton() {
        // The one place that puts shareListener back and shows the back and save controls; every
        // panel-closing method goes through it.
        backButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.GONE);
        txt_save.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(shareListener);
        shareButton.setVisibility(View.VISIBLE);
        delButton.setVisibility(View.GONE);
    }

    /**
     * 动画特效显示界面
     **/

    private void addTouchAnimListView() {
        // Hides the main menu and shows the touch-animation list. RoseAnimPart is the default
        // animation until the user picks another, and each pick pauses playback.
        backButton.setVisibility(View.GONE);
        picPlayView.setStickerLockTouch(true);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTouchAnimListView();
            }
        });

        videoBottomView.setVisibility(View.GONE);
        touchAnimListView = new TouchAnimListView(PicActivity.this);

        touchAnimListView.setClickListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                TouchAnimRes animRes = (TouchAnimRes) res;
                Class clazz = animRes.getaClass();
                picPlayView.setTouchAnim(clazz);
                Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("touch2", res.getName()));
                pause();
            }
        });

        bottomLayout.addView(touchAnimListView);
        picPlayView.setTouchAnim(RoseAnimPart.class);
        if (videoProject != null) {
            // The seek bar lists touch-animation parts, and the delete button removes only parts
            // of that type.
            videoSeekView.setPartList(videoProject.getTouchAnimParts());
            pause();
            isPlayEndPauseFlag = true;
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeRange part = videoSeekView.getSeletDelPart();
                    if (!(part instanceof AbsTouchAnimPart)) return;
                    if (videoProject != null) {
                        videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
                        picPlayView.invalidate();
                        if (videoSeekView != null) {
                            videoSeekView.invalidate();
                            if (videoSeekView.getSeletDelPart() == null) {
                                delButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }

        if (videoSeekView.getSeletDelPart() != null) {
            delButton.setVisibility(View.VISIBLE);
        }
    }


    private void delTouchAnimListView() {
        // Reached only while the touch-animation list exists, from its toggle button or the back
        // key. It clears the animation class, then calls delFilterView, which restores the top bar
        // and clears the end-pause flag.
        picPlayView.setStickerLockTouch(false);
        videoBottomView.setVisibility(View.VISIBLE);
        touchAnimListView.release();
        bottomLayout.removeView(touchAnimListView);
        picPlayView.setTouchAnim(null);
        touchAnimListView = null;
        videoSeekView.setPartList(null);
        isPlayEndPauseFlag = false;
        delFilterView();
        saveMementosToDraft();

    }

    /**
     * 贴纸选择界面
     **/

    private void addStickerSeletView() {
        // The sticker picker takes bottomLayout2 and hides the back and play controls; choosing a
        // sticker places it at playNowTime, disposes the picker and opens the sticker editor.
        pause();
        shareButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
        //目的地“返回”键，返回主界面；
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delStickerSeletView();
            }
        });

        stickerSelectView = new StickerSelectView(PicActivity.this);
        bottomLayout2.addView(stickerSelectView);
        bottomLayout2.setVisibility(View.VISIBLE);


        stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes data) {
                VideoStickerRes res = (VideoStickerRes) data;
                VideoSticker v = addVideoSticker(res);
                if (v != null) {
                    bottomLayout2.removeAllViews();
                    if (stickerSelectView != null)
                        stickerSelectView.dispose();
                    stickerSelectView = null;
                    isShowRedit = true;
                    addEditStickerView(v);
                }
                Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("sticker group", res.getGroupName()));

            }

            @Override
            public void onItemDelBtnClick(int index) {
                if (stickerSelectView != null) {
                    // Deleting a custom sticker shows a progress dialog for a fixed 500 ms.
                    showProcessDialog();
                    stickerSelectView.removeDataDiySticker(index);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProcessDialog();
                        }
                    }, 500);

                }
            }

            @Override
            public void onItemAddClick() {
                // Opens the gallery for an image that goes on to the cutout step; if no activity
                // can handle the pick, the exception is printed and nothing else happens.
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    PicActivity.this.startActivityForResult(intent, STICKER_CUTOUT_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGiphySearchClick() {
                try {
                    // Starts the GIF search screen under request code 8194.
                    Intent intent = new Intent(PicActivity.this, GiphyActivity.class);
                    PicActivity.this.startActivityForResult(intent, 8194);
                    Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("sticker group", "Giphy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void delStickerSeletView() {
        // restShareButton is run first, then the play control returns and bottomLayout2 is hidden
        // and emptied, then the picker is disposed.
        restShareButton();
        shareButton.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        if (bottomLayout2 != null) {
            bottomLayout2.setVisibility(View.GONE);
            bottomLayout2.removeAllViews();
        }
        if (stickerSelectView != null)
            stickerSelectView.dispose();
        stickerSelectView = null;
    }

    /**
     * 编辑贴纸界面
     */
    private void addEditStickerView(VideoSticker v) {
        // The sticker editor takes bottomLayout2 and the main menu is hidden; the save button acts
        // as done.
        playImage.setVisibility(View.GONE);
        videoBottomView.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.VISIBLE);

        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done closes the editor, seeks to the sticker's start and plays, so the user sees
                // the sticker from its first moment.
                delEditStickerView();
                if (picPlayView != null) {
                    picPlayView.invalidate();
                    picPlayView.seekPlayTime(v.getStartTime());
                    play();
                }
            }
        });

        //初始化
        editStickerView = new EditorStickerView(PicActivity.this);
        // isShowRedit true hides the re-edit control and false shows it.
        if (isShowRedit) {
            editStickerView.hideRedit();
        } else {
            editStickerView.showRedit();
        }
        editStickerView.setData(v, videoProject, null, playNowTime);
        editStickerView.setListener(new EditorStickerView.EditTouchStickerListener() {
            @Override
            public void onPlaySeek(long time) {
                if (videoProject != null) {
                    // Same time-to-frame conversion as the main seek bar; for example 2400 ms at
                    // 100 ms per frame shows frame 24 and pauses.
                    int i = (int) (time / videoProject.getFrameWaitTime());
                    picPlayView.setPreviewFrameNumber(i);
                    pause();
                }
            }

            @Override
            public void cancelAddSticker(VideoSticker v) {
                // The sticker is removed from the player before the editor closes, so the draft
                // saved by delEditStickerView does not include it.
                picPlayView.delVideoSticker(v);

                delEditStickerView();

                picPlayView.invalidate();
            }

            @Override
            public void reTextEdit(VideoSticker v) {

                // The sticker is cast to AnimTextSticker; the editor shows the re-edit control
                // only when isShowRedit was false.
                delEditStickerView();
                addAnimTextStyleView((AnimTextSticker) v);
            }
        });

        bottomLayout2.addView(editStickerView);
    }

    /**
     * 删除贴纸编辑界面
     */
    private void delEditStickerView() {
        // Also closes the music bar and restores the top bar, and rebuilds the main menu if it was
        // never created. It releases the editor, redraws, and saves a draft.
        videoBottomView.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        restShareButton();
        bottomLayout2.removeAllViews();

        bottomLayout2.setVisibility(View.GONE);
        delMusicBar();
        if (videoBottomView != null) {
            videoBottomView.setVisibility(View.VISIBLE);
        } else {
            addVideoBottomView();
        }
        if (editStickerView != null) editStickerView.release();
        if (picPlayView != null) {
            picPlayView.invalidate();
        }
        editStickerView = null;
        saveMementosToDraft();
    }

    public VideoSticker addVideoSticker(VideoStickerRes res) {
        // Returns null when no project is loaded, or when an image resource gives no usable
        // bitmap. GIF and WebP stickers are returned without timing or placement when the player
        // has no current part.
        long curTime = playNowTime;
        if (videoProject == null) return null;
        long duraion = videoProject.getDuration();
        VideoSticker videoSticker = null;

        if (res instanceof ImgStickerRes) {//本地图片
            Bitmap bmp = res.getLocalImageBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                TouchVideoSticker sticker = new TouchVideoSticker(this);
                videoSticker = sticker;
                videoSticker.setShowBorder(true);
                videoSticker.setImageType(res.getImageType());
                videoSticker.setSrcFilePath(res.getImageFileName());
                // Image stickers last 3000 ms, cut to the time left; for example at 4000 ms into a
                // 5000 ms project the sticker runs from 4000 to 5000.
                long maxTime = 3000;
                if (duraion - curTime < maxTime) {
                    maxTime = duraion - curTime;
                }
                videoSticker.setStartTime(curTime);
                videoSticker.setEndTime(curTime + maxTime);
                sticker.setStickerBmp(bmp);

                //实际播放区域的宽度；
                int showWidth = (int) picPlayView.getShowWidth();
                //实际播放区域的高度；
                int showHeight = (int) picPlayView.getShowHeight();

                videoSticker.setCanvasWidth(showWidth);
                videoSticker.setCanvasHeight(showHeight);
                //要求的贴纸的宽度;
                int w = res.getShowWidth();
                int h = Math.round(w * ((float) bmp.getHeight() / (float) bmp.getWidth()));
                // 图片缩放到适当大小的倍数
                float scaleFix = (float) w / bmp.getWidth();

                StickerShowState stickerShowState = new StickerShowState();
                stickerShowState.first = true;
                stickerShowState.startTime = curTime;
                //贴纸缩放矩阵
                Matrix scaleMatrix = new Matrix();
                // The scale is applied first, then the matrix is moved to the centre of the play
                // area; for example 1080 by 1920 gives a shift of 540 by 960.
                float xOffset = (float) showWidth / 2;
                float yOffset = (float) showHeight / 2;
                scaleMatrix.setScale(scaleFix, scaleFix);
                scaleMatrix.postTranslate(xOffset, yOffset);
                sticker.addTouchPoint((float) showWidth / 2, (float) showHeight / 2, playNowTime);
                stickerShowState.matrix = scaleMatrix;
                sticker.setOriMatrix(new Matrix(scaleMatrix));
                sticker.addStickerLocat(stickerShowState);
                picPlayView.addVideoSticker(videoSticker);
            }

        } else if (res instanceof GifStickerRes) {
            GifStickerRes gifRes = (GifStickerRes) res;
            GifDrawable gifDrawable = null;
            try {
                // Cached GIFs open from a file path and bundled ones from assets; on IOException
                // the drawable stays null and the sticker is still built.
                if (gifRes.getImageType() == WBRes.LocationType.CACHE) {
                    gifDrawable = new GifDrawable(gifRes.getGifPath());
                } else {
                    gifDrawable = new GifDrawable(getResources().getAssets(), gifRes.getGifPath());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            TouchGifVideoSticker touchGifVideoSticker = new TouchGifVideoSticker(PicActivity.this, gifDrawable);
            videoSticker = touchGifVideoSticker;
            videoSticker.setShowBorder(true);
            videoSticker.setImageType(res.getImageType());
            videoSticker.setSrcFilePath(res.getImageFileName());
            if (picPlayView.getNowPart() == null) {
                return touchGifVideoSticker;
            }

            // GIFs shorter than 3000 ms are stretched to 3000 ms; for example 1200 × (3000 / 1200)
            // = 3000. The result is then cut to the time left in the project.
            long maxTime = touchGifVideoSticker.getGifDuration();
            if (maxTime < 3000) {
                //修改时长至3秒钟
                maxTime = (long) (maxTime * (3000d / (double) (maxTime)));
            }

            if (duraion - curTime < maxTime) {
                maxTime = duraion - curTime;
            }
            videoSticker.setStartTime(curTime);
            videoSticker.setEndTime(curTime + maxTime);

            // Gives the sticker the project's frame time so its animation advances in step with
            // the slideshow frames.
            touchGifVideoSticker.setWaitVideoFrameTime(videoProject.getFrameWaitTime());
            //实际播放区域的宽度；
            int showWidth = (int) picPlayView.getShowWidth();
            //实际播放区域的高度；
            int showHeight = (int) picPlayView.getShowHeight();
            touchGifVideoSticker.setCanvasWidth(showWidth);
            touchGifVideoSticker.setCanvasHeight(showHeight);


            //要求的贴纸的宽度;
            //要求的贴纸的高度使用原gif比例来计算。
            //要求的包括gif图的缩放；
            int w = res.getShowWidth();
            float scaleFix;
            float bmpScale;
            Bitmap gifBmp = null;
            if (gifDrawable != null) {
                // The first frame is read only to get the GIF's size and is recycled straight
                // after; without it the scale falls back to 1.
                gifBmp = gifDrawable.seekToFrameAndGet(0);
            }
            if (gifBmp == null || gifBmp.isRecycled()) {
                bmpScale = 1;
                scaleFix = 1;
            } else {
                bmpScale = (float) gifBmp.getWidth() / (float) gifBmp.getHeight();
                scaleFix = (float) w / gifBmp.getWidth();
                gifBmp.recycle();
            }
            int h = Math.round(w / bmpScale);
            StickerShowState stickerShowState = new StickerShowState();
            stickerShowState.startTime = curTime;
            stickerShowState.first = true;
            //贴纸缩放矩阵
            Matrix scaleMatrix = new Matrix();
            touchGifVideoSticker.addTouchPoint((float) showWidth / 2, (float) showHeight / 2, playNowTime);
            scaleMatrix.setScale(scaleFix, scaleFix);

            stickerShowState.matrix = scaleMatrix;
            touchGifVideoSticker.setOriMatrix(new Matrix(scaleMatrix));
            touchGifVideoSticker.addStickerLocat(stickerShowState);
            picPlayView.addVideoSticker(touchGifVideoSticker);
        } else if (res instanceof WebpStickerRes) {
            WebpStickerRes webpRes = (WebpStickerRes) res;
            TouchWebpVideoSticker webpVideoSticker = new TouchWebpVideoSticker(this, webpRes.getWebpPath());
            videoSticker = webpVideoSticker;
            videoSticker.setShowBorder(true);

            if (picPlayView.getNowPart() == null) {
                return webpVideoSticker;
            }

            // WebP stickers use the same timing rule as GIFs: at least 3000 ms, cut to the time
            // left in the project.
            long maxTime = webpVideoSticker.getGifDuration();
            if (maxTime < 3000) {
                //修改时长至3秒钟
                maxTime = (long) (maxTime * (3000d / (double) (maxTime)));
            }

            if (duraion - curTime < maxTime) {
                maxTime = duraion - curTime;
            }
            videoSticker.setStartTime(curTime);
            videoSticker.setEndTime(curTime + maxTime);

            webpVideoSticker.setWaitVideoFrameTime(videoProject.getFrameWaitTime());
            //实际播放区域的宽度；
            int showWidth = (int) picPlayView.getShowWidth();
            //实际播放区域的高度；
            int showHeight = (int) picPlayView.getShowHeight();
            webpVideoSticker.setCanvasWidth(showWidth);
            webpVideoSticker.setCanvasHeight(showHeight);


            //要求的贴纸的宽度;
            int w = res.getShowWidth();
            float scaleFix;
            FrameSequenceHolder holder = webpVideoSticker.getFrameSequenceHolder();
            // Without a frame-sequence holder the size is unknown, so the sticker keeps its native
            // scale of 1.
            if (holder == null) {
                scaleFix = 1;
            } else {
                scaleFix = (float) w / holder.getWidth();
            }
            StickerShowState stickerShowState = new StickerShowState();
            stickerShowState.startTime = curTime;
            stickerShowState.first = true;
            //贴纸缩放矩阵
            Matrix scaleMatrix = new Matrix();
            webpVideoSticker.addTouchPoint((float) showWidth / 2, (float) showHeight / 2, playNowTime);
            scaleMatrix.setScale(scaleFix, scaleFix);

            stickerShowState.matrix = scaleMatrix;
            webpVideoSticker.setOriMatrix(new Matrix(scaleMatrix));
            webpVideoSticker.addStickerLocat(stickerShowState);
            picPlayView.addVideoSticker(videoSticker);
        }


        return videoSticker;


    }

    @Override
    protected void onResume() {
        // On first resume only, the sticker menu manager is prepared and initPlayer is posted 500
        // ms later, once the view is visible. The wake lock is taken on every resume.
        super.onResume();

        if (isCreate) {
            isCreate = false;
            StickerMenuManager.getInstance(RightVideoApplication.context);
            picPlayView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPlayer();
                }
            }, 500);

        }
        wakeLock.acquire();   //保持唤醒
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; a picked image Uri goes on to CutoutActivity, and a missing
        // Uri shows a toast.
        if (resultCode == -1) {
            if (requestCode == STICKER_CUTOUT_PICK_IMAGE && null != data) {
                Uri uri = data.getData();
                if (uri != null) {
                    Intent i = new Intent(this, CutoutActivity.class);
                    i.putExtra("uri", uri.toString());
                    startActivityForResult(i, 4097);
                } else {
                    Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                }
            }

        } else if (resultCode == 4097) {
            if (stickerSelectView != null) {
                stickerSelectView.addDataDiySticker();
                if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
                    VideoStickerRes res = StickerSwap.resList.get(0);
                    VideoSticker v = addVideoSticker(res);

                    delStickerSeletView();
                    if (v != null) {
                        isShowRedit = true;
                        addEditStickerView(v);
                    }

                }
            }
        } else if (resultCode == 8194) {
            addGiphySticker();
        }
        // Checked whatever the result code, as long as data came back.
        if (requestCode == AUDIO && null != data) {
            addMusic(LibraryActivity.musicRes);
        }
    }

    private void addGiphySticker() {
        // Only while the picker is open and ShowGif is true is the first GIF result placed; the
        // list is then set to null so it is not placed again. The top bar is left in editing state
        // afterwards.
        if (stickerSelectView != null) {
            stickerSelectView.addDataGiphySticker();
            if (GifSwap.resList != null && ShowGif == true) {
                if (GifSwap.resList.size() > 0) {
                    VideoStickerRes res = GifSwap.resList.get(0);
                    VideoSticker v = addVideoSticker(res);
                    delStickerSeletView();
                    if (v != null) {
                        isShowRedit = true;
                        addEditStickerView(v);
                    }
                }
                //重置
                GifSwap.resList = null;
            }
        }
        shareButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
    }

    /**
     * 音乐选择界面
     **/
    private void addMusicBar() {

        // The music list replaces the main menu in bottomLayout; the save button closes it, and
        // playback pauses.
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delMusicBar();
            }
        });

        videoBottomView.setVisibility(View.GONE);
        musicView = new MusicView(PicActivity.this);
        bottomLayout.addView(musicView);
        musicView.hideSeekBar();
        musicView.setVideoProject(videoProject);
        musicView.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
            @Override
            public void onMusic(MusicRes mMusicRes) {
                if (videoProject != null) {
                    //加载None;
                    if ("None".equals(mMusicRes.getMusicName())) {
                        if (videoProject.getMusicPartCount() > 0) {
                            for (AddMusicPart part : videoProject.getMusicParts()) {
                                AudioPart audioPart = (AudioPart) part.getAudioParts().get(0);
                                audioPart.getSource().release();
                            }
                            videoProject.getMusicParts().clear();
                        }
                        //音量静音；
                        videoProject.setVideoVolume(1);
                        videoProject.setMusicVolume(0);
                        musicView.setShowVolumeProgress();

                    } else if ("My Music".equals(mMusicRes.getMusicName())) {
                        // "My Music" opens LibraryActivity with the project duration; the choice
                        // comes back through onActivityResult under the AUDIO code.
                        if (videoProject != null) {
                            Intent intent = new Intent(PicActivity.this, LibraryActivity.class);
                            intent.putExtra(VIDEO_TIME, videoProject.getDuration());
                            PicActivity.this.startActivityForResult(intent, AUDIO);
                        }
                    } else {
                        addMusic(mMusicRes);
                    }

                }
                Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("music", mMusicRes.getMusicName()));
            }
        });
        pause();

    }

    /**
     * 删除音乐选择界面
     **/
    private void delMusicBar() {
        // Removes the music view if present, restores the top bar and main menu, and saves a
        // draft.
        if (musicView != null) {
            bottomLayout.removeView(musicView);
            musicView = null;
        }
        restShareButton();
        videoBottomView.setVisibility(View.VISIBLE);

        saveMementosToDraft();
    }

    private void addMusic(MusicRes musicRes) {
        // Playback pauses, then the music is swapped after 200 ms on the main thread.
        pause();

        // 延时处理音频
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoProject == null) return;
                //先删除之前的音频；
                if (videoProject.getMusicPartCount() > 0) {
                    // Only one music track is kept: the first audio part's source of each existing
                    // part is released before the list is cleared.
                    for (AddMusicPart part : videoProject.getMusicParts()) {
                        AudioPart audioPart = (AudioPart) part.getAudioParts().get(0);
                        audioPart.getSource().release();
                    }
                    videoProject.getMusicParts().clear();
                }
                MediaAudioSource source = new MediaAudioSource();
                source.open(musicRes.getMusicNativePath());
                AudioPart audioPart = new AudioPart(source, musicRes.getStartTime(), musicRes.getMusicTotalTime());
                // The new track starts at the chosen offset of the song and covers the whole
                // project from 0 to its duration.
                AddMusicPart part = new AddMusicPart(audioPart, 0, videoProject.getDuration());

                part.setMusicRes(musicRes);
                videoProject.addMusicPart(part);
                picPlayView.playBack();
                play();
            }
        }, 200);

    }

    private View.OnClickListener shareListener = new View.OnClickListener() {
        // Pauses, then shows the quality dialog; nothing happens when no project is loaded.
        @Override
        public void onClick(View v) {
            pause();
            if (videoProject == null) return;
            final VideoQualityDialog videoQualityDialog = new VideoQualityDialog(PicActivity.this, videoProject, R.style.dialog);
            videoQualityDialog.show();
            videoQualityDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click handled by this listener marks the quality, saves a draft and
                    // opens ShareActivity with the project. isRelease is set to false so onDestroy
                    // keeps the project.
                    videoQualityDialog.setSelectQuality(v);
                    if (v.getId() == R.id.btn_640p) {
                        videoQualityDialog.showMbps(ResolutionLevel.DPI_640);
                    } else if (v.getId() == R.id.btn_720p) {
                        videoQualityDialog.showMbps(ResolutionLevel.DPI_720);
                    } else if (v.getId() == R.id.btn_1080p) {
                        videoQualityDialog.showMbps(ResolutionLevel.DPI_1080);
                    }
                    if (videoProject != null) {
                        isRelease = false;
                        saveMementosToDraft();
                        ShareActivity.videoProject = videoProject;
                        Intent intent = new Intent(PicActivity.this, ShareActivity.class);

                        intent.putExtra("share_key", 1);
                        intent.putExtra("project_type_key",projectType);
                        PicActivity.this.startActivity(intent);
                        if(videoQualityDialog!=null){
                            videoQualityDialog.dismiss();
                        }
                    }
                }
            });

        }
    };

    private ImageView shareImg;

    public void play() {
        // Switches the play icon to stop and rewires it to pause, so one button toggles playback.
        isPlay = true;
        if (picPlayView != null) picPlayView.play();
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    public void pause() {
        // The reverse of play(): the icon shows play and a tap calls play().
        isPlay = false;
        if (picPlayView != null) picPlayView.pause();
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback and releases the wake lock taken in onResume.
        pause();
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        // The player is always stopped and released. Only when isRelease is true are the music
        // list selection reset and the static project dropped.
        super.onDestroy();
        picPlayView.stop();
        picPlayView.release();
        picPlayView = null;
        if (!isRelease) return;
        MusicListAdapter.selectPos = 0;

        if (videoProject == null) return;
        videoProject = null;
    }

    /**
     * 当屏幕菜单点击返回键 返回上层菜单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the innermost open panel, checked in this order. A text-style panel
        // returns to the sticker editor; with nothing open, it leaves as the back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterEffectView != null) {
                delFilterView();
            } else if (frameListView != null) {
                delFrameListView();
            } else if (touchAnimListView != null) {
                delTouchAnimListView();
            } else if (musicView != null) {
                delMusicBar();
            } else if (stickerSelectView != null) {
                delStickerSeletView();
            } else if (animTextStyleView != null) {
                AnimTextSticker animTextSticker = animTextStyleView.getAnimTextSticker();
                delAnimTextStyleView();
                if (animTextSticker != null) {
                    addEditStickerView(animTextSticker);
                }
            } else if (editStickerView != null) {
                delEditStickerView();
            } else {
                isRelease = true;
                dialogCancel();
            }
            // Returns false after handling back, so the activity is not finished by the default
            // handling.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void saveMementosToDraft() {
        // Saves the current static project as a draft; it is called after each panel closes and
        // before sharing.
        mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
    }

    public PicPlayView getPlayView() {
        return picPlayView;
    }

    /*****
     * 初始化admob广告
     *******/
    protected void loadAdmobNormalAd() {
        // Skipped when ads were removed. Any exception while showing the banner is swallowed, and
        // a failed load hides the ad container.
        if (NetworkUtil.isNetworkAvailable(PicActivity.this)) {
            if (NetworkUtil.isAdRemoved(PicActivity.this)) { // 已经移除广告
                return;
            }
            try {
                FrameLayout adLayout = (FrameLayout) findViewById(R.id.ad_view);
                adLayout.setVisibility(View.VISIBLE);
                AdmobNormalAd bannerAd = (AdmobNormalAd) AdManager.getNormalAd();
                bannerAd.showAd(PicActivity.this, adLayout, "YOUR_ADMOB_BANNER_AD_UNIT_ID");
                bannerAd.getAdView().setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        super.onAdLoaded();

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(errorCode);
                        mAdView.setVisibility(View.GONE);

                    }
                });
            } catch (Exception e) {
                // 广告加载失败时忽略
            }
        }
    }

    protected void dialogCancel() {
        // Pauses, marks the result as cancelled, closes this screen, and opens CropPicActivity
        // with the same project type.
        pause();
        setResult(RESULT_CANCELED);
        finish();

        Intent intent = new Intent(this, CropPicActivity.class);
        intent.putExtra("project_type_key", projectType);
        startActivity(intent);


    }

    private void toMailFeedback(Activity activity) {

        try {
            Intent data = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] value_email = {"feedback@mail.example"};
            String[] cc = new String[0];
            data.putExtra(Intent.EXTRA_EMAIL, value_email);
            data.putExtra(Intent.EXTRA_CC, cc);
            data.putExtra(Intent.EXTRA_SUBJECT, "Feedback  from ViDeOEditor ");
            data.setType("message/rfc882");
            Intent.createChooser(data, "Choose Email Client");
            activity.startActivity(data);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

}
