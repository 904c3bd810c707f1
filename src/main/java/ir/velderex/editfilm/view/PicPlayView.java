/*
 * Shows the slideshow preview: an OES player view that a SlideshowPlayer renders into, with three
 * overlay views for stickers, frames and touch animations. All three overlays are sized to one
 * letterboxed background rectangle. setVideoProject hands the project to the overlays and builds
 * the player with the OES view as its only frame updater. It then creates a filter timeline whose
 * changes swap the GPU effect filter, and computes the background and top layouts. Play time
 * reported through the wrapped play listener is passed on to the overlays and the filter timeline
 * so they follow playback. Most transport methods forward to the player and do nothing while it is
 * null.
 */
package ir.velderex.editfilm.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.GifFrameRes;
import ir.velderex.editfilm.utils.PicBitmapPool;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.FilterTimeline;
import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.FrameUpdater;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.SlideshowPlayer;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class PicPlayView extends FrameLayout {
    private Handler handler = new Handler();

    private OESPlayView oesView;
    private int curPicPos = 0;

    private PicBitmapPool picBitmapPool;
    private TouchStickerView touchStickerView;
    private DrawFrameView drawFrameView;
    private TouchAnimView touchAnimView;

    private SlideshowPlayer slideshowPlayer;
    private ProjectData videoProject;

    private TouchListener touchListener;

    //播放状态值
    private boolean isPlayedStartPause;

    /**
     * Rebuilt by every setVideoProject; createFilterPart, changeFilterPart and getNowFilterPart
     * use it without a null check, so setVideoProject must have run first.
     */
    private FilterTimeline filterHandler;

    public PicPlayView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public PicPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    //缓存的前一次的播放界面的内容，避免不必要的刷新
    private int lastiniWidth;
    private int lastiniHeight;
    private int lastiniOriRotate;
    private int lastiniSetRotate;
    private int lastiniViewWidth;
    private int lastiniViewHeight;
    /**
     * Mirror and flip flags of the part current at the last layout, compared with the current
     * part's flags in initTopLayout.
     */
    private boolean lastiniMirror;
    private boolean lastiniFlip;

    /**
     * Letterboxed preview size in pixels from initBgLayout: the view's size with one side shrunk
     * to match the project's aspect ratio.
     */
    private int bgWidth;
    private int bgHeight;
    private float frameWidth;
    private float frameHeight;

    /**
     * Inflates the layout with attachToRoot true, so its views become children of this
     * FrameLayout, then looks up the player and overlay views; both constructors call it, so these
     * fields are set before any other method runs.
     */
    private void iniView() {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        String wlidget_layout_inflater = "layout_inflater";
        Context context = getContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(wlidget_layout_inflater);
        int layoutInflater_VIEW_PIC_PLAY = R.layout.view_pic_play;
        layoutInflater.inflate(layoutInflater_VIEW_PIC_PLAY, this, true);
        int oesPlayView_ID_OES_VIEW = R.id.oes_play_view;
        oesView = (OESPlayView) findViewById(oesPlayView_ID_OES_VIEW);

        //贴图的控件
        int touchStickerView_DRAW_STICKER_VIEW = R.id.draw_sticker_view;
        touchStickerView = (TouchStickerView) findViewById(touchStickerView_DRAW_STICKER_VIEW);

        //相框的控件
        int drawFrameView_DRAW_STICKER_FRAME = R.id.draw_frame_view;
        drawFrameView = (DrawFrameView) findViewById(drawFrameView_DRAW_STICKER_FRAME);

        //特效的控件
        int touchAnimView_TOUCH_STICKER_VIEW = R.id.touch_sticker_view;
        touchAnimView = (TouchAnimView) findViewById(touchAnimView_TOUCH_STICKER_VIEW);
        // A touch on the animation view toggles playback: it pauses a playing player and returns
        // false, or starts it and returns true, telling touchListener first; slideshowPlayer must
        // already exist, so this needs setVideoProject to have run.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                boolean isPlay = slideshowPlayer.isPlaying();
                if (isPlay) {
                    if(touchListener!=null){
                        touchListener.onPause();
                    }
                    pause();
                    return false;
                } else {
                    if(touchListener!=null){
                        touchListener.onPlay();
                    }
                    play();
                    return true;
                }
            }

            @Override
            public void onStop() {
                if(touchListener!=null){
                    touchListener.onPause();
                }
                pause();
                String myData = "MyData";
                Log.i(myData, " on Stop ");
            }
        });


        /**
         * 缓存播放器制作时用到的Bitmap
         */
        picBitmapPool = PicBitmapPool.getSingleton();
    }

    /**
     * Order matters: the player must exist before initTopLayout reads its video size and current
     * part, and initBgLayout must run before initTopLayout, which compares bgWidth and bgHeight
     * against its cache.
     */
    public void setVideoProject(ProjectData v) {
        videoProject = v;
        //贴图的
        touchStickerView.setVideoProject(v);
        //播放器
        createPlayer();
        //相框的
        drawFrameView.setVideoProject(v);
        //滤镜的
        filterHandler = new FilterTimeline(videoProject, getContext());
        filterHandler.setChangeListener(type -> setVideoFilter(type));

        if (filterHandler != null) {
            filterHandler.setHeight2((float) bgHeight);
        }
        touchAnimView.setAnimParts(videoProject.getTouchAnimParts());
        //初始化背景
        initBgLayout();
        //设置背景
        if (videoProject.getBackground() instanceof BlurBackgroundRes) {
            oesView.setUesBgBlur(true);
        } else {
            oesView.setUesBgBlur(false);
            if(videoProject.getBackground() != null)
                oesView.setBgImage(videoProject.getBackground().getLocalImageBitmap());
        }

        //前面load完成要初始化才行
        initTopLayout(slideshowPlayer.getVideoWidth(), slideshowPlayer.getVideoHeight(),
                0,
                getNowPart().getRotate());
    }

    /**
     * Replaces any previous player with a new one for videoProject. isPlayedStartPause is copied
     * in at creation, so setPlayedStartPause only affects players built after it is called. Any
     * play listener must be attached again afterwards.
     */
    public void createPlayer() {
        List<FrameUpdater> updaterArrayList = new ArrayList<>();
        updaterArrayList.add(oesView);
        slideshowPlayer = new SlideshowPlayer(videoProject, updaterArrayList);    //再创建新的
        slideshowPlayer.setPlayedStartPause(isPlayedStartPause);
        slideshowPlayer.setMultiThread(true);
        slideshowPlayer.prepare();
        // Each time the slideshow moves to another picture, the display rotation, mirror and flip
        // are reapplied from that picture.
        slideshowPlayer.setPartChangeListener(player -> {
            oesView.setDisplayRotation(player.getVideoWidth(), player.getVideoHeight(), getNowPart().getRotate(), getNowPart().isMirror(), getNowPart().isFlip());
        });
    }

    /**
     * Null until createPlayer has run; initTopLayout dereferences the result directly, so it needs
     * a player that has a current part.
     */
    public PicPart getNowPart() {
        if (slideshowPlayer != null) {
            return slideshowPlayer.getNowPart();
        }
        return null;
    }


    /**
     * Skips all work when the video size, both rotations, the background size, mirror and flip all
     * equal the cached values and isChangeBg is false. Calling it twice with the same arguments
     * returns at once the second time.
     */
    public void initTopLayout(int w, int h, int oriRotate, int setRotate) {
        if (w == lastiniWidth
                && h == lastiniHeight
                && oriRotate == lastiniOriRotate
                && setRotate == lastiniSetRotate
                && bgWidth == lastiniViewWidth
                && bgHeight == lastiniViewHeight
                && lastiniMirror == getNowPart().isMirror()
                && lastiniFlip == getNowPart().isFlip()
                && !isChangeBg) {
            return;
        }
        lastiniWidth = w;
        lastiniHeight = h;
        lastiniOriRotate = oriRotate;
        lastiniSetRotate = setRotate;
        lastiniViewWidth = bgWidth;
        lastiniViewHeight = bgHeight;
        lastiniMirror = getNowPart().isMirror();
        lastiniFlip = getNowPart().isFlip();

        // The part's single scale factor is applied to both axes, so the picture keeps its aspect
        // ratio.
        oesView.setValidWidthScale(getNowPart().getScale());
        oesView.setValidHeightScale(getNowPart().getScale());

        //根据实际的view的宽度和高度设置计算绘制的宽度和高度
        PicPart part = getNowPart();
        oesView.updateLayout(w, h,
                bgWidth, bgHeight,
                oriRotate,
                setRotate,
                part.isMirror(),
                part.isFlip()
        );

        frameWidth = bgWidth;
        frameHeight = bgHeight;
    }

    //背景变了，大小变化的
    public void initBgLayout() {


        Context context = getContext();
        DensityUtil.getScreenWidth(context);
        // Starts from the view's laid-out size; before layout both are 0.
        bgWidth = getWidth();
        bgHeight = getHeight();
        float vs = (float) bgWidth / bgHeight;

        if (videoProject == null) {
            return;
        }
        // Fits the project ratio inside the view. Example: view 1080x1920 (vs 0.5625) with a
        // square project (bvs 1): bvs >= vs, so bgHeight = round(1080 / 1) = 1080. Example: view
        // 1080x1600 (vs 0.675) with bvs 0.5625: bvs < vs, so bgWidth = round(1600 * 0.5625) = 900.
        float bvs = videoProject.getVideoScale();
        if (bvs >= 1) {
            if (bvs >= vs) {
                bgHeight = Math.round(bgWidth / bvs);
            } else {
                bgWidth = Math.round(bgHeight * bvs);
            }
        } else if (bvs < 1) {
            if (bvs >= vs) {
                bgHeight = Math.round(bgWidth / bvs);
            } else {
                bgWidth = Math.round(bgHeight * bvs);
            }
        }
        // One LayoutParams instance is set on all three overlays so they always share a size; the
        // cast needs their parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        layoutParams.width = Math.round(bgWidth);
        layoutParams.height = Math.round(bgHeight);
        touchStickerView.setLayoutParams(layoutParams);
        drawFrameView.setLayoutParams(layoutParams);
        touchAnimView.setLayoutParams(layoutParams);
    }

    /**
     * 接口
     */
    public void play() {
        if (slideshowPlayer != null) {
            slideshowPlayer.play();
        }
    }

    public void stop() {
        if (slideshowPlayer != null) {
            slideshowPlayer.stop();
        }
    }

    public void pause() {
        if (slideshowPlayer != null) {
            slideshowPlayer.pause();
        }
    }

    /**
     * 回移到开始
     */
    public void playBack() {
        setPlayProgress(0);
    }

    /**
     * Calls slideshowPlayer directly, so it must come after setVideoProject, and again after each
     * later setVideoProject because createPlayer replaces the player.
     */
    public void setVideoPlayListener(VideoPlayListener videoPlayListener) {
        slideshowPlayer.setPlayListener(new VideoPlayListener() {
            @Override
            public void start() {
                videoPlayListener.start();
            }

            @Override
            public void stop() {
                videoPlayListener.stop();

            }

            @Override
            public void playProgress(int pro) {
                videoPlayListener.playProgress(pro);
            }

            // The same play time also drives video stickers, frame parts, touch animations and
            // timed filter parts, so they stay in step with the pictures.
            @Override
            public void playTime(long playTime, String formatTimeString) {
                videoPlayListener.playTime(playTime, formatTimeString);
                //用来移动touchStickerView里面的视频贴图
                touchStickerView.playTime(playTime);
                drawFrameView.playTime(playTime);
                touchAnimView.setPlayNowTime(playTime);
                filterHandler.setTime2(playTime);

            }

            @Override
            public void playTimeInPart(int part, double timeInPart) {
                videoPlayListener.playTimeInPart(part, timeInPart);
            }

            @Override
            public void pause() {
                videoPlayListener.pause();
            }

            @Override
            public void resumePlay() {
                videoPlayListener.resumePlay();
            }
        });
    }

    public int getNowPartFrameNumber() {
        if (slideshowPlayer != null) {
            return slideshowPlayer.getNowFrameNumber();
        }

        return 0;
    }

    /**
     * Also invalidates the three overlays so they redraw along with this view.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        touchStickerView.invalidate();
        drawFrameView.invalidate();
        touchAnimView.invalidate();
    }

    public boolean isPreview() {
        if (slideshowPlayer != null) {
            return slideshowPlayer.isPreview();
        }
        return false;
    }

    /**
     * Reached from the filter timeline's change listener as well as by direct calls. NOFILTER
     * clears the effect filter, and a type the factory cannot build falls back to a
     * GPUImageNoFilter. Afterwards the player's preview frame is set to the frame it is on.
     */
    public void setVideoFilter(GPUFilterType gpuFilterType) {
        if (gpuFilterType == GPUFilterType.NOFILTER) {
            oesView.setEffectFilter(null);
        } else {
            GPUImageFilter filter = GPUFilterFactory.createFilterForType(getContext(), gpuFilterType);
            if (filter == null) {
                oesView.setEffectFilter(new GPUImageNoFilter());
            } else {
                oesView.setEffectFilter(filter);
            }
        }
        slideshowPlayer.setPreviewFrameNumber(slideshowPlayer.getNowFrameNumber());
    }

    /**
     * Sets the filter as given, with no factory lookup and no preview-frame update.
     */
    public void setVideoFilter(GPUImageFilter filter) {
        oesView.setEffectFilter(filter);
    }

    /**
     * 添加贴图
     *
     * @param videoSticker
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        touchStickerView.addVideoSticker(videoSticker);
    }

    /**
     * 删除贴图
     *
     * @param videoSticker
     */
    public void delVideoSticker(VideoSticker videoSticker) {
        touchStickerView.delVideoSticker(videoSticker);
    }

    /**
     * 设置播放的进度，用duration方式，
     *
     */
    public void setPlayProgress(int p) {
        if (slideshowPlayer != null) {
            slideshowPlayer.setPlayProgress(p);
        }
    }

    public void setPlayFrameNumber(int number) {
        if (slideshowPlayer != null) {
            slideshowPlayer.setPlayFrameNumber(number);
        }
    }

    public void seekPlayTime(long time) {
        if (slideshowPlayer != null) {
            slideshowPlayer.seekPlayTime(time);
        }
    }

    public void setTouchAnim(Class clz) {
        touchAnimView.setSelectAnimClass(clz);

    }

    /**
     * 贴图的回调
     */
    public void setStickerListener(TouchStickerView.TouchStickerListener listener) {
        touchStickerView.setListener(listener);
    }


    public void setTouchAnimListener(TouchListener listener){
        touchListener = listener;
    }

    public void setLockLocationState(boolean b){
        touchStickerView.setLockLocationState(b);
    }

    public interface TouchListener{
        void onPlay();
        void onPause();
    }

    /**
     * Only stores the flag; createPlayer hands it to the next player it builds.
     */
    public void setPlayedStartPause(boolean played) {
        isPlayedStartPause = played;
    }

    public void setPreviewFrameNumber(int previewFrameNumber) {
        if (slideshowPlayer != null) {
            slideshowPlayer.setPreviewFrameNumber(previewFrameNumber);
        }
    }

    //精简出filterTyple
    public void createFilterPart(GPUFilterType starType, long time, long endTime) {
        filterHandler.createPart(starType, time, endTime);
    }

    //精简出filterTyple
    public FilterPart changeFilterPart(FilterPart part) {
        return filterHandler.addPart(part);
    }


    public FramePart createFramePart(GifFrameRes res, long time, long endTime) {
        FramePart part = drawFrameView.createFramePart(res, time, endTime);
        return part;
    }


    public FilterPart getNowFilterPart() {
        return filterHandler.getActivePart();
    }

    //缓存预览界面的宽度和高度
    public float getShowWidth() {

        return bgWidth;
    }

    public float getShowHeight() {
        return bgHeight;
    }

    public AbsTouchAnimPart startFrameAnim(Class clz) {
        return touchAnimView.startFrameAnim(clz);
    }


    public void stopFrameAnim() {
        touchAnimView.stopFrameAnim();
    }

    public void setFilterPartHandlerType(GPUFilterType type) {
        if (filterHandler != null) {
            filterHandler.setCurrentFilterType(type);
        }
    }

    public void setStickerLockTouch(boolean state) {
        touchStickerView.setLockTouch(state);
    }


    /**
     * Part of initTopLayout's cache check; while true, the layout is recomputed on every call.
     */
    private boolean isChangeBg;

    public void setPreviewAnimText(AnimTextSticker animTextSticker) {
        if (touchStickerView != null) {
            touchStickerView.setPreviewAnimText(animTextSticker);
        }
    }

    public void playAnimText(long tma) {
        if (touchStickerView != null) {
            touchStickerView.playAnimText(tma);
        }
    }

    /**
     * Releases only the OES view's filters; the player is neither stopped nor released here.
     */
    public void release() {
        oesView.releaseFilters();
    }
}
