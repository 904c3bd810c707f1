/*
 * Runs the editing screen for one video project kept in the static videoProject, which the trim,
 * share and music library screens also read or write. The project plays in VideoPlayView, and each
 * tool (filters, frame overlays, touch animations, stickers, animated text, music) opens through
 * an add method. That method repurposes the top-right button as a "done" action, and a matching
 * del method undoes it, restores the top bar through restShareButton and saves a draft. The
 * player's time callback keeps playNowTime current, and that time sets the start and end of every
 * new part or sticker. play() and pause() keep isPlay, the player and the play button's icon and
 * listener in step. Backing out runs destroyVideoProject, which releases decoders on a worker
 * thread and then reopens the trim screen.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.resources.FilterItemMananger;
import ir.velderex.editfilm.resources.FrameItemMananger;
import ir.velderex.editfilm.resources.GifFrameRes;
import ir.velderex.editfilm.resources.StickerMenuManager;
import ir.velderex.editfilm.resources.TouchAnimRes;
import ir.velderex.editfilm.utils.GifSwap;
import ir.velderex.editfilm.utils.StickerSwap;
import ir.velderex.editfilm.view.TouchStickerView;
import ir.velderex.editfilm.view.VideoPlayView;
import ir.velderex.editfilm.widgets.EditorStickerView;
import ir.velderex.editfilm.widgets.FilterEffectBar;
import ir.velderex.editfilm.widgets.FrameListBar;
import ir.velderex.editfilm.widgets.MusicView;
import ir.velderex.editfilm.widgets.OnItemTouchListener;
import ir.velderex.editfilm.widgets.PlaySeekListener;
import ir.velderex.editfilm.widgets.StickerLongTouchWarnView;
import ir.velderex.editfilm.widgets.StickerSelectGridFragment;
import ir.velderex.editfilm.widgets.StickerSelectView;
import ir.velderex.editfilm.widgets.TouchAnimListView;
import ir.velderex.editfilm.widgets.VideoBottomView;
import ir.velderex.editfilm.widgets.VideoQualityDialog;
import ir.velderex.editfilm.widgets.VideoSeekView;
import ir.velderex.editfilm.widgets.adapters.MusicListAdapter;
import ir.velderex.editfilm.widgets.adapters.OnClickResListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.animtext.widgets.AnimTextStyleView;
import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.MediaAudioSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.ResolutionLevel;
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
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
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The activity owns every tool panel. bottomLayout holds the main toolbar or the frame, filter and
 * touch lists, and bottomlayout2 holds the sticker picker, sticker editor, text style and music
 * panels.
 */
public class VideoActivity extends FragmentActivityTemplate {
    /**
     * Extra key that carries the project duration to LibraryActivity when the user picks their own
     * music.
     */
    public final static String VIDEO_TIME = "video_time";
    /**
     * Extra key read in onCreate to fill projectType, then passed on to TrimVideoActivity and
     * ShareActivity.
     */
    public final static String PROJECT_TYPE_KEY = "project_type_key";
    public final static String ADD = "add";

    /**
     * Request code for LibraryActivity. onActivityResult handles it in a switch that does not
     * check the result code.
     */
    public final static int AUDIO = 1;
    public final static int ADD_VIDEO = 2;
    /**
     * Request code for the gallery pick that starts a custom cutout sticker.
     */
    public final static int STICKER_CUTOUT_PICK_IMAGE = 3;
    /**
     * PROJECT_FROM_DRAFT and PROJECT_FROM_NEW are the values carried by PROJECT_TYPE_KEY.
     * PROJECT_FROM_NEW is the default when the extra is absent.
     */
    public static final int PROJECT_FROM_DRAFT = 4;
    public static final int PROJECT_FROM_NEW = 5;
    /**
     * Preference key and stored value for the one-time long-touch sticker hint. showLongTouchWarn
     * shows the hint only while the stored int differs from LONG_TOUCH_STICKER_CODE.
     */
    private static final String LONG_TOUCH_STICKER_KEY = "long_touch_sticker_key";
    private static final int LONG_TOUCH_STICKER_CODE = 1;
    /**
     * Project shared across activities. initPlayer locks on it, shareListener hands the same
     * reference to ShareActivity, and destroyVideoProject sets it to null only while isRelease is
     * true.
     */
    public static ProjectData videoProject = null;
    /**
     * Must be true for addGiphySticker to place a sticker from GifSwap.resList. It is not set
     * anywhere in this class.
     */
    public static boolean ShowGif = false;
    private VideoPlayView playView;
    private VideoSeekView videoSeekView;
    private EditorStickerView editStickerView;
    private FrameListBar frameListView;
    private TouchAnimListView touchAnimListView;
    private StickerSelectView stickerSelectView;
    private RelativeLayout rootLayout;
    private StickerLongTouchWarnView longTouchWarnView;

    private FilterEffectBar filterEffectView;

    private TextView txt_save;
    private ImageView shareImg;
    private View shareButton;

    private View delButton;

    private View backButton;
    private ImageView playImage;
    private MusicView musicView;
    /**
     * Origin of the project, forwarded unchanged when leaving for the share or trim screen.
     */
    private int projectType = PROJECT_FROM_NEW;
    /**
     * True until the first onResume, which initializes the player. Later resumes only rebuild the
     * GPU resources released in onPause.
     */
    private boolean isCreate = true;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here,
     * including those from AnimTextThread, run on the UI thread.
     */
    private Handler handler = new Handler();
    private FrameLayout bottomLayout;
    private VideoBottomView videoBottomView;
    private FrameLayout bottomlayout2;
    private AnimTextStyleView animTextStyleView;
    /**
     * Current text animation preview thread. It is replaced only when runAnimTextThread's delayed
     * runnable runs.
     */
    private AnimTextThread animTextThread;

    /**
     * Created in onCreate, acquired in each onResume and released in each onPause.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Records whether play() or pause() ran last. The sticker listener reads it so it only toggles
     * playback when the state actually changes.
     */
    private boolean isPlay = true;
    /**
     * Last playback position in milliseconds reported by the player's playTime callback. It is
     * used as the start time of new stickers, filter parts and frame parts.
     */
    private long playNowTime;
    /**
     * Trim bounds in milliseconds from TrimVideoActivity. They default to 0 and loadVideo turns
     * them into frame indices.
     */
    private long videoCutStartTime;
    private long videoCutEndTime;
    /**
     * destroyVideoProject clears the static project and the music selection only while this is
     * true. shareListener sets it to false before passing the project to ShareActivity.
     */
    private boolean isRelease = true;
    /**
     * Set while a frame, filter or touch animation panel is open. Reaching the end of playback
     * then rewinds and pauses instead of only rewinding.
     */
    private boolean isPlayEndPauseFlag = false;
    /**
     * Passed to EditorStickerView: true calls hideRedit and false calls showRedit. Text stickers
     * set it to false and other stickers set it to true.
     */
    private boolean isShowRedit = false;
    /**
     * Guards destroyVideoProject against a second run while its worker thread is still releasing
     * decoders.
     */
    private boolean isDestruction = false;

