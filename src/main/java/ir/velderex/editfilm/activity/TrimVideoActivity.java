/*
 * Lets the user choose a time window of the first clip in a video project, preview it, and adjust
 * canvas ratio, background, rotation and mirroring before handing the project to VideoActivity. On
 * first resume, the project is built on a worker thread, either from the gallery selection or from
 * the held draft, and then initPlayer, iniView and iniPreviewAdapter run in that order on the main
 * thread. The static videoProject is shared with VideoActivity and locked by both worker threads.
 * Scrolling the thumbnail strip and moving the trim handles both go through changePreviewFrame,
 * which recomputes videoTrimStart and videoTrimEnd. Edits are pushed to the held draft as
 * mementos.
 */
package ir.velderex.editfilm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.view.VideoPlayView;
import ir.velderex.editfilm.widgets.CropPicBgBottomView;
import ir.velderex.editfilm.widgets.CropPicScaleBottomView;
import ir.velderex.editfilm.widgets.CropVideoDirectionBottomView;
import ir.velderex.editfilm.widgets.ExitDialog;
import ir.velderex.editfilm.widgets.PicSeekView;
import ir.velderex.editfilm.widgets.PlaySeekListener;
import ir.velderex.editfilm.widgets.TickView;
import ir.velderex.editfilm.widgets.TrimVideoControlView;
import ir.velderex.editfilm.widgets.adapters.PreviewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.AddMusicPart;
import mobi.alriro.ffplayerlib.core.AudioPart;
import mobi.alriro.ffplayerlib.core.FFmepgCmdLine;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.PlayListener;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.appinfo.PackageNames;
import mobi.alriro.lib.rate.RateManager;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class TrimVideoActivity extends FragmentActivityTemplate {
    private RecyclerView recyclerView;
    private TickView tickView;
    private PreviewAdapter previewAdapter;
    /**
     * Horizontal scroll offset in pixels of the thumbnail strip, added up from onScrolled while
     * the user scrolls and seeded by iniTickView from the saved trim start.
     */
    private int nowMove;
    /**
     * Absolute trim window in milliseconds within the source; the done button and the play
     * listener read these values.
     */
    private long videoTrimStart, videoTrimEnd;
    /**
     * trimStart and trimEnd are the handle positions in milliseconds relative to the strip's
     * scroll offset; trimTime holds whichever handle moved last, so the preview shows that edge.
     */
    private long trimStart, trimEnd, trimTime;
    private VideoPlayView playView;
    private ImageView playImage;
    private PicSeekView seekView;
    private SimpleDateFormat formatter;
    public String trimedPath;
    private boolean isPlay;
    /**
     * Last RecyclerView scroll state; it starts at 0, which equals SCROLL_STATE_IDLE, so
     * programmatic scrolls made before the user touches the strip do not change nowMove.
     */
    private int state;
    private List<VideoInfo> selectPaths;
    TextView timeText;
    private TrimVideoControlView trimVideoControlView;

    private View toolLayout;
    private View okButton;
    private int projectType = 5;
    private FrameLayout secondaryMenu;
    private CropPicScaleBottomView scaleBottomView;
    private CropPicBgBottomView bgBottomView;
    private CropVideoDirectionBottomView directionBottomView;

    private int nowFrameNumber;
    /**
     * True until the first onResume, which sizes the views and loads the project; later resumes
     * only restore GPU resources.
     */
    private boolean isCreate = true;

    private Handler handler = new Handler();

    /**
     * Static, so it outlives this activity instance; onResume takes a non-null value as an
     * already-built project and skips loading.
     */
    public static ProjectData videoProject;
    private VideoPart videoPart;
    private PowerManager.WakeLock wakeLock;

    public static String START_TIME_KEY = "start_time_key";
    public static String END_TIME_KEY = "end_time_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);

        // The gallery screen's static selection; runLoad only reads it for project type 5.
        selectPaths = GalleryVideoActivity.OutVideoInfoList;

        Intent intent = getIntent();
        if (intent != null) {
            projectType = intent.getIntExtra("project_type_key", 5);
        }
        timeText = (TextView) findViewById(R.id.time_txt);
        timeText.setTypeface(RightVideoApplication.TextFont);
        TextView snextText = ((TextView) findViewById(R.id.txt_next));
        snextText.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) {
            snextText.getPaint().setFakeBoldText(true);
            snextText.setTextSize(20);
        }
        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tickView = (TickView) findViewById(R.id.tick_view);
        playImage = (ImageView) findViewById(R.id.btn_play);
        toolLayout = findViewById(R.id.tool_layout);
        okButton = findViewById(R.id.btn_secondary_menu_ok);
        secondaryMenu = (FrameLayout) findViewById(R.id.secondary_menu);

        findViewById(R.id.btn_trim_direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDirectionBottomView();
            }
        });
        findViewById(R.id.btn_trim_scale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addScaleBottomView();
            }
        });
        findViewById(R.id.btn_trim_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBgBottomView();
            }
        });
        // Closing a secondary menu drops the bottom view, releases the background picker's
        // resources, and stores the current state as a draft memento.
        findViewById(R.id.btn_secondary_menu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondaryMenu.removeAllViews();
                toolLayout.setVisibility(View.GONE);
                if (scaleBottomView != null) {
                    scaleBottomView = null;
                }
                if (bgBottomView != null) {
                    bgBottomView.release();
                    bgBottomView = null;
                }
                saveMementosToDraft();
            }
        });
        // An empty listener still makes the tool layout clickable, so taps on it are consumed and
        // do not reach the views underneath.
        toolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        setTextface(R.id.text_crop_dire);
        setTextface(R.id.text_crop_bg);
        setTextface(R.id.text_crop_scale);
        trimVideoControlView = (TrimVideoControlView) findViewById(R.id.trim_video_control_view);
        seekView = (PicSeekView) findViewById(R.id.pic_seek_view);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
        findViewById(R.id.btn_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The project is handed over before the check, so VideoActivity gets the same
                // object even when it has no parts.
                VideoActivity.videoProject = videoProject;
                playView.stop();
                if (videoProject != null && videoProject.getVideoPartCount() > 0) {
                    VideoPart videoPart = videoProject.getVideoPart(0);
                    if (videoPart != null) {
                        // Converts the millisecond window into frame indices. For example, with a
                        // frame wait of 40 ms, a window of 2000–10000 ms becomes frames 50–250.
                        double pt = videoPart.getFrameWaitTime();
                        int start = (int) Math.round(videoTrimStart / pt);
                        int end = (int) Math.round(videoTrimEnd / pt);
                        videoPart.setFrameRange(start, end);

                        Intent intent = new Intent(TrimVideoActivity.this, VideoActivity.class);
                        intent.putExtra("project_type_key", projectType);
                        startActivity(intent);
                        saveMementosToDraft();
                    }

                    // This runs only when the project has at least one part; otherwise the button
                    // leaves the activity open.
                    finish();
                }
            }
        });
        findViewById(R.id.btn_cut_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancel();
            }
        });
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held from onResume to onPause so the screen stays on while the preview plays.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolls that the user drives or that are settling move the trim window. The
                // tick ruler shifts by every scroll, so it stays aligned with the thumbnails even
                // during programmatic scrollBy calls.
                if (state != RecyclerView.SCROLL_STATE_IDLE && videoProject != null) {
                    nowMove += dx;
                    changePreviewFrame();
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
                params.leftMargin -= dx;
                tickView.setLayoutParams(params);

            }
        });
        seekView.setSeekListener(new PlaySeekListener() {
            @Override
            public void onPlaySeek(long currentPosition) {
                // Seek positions are relative to the trim start, so the start is added back in
                // frames. For example, with a 40 ms frame, a position of 1000 ms plus a start of
                // 2000 ms gives 25 + 50 = frame 75.
                int frameNumber = (int) ((int) (currentPosition / videoPart.getSource().getFrameDurationMs())
                        + videoTrimStart / videoPart.getSource().getFrameDurationMs());
                playView.setPreviewFrameNumber(frameNumber);
                pause();
            }

            @Override
            public void onDelButtonState(int state) {
            }
        });
        // Formatting in GMT turns a millisecond count into elapsed clock time without a local
        // offset, so 75000 ms becomes 00:01:15. Seconds are the finest unit it shows.
        formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public void selectView(View view) {
        view.setSelected(true);
    }

    /**
     * Maps the strip offset to a frame in the first part and offsets both handle times by it. For
     * example, with a show width of 1000 px, nowMove of 250, 400 frames and 40 ms frames, b =
     * 0.25, frame = 100 and 4000 ms; handles at 1000/11000 ms give a window of 5000–15000 ms.
     */
    private void changePreviewFrame() {
        // Scroll events can arrive before the adapter exists, which is built 300 ms after
        // initPlayer.
        if (previewAdapter == null) return;
        float b = (float) nowMove / previewAdapter.getShowPartWidth();
        float frame = videoPart.getFrameCount() * b;
        // Clamps so that scrolling to the very end still names an existing frame.
        if (frame >= videoPart.getFrameCount()) frame = videoPart.getFrameCount() - 1;
        long frameTimeMs = Math.round(frame * (videoPart.getSource().getFrameDurationMs()));
        videoTrimStart = frameTimeMs + trimStart;
        videoTrimEnd = frameTimeMs + trimEnd;
        // Moves the preview to the last-moved handle. Continuing the example with trimTime at 1000
        // ms adds 25, giving frame 125.
        frame = frame + (float) (trimTime / videoPart.getSource().getFrameDurationMs());
        nowFrameNumber = (int) frame;
        // Adds the frame counts of the parts ahead of this one, turning the part-local frame into
        // the project-wide number that the player expects.
        for (VideoPart videoPart : videoProject.getVideoParts()) {
            if (videoPart == this.videoPart) {
                break;
            }
            frame += videoPart.getFrameCount();
        }
        playView.setPreviewFrameNumber((int) frame);
        // The playhead and seek bar restart at zero because the window has moved, and playback
        // pauses on the preview frame.
        trimVideoControlView.setPlayTime(Math.round(0f));
        seekView.setTotalTime(videoTrimEnd - videoTrimStart);
        seekView.setProgress(0);
        pause();
    }

    /**
     * Switches the button to a pause action; pause() switches it back, so a single view toggles
     * between the two states.
     */
    public void play() {
        isPlay = true;
        if (playView != null)
            playView.play();
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pause();
                }
            });
        }
    }

    public void pause() {
        isPlay = false;
        if (playView != null) {
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
        // GPU resources are given up while the activity is hidden; onResume rebuilds them through
        // refactorGPUResource once the activity has been created.
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate) {
            // The player is made square at screen width. If the height left after the player and
            // 90 dp is below 118 dp, the bottom bar shrinks to 80 dp.
            playView.getLayoutParams().width = DensityUtil.getScreenWidth(this);
            playView.getLayoutParams().height = DensityUtil.getScreenWidth(this);
            playView.setLayoutParams(playView.getLayoutParams());
            if (DensityUtil.getScreenHeight(this) - DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 90) < DensityUtil.dip2px(this, 118)) {
                View bar = findViewById(R.id.bottom_bar);
                bar.getLayoutParams().height = DensityUtil.dip2px(this, 80);
                bar.setLayoutParams(bar.getLayoutParams());
            }
            isCreate = false;
            playView.setVisibility(View.VISIBLE);
            if (videoProject == null) {
                showProcessDialog();
                // With a new project, a rating prompt may appear with threshold 2, and its
                // callback opens an email feedback intent.
                RateManager.setThreshold(2);
                RateManager.tryShowRate(this, () -> {
                    toMailFeedback(this);
                });
                runLoad();
            } else {
                showProcessDialog();
                // When the project already exists, it is still set up through a posted call, so
                // the progress dialog is drawn before initPlayer runs.
                handler.post(()->{
                    initPlayer();
                });
            }
        } else {
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playView.release();
        // The adapter is detached before it is released, so the RecyclerView no longer binds views
        // from it.
        recyclerView.setAdapter(null);
        if (previewAdapter != null)
            previewAdapter.release();
        trimVideoControlView.release();
    }

    private boolean isDestruction = false;

    /**
     * Tears down the project on a worker thread and then finishes with result code 0
     * (RESULT_CANCELED). The flag stops repeated back presses from starting a second teardown.
     */
    private void destroyVideoProject() {
        if (isDestruction) return;
        isDestruction = true;

        showProcessDialog();
        playView.stop();

        // Resets the static selections of the bottom pickers so the next project starts with
        // defaults.
        CropPicBgBottomView.resetPos();
        CropPicScaleBottomView.selectedPos = 1;

        new Thread(() -> {
            try {
                // Waits one second after stopping the player before any source is closed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (videoProject != null) {
                synchronized (videoProject) {
                    // Several parts can share one MediaSource, so each source is collected once
                    // and closed once.
                    List<MediaSource> sources = new ArrayList<>();

                    for (VideoPart part : videoProject.getVideoParts()) {
                        if (sources.indexOf(part.getSource()) < 0) {
                            sources.add(part.getSource());
                        }
                    }

                    for (MediaSource source : sources) {
                        source.close();
                    }
                    videoProject.getVideoParts().clear();

                    if (videoProject.getMusicPartCount() > 0) {
                        for (AddMusicPart p : videoProject.getMusicParts()) {
                            if (p.getAudioParts() != null && p.getAudioParts().size() > 0)
                                ((AudioPart) p.getAudioParts().get(0)).getSource().release();
                        }
                        videoProject.getMusicParts().clear();
                    }
                    if (videoProject.getStickers() != null) {
                        if (videoProject.getStickers().size() > 0) {
                            for (VideoSticker item : videoProject.getStickers()) {
                                item.release();
                            }
                        }
                        videoProject.getMusicParts().clear();
                    }
                    if (videoProject.getTouchAnimParts() != null) {
                        if (videoProject.getTouchAnimParts().size() > 0) {
                            for (AbsTouchAnimPart item : videoProject.getTouchAnimParts()) {
                                item.release();
                            }
                        }
                        videoProject.getTouchAnimParts().clear();
                    }
                    if (videoProject.getFrameParts() != null) {
                        if (videoProject.getFrameParts().size() > 0) {
                            for (TimeRange item : videoProject.getFrameParts()) {
                                if (item instanceof FramePart) {
                                    ((FramePart) item).release();
                                }
                            }
                        }
                        videoProject.getFrameParts().clear();
                    }
                }
            }
            // The static project is cleared off the main thread. A later onResume in another
            // instance will therefore load afresh.
            isDestruction = false;
            TrimVideoActivity.videoProject = null;
            handler.post(() -> {
                dismissProcessDialog();
                setResult(0);
                finish();
            });
        }).start();
    }

    /**
     * Builds the project on a worker thread while holding its lock, then posts initPlayer to the
     * main thread. If nothing loads, the activity clears the project and finishes.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                videoProject = new ProjectData();
                synchronized (videoProject) {
                    // Type 5 opens every selected video as a new part and starts a new draft; type
                    // 4 restores the current memento of the held draft.
                    if (projectType == 5) {
                        if (selectPaths == null) return;
                        CropPicScaleBottomView.selectedPos = 0;
                        for (VideoInfo info : selectPaths) {
                            loadVideo(info);
                        }
                        // An unset canvas ratio (zero or less) defaults to the first clip's aspect
                        // ratio.
                        if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0) {
                            videoProject.setVideoScale(videoProject.getVideoPart(0).getSource().getAspectRatio());
                        }
                        BackgroundRes res;
                        // Low-end phones get a plain black background instead of the blur
                        // background.
                        if (RightVideoApplication.isLowPhone) {
                            ColorBackgroundRes bg = new ColorBackgroundRes();
                            bg.setColor(Color.BLACK);
                            res = bg;
                        } else {
                            res = new BlurBackgroundRes();
                        }
                        videoProject.setBackground(res);
                        ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
                        // The initial state is pushed as the draft's first memento, so later saves
                        // have a base to add to.
                        ProjectDraftHolder.GetProjectDraft().pushMemento(videoProject.buildMemento());
                    } else if (projectType == 4) {
                        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                        if (draft != null && draft.getDraftCount() > 0) {
                            if (videoProject == null) videoProject = new ProjectData();
                            ProjectMemento memento = draft.getNowMemento();
                            videoProject.restoreFromMemento(memento);
                        }
                    }

                    videoProject.updateTimeFormat();

                    if (videoProject == null) {
                        return;
                    }
                    if (videoProject.getVideoPartCount() == 0) {
                        handler.post(() -> {
                            videoProject = null;
                            dismissProcessDialog();
                            finish();
                        });
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initPlayer();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Opens one gallery entry and appends it as a part. Selected entries get a VideoDecoder;
     * others get a plain MediaSource.
     */
    private VideoPart loadVideo(VideoInfo info) {
        if (videoProject == null) videoProject = new ProjectData();
        MediaSource source;
        if (info.isSelected()) {
            source = new VideoDecoder();
        } else {
            source = new MediaSource();
        }
        // The secondary flag is enabled only on screens at least 1080 px wide.
        source.setHasSecondary(DensityUtil.getScreenWidth(this) >= 1080);
        source.open(info.getPath());

        // The part spans frame 0 to totalFrames − 2; for example, a 300-frame source gives frames
        // 0–298.
        VideoPart videoPart = new VideoPart(source, 0, source.getTotalFrames() - 2);
        if (videoProject != null) videoProject.addVideoPart(videoPart);
        return videoPart;
    }

    /**
     * Attaches the project to the player and wires the play listener. It then sizes the trim views
     * and schedules the thumbnail strip 300 ms later.
     */
    private void initPlayer() {
        if (videoProject == null) {
            return;
        }

        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            // Playback is set to begin in a paused state.
            playView.setPlayedStartPause(true);
            if (videoProject.getVideoPartCount() == 0) {
                return;
            }
            playView.setVideoProject(videoProject);

            playView.setVideoPlayListener(new PlayListener() {
                @Override
                public void playTime(long played, String chapter) {
                    if (playView != null) {
                        if (!playView.isPreview()) {
                            if (seekView != null) {
                                // In playback (not preview), the seek bar shows time since the
                                // trim start. For example, played at 7000 ms with a start of 5000
                                // ms gives a progress of 2000.
                                long trimmed = played - videoTrimStart;
                                seekView.setProgress(trimmed);
                            }
                        }
                        trimVideoControlView.setPlayTime(played);
                        // Playback loops inside the window: reaching videoTrimEnd, or the player
                        // stopping, seeks back to videoTrimStart.
                        if (played >= videoTrimEnd) {
                            playView.seekPlayTime(videoTrimStart);
                        }
                    }
                }

                @Override
                public void stop() {
                    if (playView != null) {
                        playView.seekPlayTime(videoTrimStart);
                    }
                }
            });
        }
        // iniView, called next, replaces this total with the trim window length.
        seekView.setTotalTime(Math.round(videoProject.getDuration()));

        iniView();
        dismissProcessDialog();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iniPreviewAdapter();
            }
        }, 300);
    }

    /**
     * The count must be set before the adapter is attached. The posted iniTickView runs
     * afterwards, so it can read the adapter's widths.
     */
    public void setThumbCount(int count) {
        previewAdapter.setThumbCount(count);
        recyclerView.setAdapter(previewAdapter);
        handler.post(() -> {
                    iniTickView();
                }
        );
    }

    private void iniTickView() {

        // Turns the saved trim start into a strip offset as a fraction of the source length. For
        // example, 6000 ms of a 60000 ms source on a 2100 px strip gives nowMove = 210.
        double o = (double) videoTrimStart / (videoPart.getSource().getTotalFrames() * videoPart.getFrameWaitTime());
        nowMove = (int) (previewAdapter.getShowPartWidth() * o);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
        // The ruler spans the full strip plus its text overflow, with one tick per thumbnail; the
        // left margin resets to zero before the scroll shifts it.
        params.width = previewAdapter.getShowPartWidth() + tickView.getTextOutWidth();
        params.leftMargin = 0;
        tickView.setLayoutParams(params);
        tickView.setTickWidth(previewAdapter.getThumbWidth());
        tickView.setViewWidth(previewAdapter.getShowPartWidth());

        // After a further 300 ms, the preview shows the trim start frame and the strip scrolls to
        // it; this scroll moves the ruler margin by the same amount.
        handler.postDelayed(() -> {
            playView.setPreviewFrameNumber((int) (videoTrimStart / videoPart.getFrameWaitTime()));
            recyclerView.scrollBy((int) nowMove, 0);
        }, 300);
    }

    /**
     * Creates one thumbnail per seventh of the screen width and seven thumbnails per started
     * minute of project time. For example, 90 s gives minute = 1.5, size = 2 and 14 thumbnails,
     * each 154 px wide on a 1080 px screen.
     */
    private void iniPreviewAdapter() {
        previewAdapter = new PreviewAdapter(this, videoPart, videoPart.getSource().getPreviewGrabber());
        double partTime = videoProject.getDuration();
        double minute = partTime / 60000;

        int itemWidth = Math.round(DensityUtil.getScreenWidth(this) / 7f);
        previewAdapter.setThumbWidth(itemWidth);

        int size = (int) (minute + 1);
        setThumbCount(7 * size);
    }

    /**
     * Sets the initial trim window from the first part. Its frame range is widened to the whole
     * source so the strip can scroll over all of it, and the selected span is kept in
     * videoTrimStart and videoTrimEnd.
     */
    private void iniView() {
        View videoLayout = findViewById(R.id.video_play_rl);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        lp.height = DensityUtil.getScreenWidth(this);
        videoLayout.setLayoutParams(lp);

        videoPart = videoProject.getVideoPart(0);
        // A frame count more than 10 away from the source total means the part already carries a
        // range, for example from a restored draft. Frames 50–250 at 40 ms restore a window of
        // 2000–10000 ms, with trimEnd = 8000.
        if (Math.abs(videoPart.getFrameCount() - videoPart.getSource().getTotalFrames()) > 10) {
            double waitMs = videoPart.getFrameWaitTime();
            videoTrimStart = (long) (videoPart.getStartFrame() * waitMs);
            videoTrimEnd = (long) (videoPart.getEndFrame() * waitMs);
            videoPart.setFrameRange(0, videoPart.getSource().getTotalFrames());
            tickView.setTotalTime((long) videoPart.getPartDuration());
            long maxTime = (long) (videoPart.getSource().getTotalFrames() * videoPart.getFrameWaitTime());
            // The control view's range is capped at 120 seconds in both branches.
            maxTime = maxTime >= 120000L ? 120000L : maxTime;
            trimEnd = videoTrimEnd - videoTrimStart;
            trimVideoControlView.setViewWidth(DensityUtil.getScreenWidth(this));
            trimVideoControlView.setTotalTime(maxTime);
            trimVideoControlView.setStartTime(0L);
            trimVideoControlView.setEndTime(videoTrimEnd - videoTrimStart);
        } else {
            tickView.setTotalTime((long) videoPart.getPartDuration());
            // For a part that has not been trimmed, the window starts at 0 and runs for the part's
            // duration, capped at 120000 ms.
            long duration = (long) videoPart.getPartDuration() < 120000L ?
                    (long) videoPart.getPartDuration() : 120000L;
            videoTrimEnd = duration;
            trimEnd = duration;
            trimVideoControlView.setViewWidth(DensityUtil.getScreenWidth(this));
            trimVideoControlView.setTotalTime(duration);
            trimVideoControlView.setStartTime(videoTrimStart);
            trimVideoControlView.setEndTime(videoTrimEnd);
        }
        long totalTime = videoTrimEnd - videoTrimStart;
        // Integer division shows whole seconds, so 8500 ms displays as "8 sec".
        long s = totalTime / 1000;
        timeText.setText(s + " sec");
        seekView.setTotalTime(videoTrimEnd - videoTrimStart);
        seekView.setProgress(0);

        // Each handle updates its own offset and trimTime, then recomputes the window and the
        // label through changePreviewFrame.
        trimVideoControlView.setListener(new TrimVideoControlView.TrimControlListener() {
            @Override
            public void onChangeStart(long time) {
                trimStart = time;
                trimTime = trimStart;
                changePreviewFrame();
                long totalTime = videoTrimEnd - videoTrimStart;
                long s = totalTime / 1000;
                timeText.setText(s + " sec");
            }

            @Override
            public void onChangeEnd(long time) {
                trimEnd = time;
                trimTime = trimEnd;
                changePreviewFrame();
                long totalTime = videoTrimEnd - videoTrimStart;
                long s = totalTime / 1000;
                timeText.setText(s + " sec");
            }
        });
    }

    private void setTextface(int id) {
        ((TextView) findViewById(id)).setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * Every ratio button pauses playback, sets the canvas ratio, redraws and saves a memento. Only
     * the original option keeps the canvas following the first clip's aspect ratio.
     */
    private void addScaleBottomView() {
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        scaleBottomView = new CropPicScaleBottomView(RightVideoApplication.context);
        secondaryMenu.addView(scaleBottomView);
        scaleBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn_canvas_ori) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(true);
                    videoProject.setVideoScale(videoProject.getVideoPart(0).getSource().getAspectRatio());
                    playView.updateVideoShowScale();
                    saveMementosToDraft();
                } else if (view.getId() == R.id.btn_canvas_11) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(false);
                    videoProject.setVideoScale(1.0f);
                    playView.updateVideoShowScale();
                    saveMementosToDraft();
                } else if (view.getId() == R.id.btn_canvas_45) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(false);
                    float scale = 4f / 5f;
                    videoProject.setVideoScale(scale);
                    playView.updateVideoShowScale();
                    saveMementosToDraft();
                } else if (view.getId() == R.id.btn_canvas_169) {
                    pause();
                    videoProject.setCanvasScaleFollowVideo(false);
                    float scale = 16f / 9f;
                    videoProject.setVideoScale(scale);
                    playView.updateVideoShowScale();
                    saveMementosToDraft();
                }
            }
        });
    }

    /**
     * The chosen resource is cast to BackgroundRes, so the picker's items must be background
     * resources.
     */
    private void addBgBottomView() {
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        bgBottomView = new CropPicBgBottomView(RightVideoApplication.context);
        secondaryMenu.addView(bgBottomView);
        bgBottomView.setOnItemClickListener(new CropPicBgBottomView.OnItemClickListener() {
            @Override
            public void itemClick(WBRes bgRes) {
                pause();
                boolean diffScale = false;
                float scale = videoProject.getVideoScale();
                for (VideoPart part : videoProject.getVideoParts()) {
                    if (scale != part.getSource().getAspectRatio()) {
                        diffScale = true;
                        break;
                    }
                }
                // every video matches the canvas ratio: switch the canvas to square
                if (!diffScale) {
                    videoProject.setVideoScale(1.0f);
                    playView.updateVideoShowScale();
                }
                playView.changeBackground((BackgroundRes) bgRes);
                saveMementosToDraft();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the same exit flow as the back button, and the key is not passed to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogCancel();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * For new projects (type 5), a dialog asks first. Its cancel button also deletes the draft
     * from both the holder and the manager before tearing down. Other project types tear down
     * directly.
     */
    protected void dialogCancel() {

        pause();
        if (projectType == 5) {
            ExitDialog dialog = new ExitDialog(this);
            dialog.show();
            dialog.setOnClickListener(view -> {
                switch (view.getId()) {
                    case R.id.btn_exit_ok:
                        dialog.dismiss();
                        destroyVideoProject();
                        break;
                    case R.id.btn_exit_cancel:
                        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                        if (draft != null) {
                            draft.delProjectDraft();
                        }
                        dialog.dismiss();
                        ProjectDraftManager.getInstance().delProjectDraft(draft);
                        destroyVideoProject();
                        break;
                }
            });
        } else {
            destroyVideoProject();
        }
    }

    /**
     * Rotation, mirror and flip change only the first part. A posted updateVideoShowScale redraws
     * after every click.
     */
    private void addDirectionBottomView() {
        toolLayout.setVisibility(View.VISIBLE);
        secondaryMenu.removeAllViews();
        directionBottomView = new CropVideoDirectionBottomView(RightVideoApplication.context);
        secondaryMenu.addView(directionBottomView);
        directionBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.btn_direction_left:
                        videoPart.setRotate(videoPart.getRotate() - 90);
                        // With a single clip whose canvas follows the video, a quarter turn
                        // inverts the canvas ratio, so 16/9 becomes 9/16.
                        if (videoProject.getVideoPartCount() == 1 && videoProject.isCanvasScaleFollowVideo()) {
                            videoProject.setVideoScale(1f / videoProject.getVideoScale());
                        }

                        saveMementosToDraft();
                        break;
                    case R.id.btn_direction_right:
                        videoPart.setRotate(videoPart.getRotate() + 90);
                        if (videoProject.getVideoPartCount() == 1 && videoProject.isCanvasScaleFollowVideo()) {
                            videoProject.setVideoScale(1f / videoProject.getVideoScale());
                        }
                        saveMementosToDraft();
                        break;
                    case R.id.btn_direction_mirror:
                        videoPart.setMirror(!videoPart.isMirror());
                        saveMementosToDraft();
                        break;
                    case R.id.btn_direction_flip:
                        videoPart.setFlip(!videoPart.isFlip());
                        saveMementosToDraft();
                        break;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playView.updateVideoShowScale();
                    }
                });
            }
        });
    }

    private void saveMementosToDraft() {
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
    }

    /**
     * Builds a send intent with a fixed recipient, an empty CC list and a subject, then starts it
     * directly. Any Throwable, such as having no activity to handle the intent, is caught and
     * printed.
     */
    private void toMailFeedback(Activity sendTo) {
        try {
            Intent _Intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] _Email = {"feedback@apps.example"};
            String[] _Ccemail = new String[0];

            _Intent.putExtra(Intent.EXTRA_EMAIL, _Email);
            _Intent.putExtra(Intent.EXTRA_CC, _Ccemail);
            _Intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback  from ViDeOEditor ");
            _Intent.setType("message/rfc882");
            Intent.createChooser(_Intent, "Choose Email Client");
            sendTo.startActivity(_Intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Writes the window to tmp.mp4 under a folder named from the package on external storage,
     * using an ffmpeg stream copy on a worker thread. VideoActivity opens 100 ms after the command
     * returns.
     */
    private void cut() {

        showProcessDialog();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PackageNames.mapPackageName(SharedState.sharedContext.getPackageName());
        String tmpDir = dir + "/tmp" ;
        File file = new File(tmpDir);
        // An existing temp folder has its files emptied first, so only one output sits there.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            delAllFile(tmpDir);
        }

        String p = selectPaths.get(0).getFileName();
        String e = p.substring(p.indexOf("."), p.length());
        trimedPath = tmpDir + "/tmp"+ ".mp4";
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String[] cmd = new String[]{
                        "ffmpeg", "-i", videoPart.getSource().getPath(),
                        "-vcodec", "copy", "-acodec", "copy",
                        "-ss", formatter.format(videoTrimStart), "-to", formatter.format(videoTrimEnd), trimedPath,
                        "-y", "-ss", "time_off"
                };
                Log.i("MyData", "lines " + Arrays.toString(cmd));
                FFmepgCmdLine.run(cmd);
                Log.i("MyData", "end ....");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                        Intent intent = new Intent(TrimVideoActivity.this, VideoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 100);
            }
        }).start();

    }

    /**
     * Deletes the plain files directly inside the directory and leaves subfolders in place. It
     * returns early if the path does not exist or is not a directory.
     */
    public boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Joins names correctly whether or not the path ends with a separator.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
        }
        return flag;
    }
}
