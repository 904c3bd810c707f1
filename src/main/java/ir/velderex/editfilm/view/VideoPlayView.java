/*
 * Shows a video project as a GL-rendered preview with overlay views for stickers, frames and touch
 * animations stacked on top. setVideoProject must run first: it creates the frame player and the
 * filter timeline, and registers a texture callback that attaches the player and lays everything
 * out once the GL texture exists. Layout runs in two steps: initBgLayout fits the project's aspect
 * ratio inside this view's size, and initTopLayout pushes that size to the GL view and every
 * overlay, skipping work when nothing changed. Player callbacks are posted through a Handler bound
 * to the thread that built the view, and each play-time tick is passed on to the overlays and the
 * filter timeline.
 */
package ir.velderex.editfilm.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.GifFrameRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.BitmapHolder;
import mobi.alriro.ffplayerlib.core.ChangeListener;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.FilterTimeline;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ProjectData;
import mobi.alriro.ffplayerlib.core.Rotation;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.player.FrameUpdater;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.PlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class VideoPlayView extends FrameLayout {
    private OESPlayView oesPlayView;
    private FramePlayer glFfmpegPlayer;
    private ProjectData videoProject;
    private DrawFrameView drawFrameView;

    private TouchAnimView touchAnimView;


    /**
     * Only read in createPlayer, so it must be set before setVideoProject to take effect.
     */
    private boolean isPlayedStartPause;

    private ImageView watermarkImage;

    /**
     * Inputs of the last initTopLayout pass that did real work; a later call with identical values
     * is skipped.
     */
    private boolean lastiniMirror;
    private boolean lastiniFlip;
    private int lastiniViewWidth;
    private int lastiniViewHeight;
    private int lastiniWidth;
    private int lastiniHeight;
    private int lastiniOriRotate;
    private int lastiniSetRotate;

    /**
     * Size of the video content area inside this view after fitting the project's aspect ratio;
     * overlays and frame parts are sized to it.
     */
    private int bgWidth;
    private int bgHeight;

    /**
     * Copies of bgWidth and bgHeight taken only when initTopLayout actually relays out, so they
     * may lag bgWidth and bgHeight after initBgLayout alone.
     */
    private float frameWidth;
    private float frameHeight;

    private TouchListener touchListener;
    private boolean isChangeBg;
    private FilterTimeline filterHandler;

    /**
     * Created in the constructor, so posted runnables run on the thread that built the view.
     */
    private Handler handler = new Handler();


    private TouchStickerView touchStickerView;

    public float getFrameWidth() {
        return frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.view_video_play,this ,true);
        oesPlayView = (OESPlayView) findViewById(R.id.oes_play_view);
        touchStickerView = (TouchStickerView) findViewById(R.id.draw_sticker_view);
        drawFrameView = (DrawFrameView)findViewById(R.id.draw_frame_view);
        watermarkImage = (ImageView) findViewById(R.id.img_watermark);
        touchAnimView = (TouchAnimView) findViewById(R.id.touch_sticker_view);
        // Tapping the touch-animation layer toggles playback: an enabled player is treated as
        // playing and is paused, otherwise playback starts. The return value tells the view
        // whether playback is now running. The external listener is notified before the player
        // changes state.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                if(glFfmpegPlayer != null){
                    if(glFfmpegPlayer.isEnabled()){
                        if(touchListener != null)
                            touchListener.onPause();
                        pause();
                        return false;
                    }else{
                        if(touchListener != null)
                            touchListener.onPlay();
                        play();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onStop() {
                if(touchListener != null)
                    touchListener.onPause();
                pause();
            }
        });
    }

    /**
     * Order matters here: the player must exist before the texture callback can attach to it. The
     * filter timeline is created after the player, so filter changes it reports can go straight to
     * the GL view.
     */
    public void setVideoProject(ProjectData videoProject){
        this.videoProject = videoProject;
        touchStickerView.setVideoProject(videoProject);
        createPlayer();
        drawFrameView.setVideoProject(videoProject);
        filterHandler = new FilterTimeline(videoProject,getContext());

        filterHandler.setChangeListener(new FilterTimeline.OnFilterChangeListener() {
            @Override
            public void onChangeFilter(GPUImageFilter filter) {
                setVideoFilter(filter);
            }
        });

        // Mutates the existing layout params object in place instead of calling setLayoutParams,
        // so the view must already have params. The square screen-width size applies on the next
        // layout pass, which reVideoShowLayout requests.
        int size = DensityUtil.getScreenWidth(getContext());
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        params.height = size;
        // The texture is created on the GL side. Attaching, laying out and reapplying the saved
        // background are posted through the handler so they run on the view's thread, after the
        // view has a measured size.
        oesPlayView.setTextureListener((textureID, surfaceTexture) -> handler.post(new Runnable() {
            @Override
            public void run() {
                glFfmpegPlayer.attachSurface(textureID, surfaceTexture);
                reVideoShowLayout();
                if(VideoPlayView.this.videoProject.getBackground() != null)
                    changeBackground(VideoPlayView.this.videoProject.getBackground());
            }
        }));
        touchAnimView.setAnimParts(videoProject.getTouchAnimParts());
    }

    /**
     * Full first layout after a texture is attached. It applies the saved background mode to the
     * GL view, then sizes the GL view and overlays for the current source's rotation and the
     * current part's rotation.
     */
    private void reVideoShowLayout(){
        initBgLayout();


        if(VideoPlayView.this.videoProject.getBackground() instanceof BlurBackgroundRes){
            oesPlayView.setUesBgBlur(true);
        }else {
            oesPlayView.setUesBgBlur(false);
            if(VideoPlayView.this.videoProject.getBackground() != null)
                oesPlayView.setBgImage(VideoPlayView.this.videoProject.getBackground().getLocalImageBitmap());
        }

        initTopLayout(glFfmpegPlayer.getVideoWidth(),glFfmpegPlayer.getVideoHeight(),glFfmpegPlayer.getCurrentSource().getRotation(),glFfmpegPlayer.getCurrentPart().getRotate());
        requestLayout();
    }

    /**
     * Run after the player switches parts. It refits the content area, resizes every FramePart to
     * the new area, and then relays out the top views. It does nothing until a player exists.
     */
    public void updateVideoShowScale(){
        if(glFfmpegPlayer != null){
            initBgLayout();
            if(videoProject.getFramePartCount() > 0){
                List<TimeRange> frameList = videoProject.getFrameParts();
                for(TimeRange timeRange : frameList){
                    if(timeRange instanceof FramePart){
                        FramePart part = (FramePart) timeRange;
                        part.setFrameWidth(bgWidth);
                        part.setFrameHeight(bgHeight);
                    }
                }
            }
            initTopLayout(glFfmpegPlayer.getVideoWidth(),glFfmpegPlayer.getVideoHeight(),glFfmpegPlayer.getCurrentSource().getRotation(),glFfmpegPlayer.getCurrentPart().getRotate());
            requestLayout();
        }
    }

    /**
     * The cache check compares video size, both rotations, the content-area size and the current
     * part's mirror and flip. Any difference updates the cache and relays out. It calls getNowPart
     * repeatedly, so a player must exist or it fails.
     */
    public void initTopLayout(int width,int height,int rotate,int setRotate){
        if(this.lastiniWidth != width
                || this.lastiniHeight != height
                || this.lastiniOriRotate != rotate
                || this.lastiniSetRotate != setRotate
                || this.lastiniViewWidth != bgWidth
                || this.lastiniViewHeight != bgHeight
                || this.lastiniMirror != getNowPart().isMirror()
                || this.lastiniFlip != getNowPart().isFlip()
                || isChangeBg){

            this.lastiniWidth = width;
            this.lastiniHeight = height;
            this.lastiniOriRotate = rotate;
            this.lastiniSetRotate = setRotate;
            this.lastiniViewWidth = bgWidth;
            this.lastiniViewHeight = bgHeight;
            this.lastiniMirror = getNowPart().isMirror();
            this.lastiniFlip = getNowPart().isFlip();

            oesPlayView.setValidWidthScale(getNowPart().getScaleX());
            oesPlayView.setValidHeightScale(getNowPart().getScaleY());

            VideoPart videoPart = getNowPart();
            oesPlayView.updateLayout(width,height,bgWidth,bgHeight,rotate,setRotate,videoPart.isMirror(),videoPart.isFlip());
            // All three overlays get the same RelativeLayout.LayoutParams instance as
            // touchStickerView, so the parent must be a RelativeLayout. Any later change to that
            // params object affects all three overlays.
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
            relativeLayoutParams.width = bgWidth;
            relativeLayoutParams.height = bgHeight;
            touchStickerView.setLayoutParams(relativeLayoutParams);
            drawFrameView.setLayoutParams(relativeLayoutParams);
            touchAnimView.setLayoutParams(relativeLayoutParams);
            frameWidth = bgWidth;
            frameHeight = bgHeight;
        }
    }

    /**
     * Starts from this view's measured size and shrinks one side to match the project's ratio.
     * Example: in a 1080x1080 view, starRatio is 1.0. A ratio of 2.0 keeps the width and sets
     * height to 540, and a ratio of 0.5 keeps the height and sets width to 540. A ratio of exactly
     * 1.0 keeps the full view size. Without a project the view size is kept as is.
     */
    public void initBgLayout(){
        DensityUtil.getScreenWidth(getContext());
        bgWidth = getWidth();
        bgHeight = getHeight();

        float starRatio = bgWidth/(float)bgHeight;

        if(videoProject == null)
            return;
        float videoRatio = videoProject.getVideoScale();
        if(videoRatio > 1.0f){
            if(videoRatio >= starRatio){
                int h = (int) Math.round(bgWidth/videoRatio);
                bgHeight = h;
            }else{
                int w = (int) Math.round(bgHeight * videoRatio);
                bgWidth = w;
            }
        }else if(videoRatio < 1.0f){
            if(videoRatio >= starRatio){
                int h = (int) Math.round(bgWidth/videoRatio);
                bgHeight = h;
            }else{
                int w = (int) Math.round(bgHeight * videoRatio);
                bgWidth = w;
            }
        }

        // The filter timeline is told the fitted content height whenever it is recomputed.
        if(filterHandler != null){
            filterHandler.setHeight2(bgHeight);
        }

    }

    /**
     * The GL view is the only frame updater, so decoded frames reach the screen only through
     * oesPlayView. The part-change callback is posted to the handler so that relayout runs on the
     * view's thread.
     */
    public void createPlayer(){
        List<FrameUpdater> frameUpdaters = new ArrayList<>();
        frameUpdaters.add(oesPlayView);
        glFfmpegPlayer = new FramePlayer(videoProject,frameUpdaters);
        glFfmpegPlayer.setChangeListener(new ChangeListener() {
            @Override
            public void onChange(VideoPart oldPart, VideoPart newPart) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoShowScale();
                    }
                });
            }
        });
        glFfmpegPlayer.setPauseAtMark(isPlayedStartPause);
        glFfmpegPlayer.setVisible(true);
    }

    /**
     * Pushes a redraw to the overlay views as well, since they track play time separately from
     * this container.
     */
    @Override
    public void invalidate() {
        super.invalidate();

        touchStickerView.invalidate();
        drawFrameView.invalidate();

        touchAnimView.invalidate();
    }

    /**
     * Returns the player's duration text, or "0:00" when no project has been set yet.
     */
    public String getVideoMcoms(){
        if(glFfmpegPlayer != null)
            return glFfmpegPlayer.getDurationText();
        else
            return "0:00";
    }

    /**
     * Playback state is the player's enabled flag: enable runs it, disable pauses it, and reset
     * stops it.
     */
    public void play() {
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.enable();
        }
    }

    public void stop() {
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.reset();
        }
    }

    public void pause() {
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.disable();
        }
    }



    /**
     * Releases the GL surface texture and, when the current source is a VideoDecoder, its decoder.
     * Call refactorGPUResource afterwards so a new texture can reopen the source.
     */
    public void releaseGPUResource(){
        if (glFfmpegPlayer != null && oesPlayView != null) {
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            MediaSource mediaSource = glFfmpegPlayer.getCurrentSource();
            if (null != mediaSource && mediaSource instanceof VideoDecoder) {
                ((VideoDecoder) mediaSource).releaseDecoder();
            }
        }
    }

    /**
     * Replaces the texture callback set in setVideoProject. From then on, a newly created texture
     * reopens the player's source instead of attaching and relaying out.
     */
    public void refactorGPUResource(){
        oesPlayView.setTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureID, SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(glFfmpegPlayer != null){
                            glFfmpegPlayer.openSource(textureID, surfaceTexture);
                        }
                    }
                });
            }
        });
    }

    public void release() {
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.release();
        }
        drawFrameView.release();
        oesPlayView.releaseFilters();
    }

    /**
     * Progress is passed to seekByPermille as a permille value, so 500 is the middle.
     */
    public void setPlayProgress(int progress) {
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.seekByPermille(progress);
        }
    }

    public void setPlayFrameNumber(int positionFrame){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.seekToTime(positionFrame);
        }
    }

    /**
     * Unlike the other seek methods this has no null check, so it requires setVideoProject to have
     * run.
     */
    public void setPreviewProgress(int progress) {
        glFfmpegPlayer.queueSeekPermille(progress);
    }

    public void setPreviewFrameNumber(int previewFrameNumber){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.queueSeek(previewFrameNumber);
        }
    }

    public void addVideoSticker(VideoSticker videoSticker){
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void delVideoSticker(VideoSticker videoSticker){
        touchStickerView.delVideoSticker(videoSticker);
    }

    public void playAnimText(long startTime){
        if(touchStickerView != null){
            touchStickerView.playAnimText(startTime);
        }
    }

    public void setPreviewAnimText(AnimTextSticker animTextSticker){
        if(touchStickerView != null){
            touchStickerView.setPreviewAnimText(animTextSticker);
        }
    }

    /**
     * Restarting is a permille seek to 0.
     */
    public void playBack(){
        setPlayProgress(0);
    }

    public void playBackAndPause(){
        glFfmpegPlayer.startCountdownStop();
    }



    /**
     * Requires a player, since it wraps the listener on glFfmpegPlayer directly. Each callback is
     * forwarded unchanged; playTime also pushes the time to the stickers, frames, touch animations
     * and the filter timeline, which keeps every overlay in step with the video.
     */
    public void setVideoPlayListener(PlayListener playListener){
        glFfmpegPlayer.setListener(new PlayListener() {
            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void stop() {
                playListener.stop();
            }

            @Override
            public void playProgress(int progress) {
                playListener.playProgress(progress);
            }

            @Override
            public void playTime(long millisecond, String time) {
                playListener.playTime(millisecond,time);
                touchStickerView.playTime(millisecond);
                drawFrameView.playTime(millisecond);
                touchAnimView.setPlayNowTime(millisecond);

                filterHandler.setTime2(millisecond);
            }

            @Override
            public void playTimeInPart(int index, double timeInPart) {
                playListener.playTimeInPart(index,timeInPart);
            }

            @Override
            public void pause() {
                playListener.pause();
            }

            @Override
            public void resumePlay() {
                playListener.resumePlay();
            }
        });
    }

    /**
     * The view counts as previewing while the player reports it is seeking.
     */
    public boolean isPreview(){
        if(glFfmpegPlayer != null){
            return glFfmpegPlayer.isSeeking();
        }
        return false;
    }

    /**
     * NOFILTER clears the effect filter entirely. If the factory returns no filter for another
     * type, a pass-through GPUImageNoFilter is installed instead of null.
     */
    public void setVideoFilter(GPUFilterType filterType){
        if(filterType == GPUFilterType.NOFILTER){
            oesPlayView.setEffectFilter(null);
            return;
        }
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(getContext(), filterType);
        if(filter == null){
            oesPlayView.setEffectFilter(new GPUImageNoFilter());
        }else{
            oesPlayView.setEffectFilter(filter);
        }

    }

    public void setVideoFilter(GPUImageFilter filter){
        oesPlayView.setEffectFilter(filter);
    }

    public void setVignetting(boolean isVignetting){
        oesPlayView.setUseVignetteFilter(isVignetting);
    }

    /**
     * Records the background on the project before applying it, so a later texture attach
     * reapplies the same choice. A blur resource switches on background blur; any other resource
     * supplies a bitmap. A non-null resource is expected.
     */
    public void changeBackground(BackgroundRes backRes){
        if(videoProject == null)
            return;

        videoProject.setBackground(backRes);

        if(backRes instanceof BlurBackgroundRes){
            oesPlayView.setUesBgBlur(true);
        }else{
            oesPlayView.setUesBgBlur(false);
            oesPlayView.setBgImage(backRes.getLocalImageBitmap());
        }
    }

    public BackgroundRes getBackgroundRes(){
        return videoProject.getBackground();
    }

    /**
     * Moves the project to the next declared Rotation constant, wrapping from the last one back to
     * ROTATE_0. It only changes the project; no relayout is requested here.
     */
    public void postRotateVideo(){
        videoProject.setRotation((videoProject.getRotation().ordinal() + 1) == Rotation.values().length ? Rotation.ROTATE_0 : Rotation.values()[videoProject.getRotation().ordinal() + 1]);
    }

    public void postBackgroundMirror(){
        videoProject.setBgMirrorFlag(!videoProject.isBgMirrorFlag());
    }

    /**
     * Returns null until a player exists; layout code that calls this assumes a player.
     */
    public VideoPart getNowPart(){
        if(glFfmpegPlayer != null)
            return glFfmpegPlayer.getCurrentPart();
        else
            return null;
    }

    public int getNowPartFrameNumber(){
        if(glFfmpegPlayer != null)
            return glFfmpegPlayer.getPosition();
        else
            return 0;
    }

    public int getShowWidth(){
        return oesPlayView.getWidth();
    }

    public int getShowHeight(){
        return oesPlayView.getHeight();
    }

    /**
     * Hides the watermark image and recycles the project's canvas ratio bitmap holder if there is
     * one. The project's reference is then cleared so the recycled holder is not used again.
     */
    public void cancelWatermark(){
        watermarkImage.setImageBitmap(null);
        watermarkImage.setVisibility(GONE);
        BitmapHolder holder = videoProject.getCanvasRatio();
        if(null != holder)
            holder.recycle();
        videoProject.setCanvasRatio((BitmapHolder) null);
    }

    /**
     * Chooses which animation class later touches on the animation layer will create.
     */
    public void setTouchAnim(Class anim){
        touchAnimView.setSelectAnimClass(anim);
    }

    /**
     * Notified from the touch-animation toggle just before playback is paused or started.
     */
    public void setTouchAnimListener(TouchListener listener){
        this.touchListener = listener;
    }

    public void setLockLocationState(boolean state){
        touchStickerView.setLockLocationState(state);
    }

    /**
     * Seeks by milliseconds, whereas setPlayProgress seeks by permille.
     */
    public void seekPlayTime(long time){
        if(glFfmpegPlayer != null){
            glFfmpegPlayer.seekMillis(time);
        }
    }


    public void setStickerListener(TouchStickerView.TouchStickerListener touchStickerListener){
        touchStickerView.setListener(touchStickerListener);
    }

    public void setWatermarkClickListener(View.OnClickListener listener){
        watermarkImage.setOnClickListener(listener);
    }

    public void setStickerLockTouch(boolean state){
        touchStickerView.setLockTouch(state);
    }


    public void setPlayedStartPause(boolean playedStartPause){
        this.isPlayedStartPause = playedStartPause;
    }

    /**
     * Requires setVideoProject to have run, as do the other filter-part methods that use
     * filterHandler without a null check.
     */
    public void createFilterPart(GPUFilterType filterType,long startTime,long endTime){
        filterHandler.createPart(filterType,startTime,endTime);
    }

    public void changeFilterPart(FilterPart filterPart){
        filterHandler.addPart(filterPart);
    }

    /**
     * Frame parts are created by the frame overlay, which owns their drawing.
     */
    public FramePart createFramePart(GifFrameRes frameRes, long startTime, long endTime){
        return drawFrameView.createFramePart(frameRes,startTime,endTime);
    }

    public FilterPart getNowFilterPart(){
        return filterHandler.getActivePart();
    }

    public AbsTouchAnimPart startFrameAnim(Class animClass){
       return touchAnimView.startFrameAnim(animClass);
    }

    public void stopFrameAnim(){
        touchAnimView.stopFrameAnim();
    }

    public void setFilterPartHandlerType(GPUFilterType filterType){
        if(filterHandler != null)
            filterHandler.setCurrentFilterType(filterType);
    }



    /**
     * Lets a host react when a touch on the animation layer starts or pauses playback.
     */
    public interface TouchListener{

        void onPlay();

        void onPause();
    }
}