    /**
     * Reads the project type and trim bounds and builds the views. The player is not attached
     * here: initPlayer waits for the first onResume, after playView has been sized. The wake lock
     * is only created here and is first acquired in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Intent intent = getIntent();
        projectType = intent.getIntExtra(PROJECT_TYPE_KEY, PROJECT_FROM_NEW);
        Log.i("MyData", "main video " + projectType);
        // Both trim bounds default to 0 when the extras are missing.
        videoCutStartTime = intent.getLongExtra(TrimVideoActivity.START_TIME_KEY, 0);
        videoCutEndTime = intent.getLongExtra(TrimVideoActivity.END_TIME_KEY, 0);

        initWidget();
        // A full wake lock keeps the screen and keyboard lights on while editing. It is held only
        // between onResume and onPause.
        wakeLock = ((PowerManager)
                getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK,
                        "Screen Lock");
    }

    /**
     * Looks up the views, makes the preview's height equal to the screen width, wires the back and
     * play buttons, and installs the main toolbar.
     */
    private void initWidget() {
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_fl);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_save.setTypeface(RightVideoApplication.TextFont);
        // Only when SysConfig.isChina is set does the save label switch to fake bold at size 20.
        if (SysConfig.isChina) {
            txt_save.getPaint().setFakeBoldText(true);
            txt_save.setTextSize(20);
        }
        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        // Sets only the height here. onResume also sets the width to the screen width, which makes
        // the preview square.
        RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) playView.getLayoutParams();
        LayoutParams.height = DensityUtil.getScreenWidth(this);
        playView.setLayoutParams(LayoutParams);

        videoSeekView = (VideoSeekView) findViewById(R.id.video_seek_view);
        playImage = (ImageView) findViewById(R.id.btn_play);

        delButton = findViewById(R.id.btn_del);

        shareImg = (ImageView) findViewById(R.id.img_share);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareListener);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogCancel();
            }
        });

        // The first listener pauses because isPlay starts as true. play() and pause() replace this
        // listener whenever the state changes.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        bottomlayout2 = (FrameLayout) findViewById(R.id.bottom_fl_2);
        // An empty click listener makes the overlay clickable, so taps on a panel's empty area are
        // consumed instead of reaching the views behind it.
        bottomlayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The main toolbar goes into bottomLayout. The tool panels are added and removed around
        // it.
        addVideoBottomView();
    }

    /**
     * Attaches the shared project to the player and wires the play, sticker and seek callbacks. It
     * does nothing when there is no project or the project has no video parts, and it finishes the
     * activity if playView is missing. It runs once, from the first onResume.
     */
    private void initPlayer() {
        if (VideoActivity.videoProject == null)
            return;
        // Locking the shared project keeps the setup from interleaving with other code that
        // synchronizes on the same object.
        synchronized (VideoActivity.videoProject) {
            if (VideoActivity.videoProject == null) {
                this.finish();
                return;
            }
            if (playView == null) {
                this.finish();
                return;
            }
            // A project without video parts leaves the player without listeners, so the later seek
            // and frame-duration lookups on part 0 are never reached from here.
            if (VideoActivity.videoProject.getVideoPartCount() == 0)
                return;
            // Spotlight filter parts have initFilter called before the project is handed to the
            // player.
            List<FilterPart> filterPartList = VideoActivity.videoProject.getFilterParts();
            if (filterPartList != null) {
                for (FilterPart p : filterPartList) {
                    if (p instanceof SpotlightFilterPart) {
                        ((SpotlightFilterPart) p).initFilter();
                    }
                }
            }
            playView.setVideoProject(VideoActivity.videoProject);
            playView.setPlayedStartPause(true);
            // Two paths: playTime feeds the seek bar and sticker editor, and stop decides what
            // happens at the end of the project.
            playView.setVideoPlayListener(new PlayListener() {
                @Override
                public void playTime(long time, String path) {
                    playNowTime = time;
                    // While the player shows a preview frame, for example after the user scrubs,
                    // the seek bar and sticker editor are not moved, so the playback clock does
                    // not override the user's drag.
                    if (playView != null && !playView.isPreview()) {
                        if (videoSeekView != null) {
                            videoSeekView.setProgress(time);
                        }
                        if (editStickerView != null) {
                            editStickerView.setProgress(time);
                        }
                    }
                }

                @Override
                public void stop() {
                    // With a tool panel open, the end of the project rewinds, pauses and turns the
                    // button back to "play". Otherwise playBack is the only call and isPlay keeps
                    // its value.
                    if (isPlayEndPauseFlag) {
                        if (playView != null) {
                            playView.playBack();
                            isPlay = false;
                            if (playView != null) {
                                playView.pause();
                            }
                            playImage.setImageResource(R.mipmap.img_play);
                            playImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VideoActivity.this.play();
                                }
                            });
                        }
                    } else {
                        if (playView != null) {
                            playView.playBack();
                        }
                    }
                }
            });

            // Touches on the player that start or stop a touch animation also start or stop
            // playback through the activity's own play and pause.
            playView.setTouchAnimListener(new VideoPlayView.TouchListener() {
                @Override
                public void onPlay() {
                    VideoActivity.this.play();
                }

                @Override
                public void onPause() {
                    VideoActivity.this.pause();
                }
            });

            // Tapping a sticker on the player opens its editor. The text style and editor panels
            // are closed first, so bottomlayout2 only ever holds one panel.
            playView.setStickerListener(new TouchStickerView.TouchStickerListener() {
                @Override
                public void selectSticker(VideoSticker s) {
                    if (animTextStyleView != null) {
                        delAnimTextStyleView();
                    }
                    if (editStickerView != null) {
                        delEditStickerView();
                    }
                    // Text stickers keep the re-edit control visible (isShowRedit false). All
                    // other sticker types hide it.
                    if (s instanceof AnimTextSticker) {
                        isShowRedit = false;
                    } else {
                        isShowRedit = true;
                    }
                    addEditStickerView(s);
                    pause();
                }

                // onPlay and onPause act only while the sticker editor is open and only when the
                // state would change, which avoids resetting the play button needlessly.
                @Override
                public void onPlay() {
                    if (editStickerView != null && !isPlay) {
                        VideoActivity.this.play();
                    }
                }

                @Override
                public void onPause() {
                    if (editStickerView != null && isPlay) {
                        VideoActivity.this.pause();
                    }
                }

                @Override
                public void updateStickerTime() {
                    if (editStickerView != null) {
                        editStickerView.invalidate();
                    }
                }

                @Override
                public void onClickEidt(AnimTextSticker sticker) {

                }
            });

            // Scrubbing turns milliseconds into a frame index using the frame duration of video
            // part 0, then pauses. For example, 1000 ms at 40 ms per frame previews frame 25, and
            // the int cast drops any fraction.
            videoSeekView.setSeekListener(new PlaySeekListener() {

                @Override
                public void onPlaySeek(long time) {
                    if (videoProject != null) {
                        int frameNumber = (int) (time / videoProject.getVideoPart(0).getSource().getFrameDurationMs());
                        playView.setPreviewFrameNumber(frameNumber);
                    }
                    VideoActivity.this.pause();

                }

                // state is a View visibility constant. It is applied only when it differs from the
                // current one.
                @Override
                public void onDelButtonState(int state) {
                    if (delButton.getVisibility() != state) {
                        delButton.setVisibility(state);
                    }
                }
            });
            videoSeekView.setData(VideoActivity.videoProject);
        }
    }

    /**
     * Rebuilds the main toolbar from scratch. removeAllViews first drops anything in bottomLayout,
     * including an open frame, filter or touch list. The touch, effect and frame buttons toggle
     * their panels, while the sticker, music and text buttons always open theirs. Every button
     * press also logs an Answers custom event.
     */
    private void addVideoBottomView() {
        bottomLayout.removeAllViews();
        videoBottomView = new VideoBottomView(this);
        bottomLayout.addView(videoBottomView);
        videoBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_touch) {
                    if (touchAnimListView == null) {
                        addTouchAnimListView();
                    } else {
                        delTouchAnimListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "touch"));
                } else if (v.getId() == R.id.btn_sticker) {
                    addStickerSeletView();
                    Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "sticker"));
                } else if (v.getId() == R.id.btn_effect) {
                    if (filterEffectView == null) {
                        addFilterView();
                    } else {
                        delFilterView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "effect"));
                } else if (v.getId() == R.id.btn_frame) {
                    if (frameListView == null) {
                        addFrameListView();
                    } else {
                        delFrameListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "frame"));
                } else if (v.getId() == R.id.btn_music) {
                    addMusicBar();
                    Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "music"));
                } else if (v.getId() == R.id.btn_text) {
                    addTextView(null);
                    Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "text"));
                }
            }
        });

    }

    /**
     * Pauses and opens the text dialog. A non-null editSticker means re-editing, so the dialog is
     * prefilled and both back and done write the new text into that sticker before the style panel
     * reopens. For new text, back only dismisses, and done creates a sticker unless addTextSticker
     * rejects the text.
     */
    private void addTextView(final AnimTextSticker editSticker) {
        pause();
        final EditTextDialog textDialog = new EditTextDialog(this, R.style.dialog);
        textDialog.show();
        if (editSticker != null) {
            textDialog.setText(editSticker.getCharSequence());
        }
        textDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    textDialog.dismiss();
                    if (editSticker != null) {
                        editSticker.changeTextContext(textDialog.getText());
                        addAnimTextStyleView(editSticker);
                    }
                } else if (v.getId() == R.id.btn_done) {
                    textDialog.dismiss();
                    if (editSticker != null) {
                        editSticker.changeTextContext(textDialog.getText());
                        addAnimTextStyleView(editSticker);
                    } else {
                        AnimTextSticker s = addTextSticker(textDialog.getText());
                        if (s != null) {
                            addAnimTextStyleView(s);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a text sticker at playNowTime and places it at the canvas centre, scaled to 56% of
     * the canvas width. Null or empty text returns null and adds nothing. Length is the
     * animation's suggested time, cut to what remains of the project.
     */
    public AnimTextSticker addTextSticker(CharSequence s) {
        if (s == null) {
            return null;
        }
        if (s.toString().equals("")) {
            return null;
        }
        AnimTextSticker sticker = new AnimTextSticker(RightVideoApplication.context);
        sticker.setTextContext(s, DefaultAnimText.class);
        sticker.setShowBorder(true);

        // The suggested time is cast to int milliseconds before use.
        int time = (int) sticker.getAnimText().getSuggestedTime();
        long playTime = playNowTime;

        sticker.setStartTime(playTime);
        // Clamp example: duration 10000, playNowTime 8500, suggested 3000. The remaining 1500 is
        // under 3000, so the end becomes 8500 + 1500 = 10000.
        sticker.setEndTime(playTime + (videoProject.getDuration() - playTime < time ?
                (int) (videoProject.getDuration() - playTime) : time));

        int canvasWidth = playView.getShowWidth();
        int canvasHeight = playView.getShowHeight();
        sticker.setCanvasWidth(canvasWidth);
        sticker.setCanvasHeight(canvasHeight);

        float width = canvasWidth;
        float hight = canvasHeight;
        // Example: a 1080 px wide canvas gives round(604.8) = 605, and a 400 px wide sticker then
        // gets scale 605 / 400 = 1.5125.
        float width2 = Math.round(width * 0.56f);
        float scale = width2 / sticker.getWidth();

        StickerShowState state = new StickerShowState();
        state.startTime = playTime;
        state.first = true;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // Position comes from this touch point at the canvas centre. The matrix below only scales
        // and does not translate.
        sticker.addTouchPoint(width / 2, hight / 2, playNowTime);

        state.matrix = matrix;
        // A copy is stored as the original matrix, so later edits to the state's matrix do not
        // change the reference transform.
        sticker.setOriMatrix(new Matrix(matrix));
        sticker.addStickerLocat(state);
        playView.addVideoSticker(sticker);
        return sticker;

    }

    /**
     * Opens the text style panel for a sticker. The sticker's position is locked and the back,
     * share and play controls are hidden, so the panel's own back is the only way out. onBack
     * returns to the sticker editor with re-edit shown and stops the preview thread. onClickKey
     * reopens the text dialog for this sticker. The start animation preview begins as soon as the
     * panel is added.
     */
    public void addAnimTextStyleView(final AnimTextSticker sticker) {
        playView.setLockLocationState(true);
        backButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        playImage.setVisibility(View.INVISIBLE);
        bottomlayout2.setVisibility(View.VISIBLE);
        animTextStyleView = new AnimTextStyleView(this, sticker, videoProject);
        animTextStyleView.setListener(new AnimTextStyleView.AnimTextStyleListener() {
            @Override
            public void onUpdateTextStyle() {
                playView.invalidate();
            }

            @Override
            public void onStartPreviewAnim(AnimTextSticker sticker) {
                runAnimTextThread(sticker);
            }

            @Override
            public void onBack() {
                delAnimTextStyleView();
                isShowRedit = false;
                addEditStickerView(sticker);

                if (animTextThread != null) {
                    animTextThread.isRun = false;
                }
                animTextThread = null;
            }

            @Override
            public void onClickKey() {
                addTextView(sticker);
                delAnimTextStyleView();
            }

            @Override
            public void onClickNum(String s) {
                Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("bottom", s));
            }

            @Override
            public void onClickAnimt(String s) {
                Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("textAnim", s));
            }
        });
        bottomlayout2.addView(animTextStyleView);
        runAnimTextThread(sticker);
    }

    /**
     * Asks any running preview to stop by clearing isRun, then starts a fresh thread 100 ms later.
     * The old thread may still finish its current 30 ms step, and animTextThread keeps pointing at
     * it until the delayed runnable replaces it.
     */
    private void runAnimTextThread(final AnimTextSticker sticker) {
        if (animTextThread != null) {
            animTextThread.isRun = false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animTextThread = new AnimTextThread("anim_thread", sticker);
                animTextThread.start();
            }
        }, 100);
    }

    /**
     * Unlocks the sticker position, clears the preview text, restores the top buttons and rebuilds
     * the main toolbar. It then releases the style view if there is one.
     */
    public void delAnimTextStyleView() {
        playView.setLockLocationState(false);
        playView.setPreviewAnimText(null);

        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        bottomlayout2.removeAllViews();
        addVideoBottomView();

        if (animTextStyleView != null) {
            animTextStyleView.release();
        }
        animTextStyleView = null;
    }

    /**
     * Opens the frame overlay list. A long press on an item records an overlay from the current
     * time, playing until the finger lifts. The top-right button becomes "done"
     * (delFrameListView), and playback is paused and set to stop at the end. The seek view lists
     * the existing frame parts so one can be selected and removed.
     */
    private void addFrameListView() {
        playView.setStickerLockTouch(true);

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
        frameListView = new FrameListBar(this);
        final FrameItemMananger frameRes = FrameItemMananger.getInstance(this);
        frameListView.setFrameOnItemTouchListener(new OnItemTouchListener() {
            // Per-listener state carried from the long press to the release. doFrameItemLongClick
            // keeps itemUp from acting when the long press was rejected.
            private boolean doFrameItemLongClick = false;
            private FramePart newPart;
            private long frameStartTime;
            private long frameEndTime;
            private boolean isTouchAnim = false;

            @Override
            public void itemLongClick(int position) {
                if (videoProject == null) {
                    return;
                }

                // Starting needs at least 100 ms of project left. With duration 10000 and
                // playNowTime 9950, the press is ignored.
                if (videoProject.getDuration() - playNowTime < 100) {
                    return;
                }

                doFrameItemLongClick = true;
                frameListView.setScrollEnabled(false);
                if (!isPlay) {
                    play();
                }

                // Starts within the first 100 ms snap to 0, so an overlay begun right after a
                // rewind covers the very start.
                if (playNowTime < 100) {
                    frameStartTime = 0;
                } else {
                    frameStartTime = playNowTime;
                }
                WBRes res = frameRes.getRes(position);
                if (res instanceof GifFrameRes) {
                    GifFrameRes gifFrameRes = (GifFrameRes) res;
                    // GIF overlays are created open-ended with Long.MAX_VALUE as their end. itemUp
                    // replaces that end with the release time.
                    newPart = playView.createFramePart(gifFrameRes, frameStartTime, Long.MAX_VALUE);
                    isTouchAnim = false;
                } else if (res instanceof TouchAnimRes) {
                    newPart = null;
                    TouchAnimRes touchAnimRes = (TouchAnimRes) res;
                    // Touch animation resources start a live animation on the player. The returned
                    // part goes into the frame parts list, and that is why the touch panel's
                    // delete also checks frame parts.
                    AbsTouchAnimPart touchAnimPart = playView.startFrameAnim(touchAnimRes.getaClass());
                    videoProject.addFramePart(touchAnimPart);
                    isTouchAnim = true;
                }
                Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("frame", res.getName()));
            }

            @Override
            public void itemUp() {
                if (doFrameItemLongClick) {
                    frameListView.setScrollEnabled(true);
                    // Ends within 100 ms of the project end snap to the full duration. With
                    // duration 10000, a release at 9950 gives an end of 10000.
                    if (videoProject.getDuration() - playNowTime < 100) {
                        frameEndTime = videoProject.getDuration();
                    } else {
                        frameEndTime = playNowTime;
                    }
                    if (newPart != null) {
                        newPart.setEndTime(frameEndTime);

                    }
                    if (isTouchAnim) {
                        playView.stopFrameAnim();
                    }
                    doFrameItemLongClick = false;
                    pause();
                }
            }
        });

        bottomLayout.addView(frameListView);

        // Deletes the part selected on the seek view from the frame parts, and also from the touch
        // animation parts when it is one. The delete button hides once nothing is selected.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRange part = videoSeekView.getSeletDelPart();
                VideoActivity.videoProject.removeFramePart(part);
                if (part instanceof AbsTouchAnimPart) {
                    videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
                }
                playView.invalidate();
                videoSeekView.invalidate();
                if (videoSeekView.getSeletDelPart() == null) {
                    delButton.setVisibility(View.GONE);
                }
            }
        });
        // Lets the seek view show and select frame parts, and shows delete right away if one is
        // already selected.
        if (VideoActivity.videoProject != null) {
            videoSeekView.setPartList(VideoActivity.videoProject.getFrameParts());
            if (videoSeekView.getSeletDelPart() != null) {

                delButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the frame list, clears the seek view's part list, restores the top bar and saves a
     * draft.
     */
    private void delFrameListView() {
        playView.setStickerLockTouch(false);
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
     * Filter counterpart of addFrameListView with the same rules. A long press records a filter
     * part from the current time until release, with a 100 ms minimum remaining and the same 100
     * ms snapping at both ends. The seek view lists filter parts for deletion.
     */
    private void addFilterView() {
        playView.setStickerLockTouch(true);
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFilterView();
            }
        });
        pause();
        isPlayEndPauseFlag = true;
        filterEffectView = new FilterEffectBar(this);
        final FilterItemMananger filterRes = FilterItemMananger.getInstance(this);
        filterEffectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            private boolean doLongClick = false;
            private long filterStartTime;
            private long filterEndTime;

            @Override
            public void itemLongClick(int position) {
                // The resource and its filter type are read before the null and remaining-time
                // checks.
                FilterRes res = (FilterRes) filterRes.getRes(position);
                GPUFilterType type = res.getGpuFilterType();
                if (VideoActivity.videoProject == null) {
                    return;
                }
                if (VideoActivity.videoProject.getDuration() - playNowTime < 100) {
                    return;
                }
                doLongClick = true;
                filterEffectView.setScrollEnabled(false);
                if (!isPlay) {
                    play();
                }
                if (playNowTime < 100) {
                    filterStartTime = 0;
                } else {
                    filterStartTime = playNowTime;
                }
                Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("filter", res.getName()));
                if (playView != null) {
                    // The part is created open-ended with Long.MAX_VALUE as its end. itemUp closes
                    // it through getNowFilterPart.
                    playView.createFilterPart(type, filterStartTime, Long.MAX_VALUE);
                }
            }

            @Override
            public void itemUp() {
                if (doLongClick) {
                    filterEffectView.setScrollEnabled(true);
                    if (VideoActivity.videoProject.getDuration() - playNowTime < 100) {
                        filterEndTime = VideoActivity.videoProject.getDuration();
                    } else {
                        filterEndTime = playNowTime;
                    }

                    // Writes the release time into the player's current filter part, then passes
                    // it back with changeFilterPart so the player picks up the new end.
                    FilterPart p = playView.getNowFilterPart();
                    if (p != null) {
                        p.setEndTime(filterEndTime);
                        playView.changeFilterPart(p);
                    }

                    doLongClick = false;
                    pause();
                    // Resets the player's filter part handler type to MAGOVIDEO_NONE once the
                    // recording finishes.
                    playView.setFilterPartHandlerType(GPUFilterType.MAGOVIDEO_NONE);
                }
            }
        });
        bottomLayout.addView(filterEffectView);

        // Only FilterPart selections are removed. The player's live filter is then reset to
        // NOFILTER so the removed effect stops showing immediately.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRange part = videoSeekView.getSeletDelPart();
                if (part instanceof FilterPart) {
                    VideoActivity.videoProject.removeFilterPart((FilterPart) part);
                    playView.invalidate();
                    videoSeekView.invalidate();
                    playView.setVideoFilter(GPUFilterType.NOFILTER);
                    if (videoSeekView.getSeletDelPart() == null) {
                        delButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        if (VideoActivity.videoProject != null) {
            videoSeekView.setPartList(VideoActivity.videoProject.getFilterParts());
            if (videoSeekView.getSeletDelPart() != null) {
                delButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void delFilterView() {
        playView.setStickerLockTouch(false);
        if (filterEffectView != null) {
            filterEffectView.release();
            bottomLayout.removeView(filterEffectView);
            filterEffectView = null;
        }
        videoSeekView.setPartList(null);
        restShareButton();
        saveMementosToDraft();
    }

    /**
     * Shared reset used whenever a tool closes. It clears the end-of-playback pause, brings back
     * the back button and save label, and restores shareListener on the top-right button. The
     * delete button is hidden.
     */
    private void restShareButton() {
        isPlayEndPauseFlag = false;
        backButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.GONE);
        txt_save.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(shareListener);
        shareButton.setVisibility(View.VISIBLE);
        delButton.setVisibility(View.GONE);
    }

    /**
     * Opens the touch animation list. The main toolbar is hidden and sticker touches are locked,
     * so touches on the player draw animations. RoseAnimPart is the default until the user taps
     * another item. The delete button and the seek view part list are only set up when a project
     * exists.
     */
    private void addTouchAnimListView() {
        backButton.setVisibility(View.GONE);

        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        playView.setStickerLockTouch(true);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTouchAnimListView();
            }
        });
        videoBottomView.setVisibility(View.GONE);
        touchAnimListView = new TouchAnimListView(this);
        // Tapping an item switches the player's touch animation class and pauses, so the next
        // touch draws with the new animation.
        touchAnimListView.setClickListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                TouchAnimRes touchAnimRes = (TouchAnimRes) res;
                Class c = touchAnimRes.getaClass();
                playView.setTouchAnim(c);
                Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("touch2", res.getName()) );
                pause();
            }
        });
        bottomLayout.addView(touchAnimListView);
        playView.setTouchAnim(RoseAnimPart.class);
        if (videoProject != null) {
            videoSeekView.setPartList(videoProject.getTouchAnimParts());
            pause();
            isPlayEndPauseFlag = true;
            if (videoSeekView.getSeletDelPart() != null) {
                delButton.setVisibility(View.VISIBLE);
            }
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the selected touch animation part. It also removes the part from the
                    // frame parts, where parts started from the frame list are stored as well.
                    TimeRange part = videoSeekView.getSeletDelPart();
                    if (part instanceof AbsTouchAnimPart) {
                        videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
                        if (videoProject.getFrameParts().contains(part)) {
                            videoProject.removeFramePart(part);
                        }
                        playView.invalidate();
                        videoSeekView.invalidate();
                        if (videoSeekView.getSeletDelPart() == null) {
                            delButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes the touch list and turns off touch drawing. It then reuses delFilterView for its
     * shared steps: clearing the seek view part list, restoring the top bar and saving a draft.
     * saveMementosToDraft then runs once more.
     */
    private void delTouchAnimListView() {
        playView.setStickerLockTouch(false);

        videoBottomView.setVisibility(View.VISIBLE);
        touchAnimListView.release();
        bottomLayout.removeView(touchAnimListView);
        playView.setTouchAnim(null);
        touchAnimListView = null;
        videoSeekView.setPartList(null);
        delFilterView();
        saveMementosToDraft();
    }

    /**
     * Opens the sticker picker in bottomlayout2 with playback paused and the play button hidden.
     * Picking a template adds the sticker at the current time and goes straight to its editor.
     * Deleting a custom sticker shows a progress dialog for 500 ms. "Add" starts a gallery pick
     * that continues in onActivityResult. The Giphy search uses RESULT_GIPHY_CALLBACK as its
     * request code.
     */
    private void addStickerSeletView() {
        pause();

        shareButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delStickerSeletView();
            }
        });
        stickerSelectView = new StickerSelectView(this);
        bottomlayout2.addView(stickerSelectView);
        bottomlayout2.setVisibility(View.VISIBLE);
        stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                VideoStickerRes stickerRes = (VideoStickerRes) res;
                VideoSticker videoSticker = addVideoSticker(stickerRes);
                // If addVideoSticker returns null, for example because of a missing bitmap, the
                // picker stays open and only the analytics event is logged.
                if (videoSticker != null) {
                    bottomlayout2.removeAllViews();
                    if (stickerSelectView != null) {
                        stickerSelectView.dispose();
                    }
                    stickerSelectView = null;
                    isShowRedit = true;

                    addEditStickerView(videoSticker);
                }
                Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("sticker group", stickerRes.getGroupName()));
            }

            @Override
            public void onItemDelBtnClick(int position) {
                if (stickerSelectView != null) {
                    showProcessDialog();
                    stickerSelectView.removeDataDiySticker(position);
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
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, STICKER_CUTOUT_PICK_IMAGE);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGiphySearchClick() {
                try {
                    Intent intent = new Intent(VideoActivity.this, GiphyActivity.class);
                    startActivityForResult(intent, RESULT_GIPHY_CALLBACK);
                    Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("sticker group", "Giphy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the picker. The play button comes back, and the overlay is hidden and emptied before
     * the picker is disposed.
     */
    private void delStickerSeletView() {
        restShareButton();

        playImage.setVisibility(View.VISIBLE);
        bottomlayout2.setVisibility(View.GONE);
        bottomlayout2.removeAllViews();
        if (stickerSelectView != null) {
            stickerSelectView.dispose();
        }
        stickerSelectView = null;
    }

    /**
     * Opens the editor for one sticker, showing the long-touch hint on first use. Done closes the
     * editor, seeks to the sticker's start and plays so the result is visible, then saves a draft.
     * Cancelling removes the sticker from the player. Re-edit closes the editor and opens the text
     * style panel, with a cast to AnimTextSticker.
     */
    private void addEditStickerView(final VideoSticker videoSticker) {
        showLongTouchWarn(LONG_TOUCH_STICKER_KEY, LONG_TOUCH_STICKER_CODE);
        shareButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        bottomlayout2.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEditStickerView();
                if (playView != null) {
                    playView.invalidate();
                    playView.seekPlayTime(videoSticker.getStartTime());
                    play();
                }
                saveMementosToDraft();
            }
        });

        editStickerView = new EditorStickerView(this);
        // isShowRedit must be set before this call. Every caller sets it just before opening the
        // editor.
        if (isShowRedit) {
            editStickerView.hideRedit();
        } else {
            editStickerView.showRedit();
        }
        // The editor gets the sticker, the project, the player's current part and the current
        // time, so its own timeline starts at the playhead.
        editStickerView.setData(videoSticker, videoProject, playView.getNowPart(), playNowTime);
        editStickerView.setListener(new EditorStickerView.EditTouchStickerListener() {
            @Override
            public void onPlaySeek(long time) {
                if (videoProject != null) {
                    // Same millisecond-to-frame conversion as the main seek view, based on video
                    // part 0's frame duration.
                    int frameNumber = (int) (time /
                            videoProject.getVideoPart(0).getSource().getFrameDurationMs());
                    playView.setPreviewFrameNumber(frameNumber);
                    VideoActivity.this.pause();
                }
            }

            @Override
            public void cancelAddSticker(VideoSticker s) {
                playView.delVideoSticker(s);
                delEditStickerView();
                playView.invalidate();
                saveMementosToDraft();
            }

            @Override
            public void reTextEdit(VideoSticker s) {
                delEditStickerView();
                addAnimTextStyleView((AnimTextSticker) s);
            }
        });

        bottomlayout2.addView(editStickerView);
    }

    /**
     * Closes the sticker editor and restores the play button, top bar and main toolbar. The
     * toolbar is rebuilt if it was never created.
     */
    private void delEditStickerView() {
        playImage.setVisibility(View.VISIBLE);
        restShareButton();
        bottomlayout2.removeAllViews();
        bottomlayout2.setVisibility(View.GONE);
        if (videoBottomView != null) {
            videoBottomView.setVisibility(View.VISIBLE);
        } else {
            addVideoBottomView();
        }
        if (editStickerView != null) {
            editStickerView.release();
        }
        if (playView != null) {
            playView.invalidate();
        }
        editStickerView = null;
    }

    /**
     * Creates a sticker from a resource at playNowTime and adds it to the player. Image, GIF and
     * WebP resources each get their own setup. It returns null when there is no project, when an
     * image bitmap is missing or recycled, or for any other resource type.
     */
    public VideoSticker addVideoSticker(VideoStickerRes res) {
        if (videoProject == null)
            return null;
        VideoSticker vSticker = null;

        long playTime = playNowTime;
        long videoMaxTime = videoProject.getDuration();

        if (res instanceof ImgStickerRes) {
            Bitmap bitmap = res.getLocalImageBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            TouchVideoSticker touchVideoSticker = new TouchVideoSticker(this);
            if (touchVideoSticker != null) {

                touchVideoSticker.setShowBorder(true);
                touchVideoSticker.setImageType(res.getImageType());
                touchVideoSticker.setSrcFilePath(res.getImageFileName());
                // Image stickers last 3000 ms, cut to the time left. With duration 5000 and
                // playNowTime 4000, the sticker shows for 1000 ms.
                long stickerDuration = 3000L;
                long remainTime = videoMaxTime - playTime;
                long showTime = remainTime >= stickerDuration ?
                        stickerDuration : remainTime;
                touchVideoSticker.setStartTime(playTime);
                touchVideoSticker.setEndTime(playTime + showTime);
                touchVideoSticker.setStickerBmp(bitmap);
                int canvasWidth = playView.getShowWidth();
                int canvasHeight = playView.getShowHeight();
                touchVideoSticker.setCanvasWidth(canvasWidth);
                touchVideoSticker.setCanvasHeight(canvasHeight);

                float width1 = res.getShowWidth();
                float height1 = Math.round(width1 / bitmap.getWidth() * bitmap.getHeight());
                // Scaling maps the bitmap's width to the resource's display width. A 200 px bitmap
                // with a show width of 300 gives scale 1.5.
                float scale = width1 / bitmap.getWidth();

                StickerShowState state = new StickerShowState();
                state.first = true;
                state.startTime = playTime;
                Matrix matrix = new Matrix();
                float destx = canvasWidth / 2f;
                float desty = canvasHeight / 2f;
                matrix.setScale(scale, scale);
                // Unlike the GIF, WebP and text branches, image stickers also carry a translation
                // to the canvas centre in their matrix, besides the touch point.
                matrix.postTranslate(destx, desty);
                touchVideoSticker.addTouchPoint(destx, desty, playNowTime);
                state.matrix = matrix;
                touchVideoSticker.setOriMatrix(new Matrix(matrix));
                touchVideoSticker.addStickerLocat(state);
                playView.addVideoSticker(touchVideoSticker);
                return touchVideoSticker;
            }
        } else if (res instanceof GifStickerRes) {
            GifStickerRes gifRes = (GifStickerRes) res;
            GifDrawable drawable = null;
            // CACHE resources load from a file path and others load from assets. If loading throws
            // IOException, the sticker is still built with a null drawable.
            try {
                if (gifRes.getImageType() == WBRes.LocationType.CACHE) {
                    drawable = new GifDrawable(gifRes.getGifPath());
                } else {
                    drawable = new GifDrawable(getResources().getAssets(), gifRes.getGifPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            TouchGifVideoSticker touchGifVideoSticker = new TouchGifVideoSticker(this, drawable);
            if (touchGifVideoSticker != null) {

                touchGifVideoSticker.setShowBorder(true);
                touchGifVideoSticker.setImageType(res.getImageType());
                touchGifVideoSticker.setSrcFilePath(res.getImageFileName());
                // Without a current video part the sticker is returned before its timing, size and
                // player registration are set, so it is never added to the player.
                if (playView.getNowPart() == null)
                    return touchGifVideoSticker;

                long frameDurationMs = touchGifVideoSticker.getGifDuration();
                long minTime = 3000L;
                // GIFs shorter than 3000 ms are scaled up to roughly 3000 ms, since d * (3000 / d)
                // ≈ 3000. For example, 1200 * 2.5 = 3000. Longer GIFs keep their own length.
                if (frameDurationMs < minTime) {
                    frameDurationMs = (long) (frameDurationMs * (minTime / (double) frameDurationMs));
                }

                long remainTime = videoMaxTime - playTime;
                long stickerDuration = remainTime < frameDurationMs ? remainTime : frameDurationMs;

                touchGifVideoSticker.setStartTime(playTime);
                touchGifVideoSticker.setEndTime(playTime + stickerDuration);
                // The sticker is given the video's frame duration to step its frames against.
                touchGifVideoSticker.setWaitVideoFrameTime(playView.getNowPart().getSource().getFrameDurationMs());
                int canvasWidth = playView.getShowWidth();
                int canvasHeight = playView.getShowHeight();
                touchGifVideoSticker.setCanvasWidth(canvasWidth);
                touchGifVideoSticker.setCanvasHeight(canvasHeight);

                int width1 = gifRes.getShowWidth();
                float scale;
                float ratio = 1;
                // Frame 0 is decoded only to measure width and height, then recycled. With no
                // frame the scale falls back to 1.
                Bitmap bitmap = drawable != null ? drawable.seekToFrameAndGet(0) : null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                    scale = width1 / (float) bitmap.getWidth();
                    bitmap.recycle();
                } else {
                    scale = 1f;
                }
                int height1 = Math.round(width1 / ratio);

                StickerShowState state = new StickerShowState();
                state.startTime = playTime;
                state.first = true;
                Matrix matrix = new Matrix();
                touchGifVideoSticker.addTouchPoint(canvasWidth / 2f, canvasHeight / 2f, playNowTime);
                matrix.setScale(scale, scale);
                state.matrix = matrix;
                touchGifVideoSticker.setOriMatrix(new Matrix(matrix));
                touchGifVideoSticker.addStickerLocat(state);
                playView.addVideoSticker(touchGifVideoSticker);
                return touchGifVideoSticker;
            }
        } else if (res instanceof WebpStickerRes) {
            WebpStickerRes webpRes = (WebpStickerRes) res;
            TouchWebpVideoSticker vs = new TouchWebpVideoSticker(this, webpRes.getWebpPath());
            if (vs != null) {
                vSticker = vs;

                vs.setShowBorder(true);
                if (playView.getNowPart() == null)
                    return vs;

                // Same rules as the GIF branch: the animation is stretched to at least about 3000
                // ms and then cut to what remains of the project.
                long frameDurationMs = vs.getGifDuration();
                long minTime = 3000L;
                if (frameDurationMs < minTime) {
                    frameDurationMs = (long) (frameDurationMs * (minTime / (double) frameDurationMs));
                }

                long remainTime = videoMaxTime - playTime;
                long stickerDuration = remainTime >= frameDurationMs ? frameDurationMs : remainTime;

                vs.setStartTime(playTime);
                vs.setEndTime(playTime + stickerDuration);
                vs.setWaitVideoFrameTime(playView.getNowPart().getSource().getFrameDurationMs());
                int canvasWidth = playView.getShowWidth();
                int canvasHeight = playView.getShowHeight();
                vs.setCanvasWidth(canvasWidth);
                vs.setCanvasHeight(canvasHeight);

                float width1 = webpRes.getShowWidth();
                float scale;

                // The WebP frame sequence's width sets the scale. With no holder the scale falls
                // back to 1.
                FrameSequenceHolder holder = vs.getFrameSequenceHolder();
                if (holder != null) {
                    scale = width1 / (float) holder.getWidth();
                } else {
                    scale = 1f;
                }

                StickerShowState state = new StickerShowState();
                state.startTime = playTime;
                state.first = true;
                Matrix matrix = new Matrix();
                vs.addTouchPoint(canvasWidth / 2f, canvasHeight / 2f, playNowTime);
                matrix.setScale(scale, scale);
                state.matrix = matrix;
                vs.setOriMatrix(new Matrix(matrix));
                vs.addStickerLocat(state);
                playView.addVideoSticker(vs);
                return vSticker;
            }
        }
        return null;
    }

    /**
     * Opens the music panel over a hidden toolbar. "None" removes all music and restores full
     * video volume. "My Music" opens LibraryActivity with the project duration, and the result
     * arrives under AUDIO. Any other entry is added through addMusic. One slider controls the mix,
     * applied only when the finger lifts.
     */
    private void addMusicBar() {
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
        musicView = new MusicView(this);
        bottomlayout2.addView(musicView);
        bottomlayout2.setVisibility(View.VISIBLE);

        musicView.setVideoProject(videoProject);
        musicView.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
            @Override
            public void onMusic(MusicRes res) {
                if (videoProject != null) {
                    if ("None".equals(res.getMusicName())) {
                        if (videoProject.getMusicPartCount() > 0) {
                            // Each music part's first audio source is released before the list is
                            // cleared.
                            for (AddMusicPart p : videoProject.getMusicParts()) {
                                p.getAudioParts().get(0).getSource().release();
                            }
                            videoProject.getMusicParts().clear();
                        }
                        videoProject.setVideoVolume(1.0f);
                        videoProject.setMusicVolume(0.0f);
                        musicView.setShowVolumeProgress();
                    } else if ("My Music".equals(res.getMusicName())) {
                        Intent intent = new Intent(VideoActivity.this, LibraryActivity.class);
                        intent.putExtra(VIDEO_TIME, videoProject.getDuration());
                        startActivityForResult(intent, AUDIO);
                    } else {
                        VideoActivity.this.addMusic(res);
                    }
                }
                Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("music", res.getMusicName()));
            }
        });

        musicView.addOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float v1 = 1;
                float v2 = 1;
                int position = seekBar.getProgress();
                if (videoProject != null) {
                    int musicParts = videoProject.getMusicPartCount();
                    if (musicParts > 0) {
                        // With music present the slider is a crossfade. From 0 to 49, video volume
                        // is p / 50 while music stays 1. At 50 both are 1. From 51 to 100, music
                        // volume is (50 - (p - 50)) / 50. So 25 gives video 0.5, 75 gives music
                        // 0.5 and 100 mutes the music.
                        if (position <= 49) {
                            v1 = (float) position / 50.0f;
                        } else if (position >= 51) {
                            position = position - 50;
                            v2 = (50.0f - position) / 50.0f;
                        }
                    } else {
                        // Without music the slider is a plain video volume, p / 100, and music
                        // volume stays at its initial 1.
                        v1 = (float) position / 100.0f;
                    }
                    videoProject.setVideoVolume(v1);
                    videoProject.setMusicVolume(v2);
                }
            }
        });
        pause();
    }

    /**
     * Replaces any music with res, spanning the whole project. The player is rewound at once and
     * paused after 120 ms. At 320 ms the old music sources are released and the new part is added,
     * then playback restarts from the top. Only the first music track switches volumes to video 0
     * and music 1, so a replacement keeps the current mix.
     */
    private void addMusic(final MusicRes res) {
        playView.setPlayProgress(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pause();
            }
        }, 120);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VideoActivity.videoProject == null)
                    return;

                if (videoProject.getMusicPartCount() > 0) {
                    for (AddMusicPart p : videoProject.getMusicParts()) {
                        // Music parts with no audio part are skipped, so get(0) is only called on
                        // a non-empty list.
                        if (p.getAudioParts() == null || p.getAudioParts().size() <= 0) {
                            continue;
                        }
                        p.getAudioParts().get(0).getSource().release();
                    }
                    videoProject.getMusicParts().clear();
                } else {
                    videoProject.setVideoVolume(0);
                    videoProject.setMusicVolume(1.0f);
                    if (musicView != null) {
                        musicView.setShowVolumeProgress();
                    }

                }
                MediaAudioSource source = new MediaAudioSource();
                source.open(res.getMusicNativePath());
                // The audio part starts at the resource's chosen start time. The wrapping music
                // part covers 0 to the project duration.
                AudioPart audioPart = new AudioPart(source, res.getStartTime(), res.getMusicTotalTime());
                AddMusicPart part = new AddMusicPart(audioPart, 0, videoProject.getDuration());
                part.setMusicRes(res);
                videoProject.addMusicPart(part);
                playView.playBack();
                play();
            }
        }, 320);
    }

    /**
     * Saves the project's current state as a draft through ProjectDraftHolder. Every tool's close
     * path calls it.
     */
    private void saveMementosToDraft() {
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
    }

    /**
     * Closes the music panel, restores the toolbar and top bar, and saves a draft. Volume changes
     * are already in the project, so nothing else is committed here.
     */
    private void delMusicBar() {
        if (musicView != null) {
            bottomlayout2.setVisibility(View.GONE);
            bottomlayout2.removeView(musicView);
            musicView = null;
        }
        restShareButton();
        videoBottomView.setVisibility(View.VISIBLE);
        saveMementosToDraft();
    }

    /**
     * Keeps the preview square at screen width on every resume. The first resume attaches the
     * project. Later ones rebuild the GPU state released in onPause. The wake lock is acquired
     * here and released in onPause, once each.
     */
    @Override
    protected void onResume() {
        super.onResume();

        playView.getLayoutParams().width = DensityUtil.getScreenWidth(this);
        playView.getLayoutParams().height = DensityUtil.getScreenWidth(this);
        playView.setLayoutParams(playView.getLayoutParams());

        if (isCreate) {
            isCreate = false;
            playView.setVisibility(View.VISIBLE);
            // getInstance is called only so the sticker menu manager is set up with the
            // application context before stickers are picked.
            StickerMenuManager.getInstance(RightVideoApplication.context);
            initPlayer();
        } else {
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }

    /**
     * RESULT_GIPHY_CALLBACK is the request code for the Giphy screen. In onActivityResult, both it
     * and RESULT_CALLBACK are compared against resultCode.
     */
    private static final int RESULT_GIPHY_CALLBACK = 8194;
    private static final int RESULT_CALLBACK = 4097;

    /**
     * Routes returning results. A successful gallery pick goes to CutoutActivity. A
     * RESULT_CALLBACK result code places the first sticker in StickerSwap.resList. A
     * RESULT_GIPHY_CALLBACK result code places a Giphy sticker. A separate switch on the request
     * code handles the music pick whenever data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == STICKER_CUTOUT_PICK_IMAGE) {
                if (data != null) {
                    Uri u = data.getData();
                    if (u != null) {
                        // The picked image is passed as a URI string under "uri". The cutout
                        // screen's answer comes back under RESULT_CALLBACK.
                        Intent intent = new Intent(this, CutoutActivity.class);
                        intent.putExtra("uri", u.toString());
                        startActivityForResult(intent, RESULT_CALLBACK);

                    } else {
                        Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }

                }
            }
        } else if (resultCode == RESULT_CALLBACK) {
            // Only applies while the picker is open. The picker reloads its custom stickers, the
            // first entry becomes a sticker, the picker closes and the editor opens if a sticker
            // was made.
            if (stickerSelectView != null) {
                stickerSelectView.addDataDiySticker();
                if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
                    VideoSticker sticker = addVideoSticker(StickerSwap.resList.get(0));
                    delStickerSeletView();
                    if (sticker != null) {
                        isShowRedit = true;
                        addEditStickerView(sticker);
                    }
                }
            }
        } else if (resultCode == RESULT_GIPHY_CALLBACK) {
            addGiphySticker();
        }

        switch (requestCode) {
            case AUDIO:
                if (null != data) {
                    // The chosen track comes from the static LibraryActivity.musicRes, not from
                    // data. data only signals that a result exists.
                    addMusic(LibraryActivity.musicRes);
                }
                break;
        }
    }

    /**
     * Places the first Giphy result as a sticker, but only while the picker is open and ShowGif is
     * set. GifSwap.resList is cleared afterwards, so the same result is not placed twice. The top
     * bar is switched to picker mode even when nothing is placed.
     */
    private void addGiphySticker() {
        shareButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
        if (stickerSelectView != null) {
            stickerSelectView.addDataGiphySticker();
            if (GifSwap.resList != null && ShowGif) {
                if (GifSwap.resList.size() > 0) {
                    VideoSticker sticker = addVideoSticker(GifSwap.resList.get(0));
                    delStickerSeletView();
                    if (sticker != null) {
                        isShowRedit = true;
                        addEditStickerView(sticker);
                    }
                }
                GifSwap.resList = null;
            }
        }
    }

    /**
     * Shows a full-screen hint (-1 is MATCH_PARENT for both sides) the first time. It stores code
     * under key in the "Tag" preferences right away, so the hint never reappears once the stored
     * value matches. A tap dismisses it.
     */
    private void showLongTouchWarn(String key, int code) {
        int s = PreferencesUtil.getInt(this, "Tag", key);
        if (s != code) {
            PreferencesUtil.putInt(this, "Tag", key, code);
            longTouchWarnView = new StickerLongTouchWarnView(this);
            rootLayout.addView(longTouchWarnView, -1, -1);
            longTouchWarnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delLongTouchWarn();
                }
            });
        }
    }

    private void delLongTouchWarn() {
        if (longTouchWarnView != null) {
            rootLayout.removeView(longTouchWarnView);
            longTouchWarnView.release();
            longTouchWarnView = null;
        }
    }

    /**
     * Builds the project from the trim screen's first video part, limited to the trim range. It
     * finishes the activity if the trim project is missing or empty. An existing project gets the
     * new part appended rather than replaced.
     */
    private void loadVideo() {
        if (TrimVideoActivity.videoProject == null) {
            finish();
            return;
        }
        if (TrimVideoActivity.videoProject.getVideoPartCount() < 1) {
            finish();
            return;
        }
        VideoPart part = TrimVideoActivity.videoProject.getVideoPart(0);
        if (videoProject == null) {
            videoProject = new ProjectData();
        }
        MediaSource source = part.getSource();
        double frameDurationMs = source.getFrameDurationMs();

        // Example at 40 ms per frame: a start of 1000 ms gives frame 25, and an end of 5020 ms
        // gives round(125.5) = 126.
        int startFrame = (int) Math.round(videoCutStartTime / frameDurationMs);
        int endFrame = (int) Math.round(videoCutEndTime / frameDurationMs);

        // The end frame is capped at total frames minus 2. A 200-frame source with endFrame 250
        // ends at frame 198.
        VideoPart videoPart = new VideoPart(source, startFrame, endFrame > source.getTotalFrames() - 2 ?
                source.getTotalFrames() - 2 : endFrame);
        // Flip, mirror and rotation are copied from the trim screen's part so the new part keeps
        // the same orientation.
        videoPart.setFlip(part.isFlip());
        videoPart.setMirror(part.isMirror());
        videoPart.setRotate(part.getRotate());
        videoProject.addVideoPart(videoPart);


    }

    /**
     * Sets isPlay, starts the player and turns the button into a pause control.
     */
    public void play() {
        isPlay = true;
        if (playView != null) {
            playView.play();
        }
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

    /**
     * Unlike play, this touches playImage without a null check, so it relies on initWidget having
     * run.
     */
    public void pause() {
        isPlay = false;
        if (playView != null) {
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * Pauses and frees GPU resources while the activity is hidden. onResume rebuilds them through
     * refactorGPUResource.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }

    /**
     * Tears the project down once. The player and seek view are stopped and released on the UI
     * thread, then a worker waits 1 s and releases each decoder. The static project and music
     * selection are cleared only while isRelease is true. The activity finishes and
     * TrimVideoActivity opens with the same project type 100 ms later on the main handler.
     */
    private void destroyVideoProject() {
        if (isDestruction) {
            return;
        }
        isDestruction = true;
        showProcessDialog();
        playView.stop();
        playView.release();
        videoSeekView.release();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (videoProject != null) {
                    // Several parts can share one source, so sources are collected without repeats
                    // and each decoder is released once.
                    List<MediaSource> sources = new ArrayList<>();
                    for (VideoPart part : videoProject.getVideoParts()) {
                        int index = sources.indexOf(part.getSource());
                        if (index < 0) {
                            sources.add(part.getSource());
                        }
                    }
                    for (MediaSource s : sources) {
                        if (s instanceof VideoDecoder) {
                            VideoDecoder decoder = (VideoDecoder) s;
                            // Each decoder seeks back to frame 0 before it is released.
                            decoder.seekToFrame(0, false);
                            decoder.releaseDecoder();
                        }
                    }
                }
                isDestruction = false;
                if (isRelease) {
                    videoProject = null;
                    MusicListAdapter.selectPos = 0;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoActivity.super.finish();
                        dismissProcessDialog();
                        Intent intent = new Intent(VideoActivity.this, TrimVideoActivity.class);
                        intent.putExtra(PROJECT_TYPE_KEY, projectType);
                        startActivity(intent);
                    }
                }, 100);
            }
        }).start();
    }

    /**
     * Back closes the open panel in a fixed order: filter, frame, touch, music, picker, text
     * style, then sticker editor. Leaving the text style view returns to the editor for the same
     * sticker. With nothing open, back cancels the edit through dialogCancel. Back always returns
     * false after being handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
                AnimTextSticker sticker = null;
                sticker = animTextStyleView.getAnimTextSticker();
                delAnimTextStyleView();
                if (sticker != null) {
                    addEditStickerView(sticker);
                }
            } else if (editStickerView != null) {
                delEditStickerView();
            } else {
                this.dialogCancel();
            }
            return false;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    public VideoPlayView getPlayView() {
        return playView;
    }

    /**
     * Pauses first, then starts the teardown that returns to the trim screen.
     */
    protected void dialogCancel() {
        pause();
        destroyVideoProject();
    }

    /**
     * Sends a prefilled feedback mail intent with recipient, an empty CC list and a subject. Any
     * throwable, such as having no app to handle the intent, is printed and ignored.
     */
    private void toMailFeedback(Activity activity) {
        try {
            Intent selectorIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] email = {"feedback@mail.example"};
            String[] cc = new String[]{};

            selectorIntent.putExtra(Intent.EXTRA_EMAIL, email);
            selectorIntent.putExtra(Intent.EXTRA_CC, cc);
            selectorIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback  from ViDeOEditor ");

            selectorIntent.setType("message/rfc882");
            Intent.createChooser(selectorIntent, "Choose Email Client");
            activity.startActivity(selectorIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Pauses and shows the quality dialog. Any click in the dialog marks the selection, shows the
     * bitrate for the 640p, 720p or 1080p buttons, and hands the project to ShareActivity. It then
     * closes this activity without running destroyVideoProject.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoActivity.this.pause();
            if (videoProject == null) {
                return;
            }
            final VideoQualityDialog qualityDialog = new VideoQualityDialog(VideoActivity.this, videoProject, R.style.dialog);
            qualityDialog.show();
            qualityDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qualityDialog.setSelectQuality(v);
                    if (v.getId() == R.id.btn_640p) {
                        qualityDialog.showMbps(ResolutionLevel.DPI_640);
                    } else if (v.getId() == R.id.btn_720p) {
                        qualityDialog.showMbps(ResolutionLevel.DPI_720);
                    } else if (v.getId() == R.id.btn_1080p) {
                        qualityDialog.showMbps(ResolutionLevel.DPI_1080);
                    }
                    if (VideoActivity.videoProject != null) {
                        // Clearing isRelease keeps destroyVideoProject from nulling the project
                        // that ShareActivity now shares.
                        isRelease = false;
                        ShareActivity.videoProject = VideoActivity.videoProject;
                        // Frame rate by device class: 10 by default, 6 on medium phones, and 2 on
                        // low phones, which overrides the medium value.
                        int frameRate = RightVideoApplication.isMediumPhone ? 6 : 10;
                        frameRate = RightVideoApplication.isLowPhone ? 2 : frameRate;
                        videoProject.setFrameRate(frameRate);
                        Intent intent = new Intent(VideoActivity.this, ShareActivity.class);
                        intent.putExtra("share_key", 2);
                        intent.putExtra(VideoActivity.PROJECT_TYPE_KEY, projectType);
                        startActivity(intent);
                        if (qualityDialog != null) {
                            qualityDialog.dismiss();
                        }
                        VideoActivity.this.finish();
                    }
                }
            });
        }
    };

    /**
     * Previews a text sticker's start animation off the UI thread. Every 30 ms it posts
     * playAnimText for the next offset to the main handler, so drawing stays on the UI thread.
     * Clearing isRun stops it at the next step.
     */
    public class AnimTextThread extends Thread {

        /**
         * Written by the UI thread through runAnimTextThread and onBack, and read by the loop as
         * its stop condition.
         */
        public boolean isRun;
        private AnimTextSticker sticker;

        public AnimTextThread(String name, AnimTextSticker sticker) {
            super(name);
            this.sticker = sticker;
            isRun = true;
        }

        @Override
        public void run() {
            long startTime = sticker.getStartTime();
            // The preview length is the start animation's duration, cut to 10 ms under the
            // sticker's length. Example: a sticker from 2000 to 3000 with a 1500 ms animation
            // previews 990 ms.
            long time = sticker.getAnimText().getStartAnimDuration();
            if (sticker.getEndTime() - startTime < time) {
                time = sticker.getEndTime() - startTime - 10;
            }
            if (playView != null) {
                playView.setPreviewAnimText(sticker);
            }
            long playTime = 0;
            // Offsets go 0, 30, 60 and so on while they stay within time. For 990 ms that is 34
            // posts, the last at offset 990.
            while (playTime <= time && isRun) {
                if (handler != null) {
                    final long finalPreTime = playTime;
                    handler.post(() -> {
                        if (playView != null) {
                            playView.playAnimText(startTime + finalPreTime);
                        }
                    });
                }
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                playTime += 30;
            }
            // The default character animation and the final frame are posted even when the preview
            // was stopped early, so the text is left in its end state.
            sticker.showDefaultCharAnim();
            final long finalTime = time;
            handler.post(() -> {
                if (playView != null) {
                    playView.playAnimText(startTime + finalTime);
                }
            });
            // Only a preview that ran to completion clears itself 150 ms later. A stopped one
            // leaves the preview text to whoever stopped it.
            if (!isRun) {
                return;
            }
            if (handler != null) {
                handler.postDelayed(() -> {
                    if (playView != null) {
                        playView.setPreviewAnimText(null);
                    }
                }, 150);
            }
        }
    }
}
