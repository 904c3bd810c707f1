/*
 * Holds the saved state of one editing project. It keeps project-wide settings: mirroring,
 * scaling, vignette, volumes, duration, slideshow timing and output path. It also keeps ordered
 * lists of per-part mementos for clips, filters, music, stickers, touch animations, frames and
 * pictures. The constructor creates every list empty, and callers fill them through the add
 * methods or through the live lists the getters return. checkValid decides whether the project
 * still has a usable source by asking firstVideoPath, which checks the file system, and then
 * firstPicUriPath, which opens each picture through the shared context's content resolver.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.SharedState;

/**
 * 视频项目备忘录
 */
public class ProjectMemento extends ObjectMemento {


    /**
     * 是否需要镜像
     */
    private boolean bgMirrorFlag = false;

    /**
     * 视频尺寸缩放
     */
    private float videoScale;

    /**
     * 画布缩放是否跟随视频
     */
    private boolean isCanvasScaleFollowVideo;

    /**
     * Vignette switch; like the other boolean flags it starts false and changes only through its
     * setter.
     */
    private boolean isUseVignette;
    /**
     * 视频背景
     */
    private BackgroundMemento backgroundMemento;
    /**
     * 视频片段生成数据
     */
    private List<VideoPartMemento> videoPartMementos;
    /**
     * 视频滤镜生成
     */
    private List<FilterPartMemento> filterPartMementos;
    /**
     * 视频音乐生成
     */
    private List<AddMusicPartMemento> addMusicPartMementos;
    /**
     * 视频的音量
     */
    private float videoVolume = 1;
    /**
     * 视频音乐的音量
     */
    private float musicVolume = 1;
    /**
     * 视频时长
     */
    private long duration;
    /**
     * 视频贴纸生成
     */
    private List<VideoStickerMemento> videoStickerMementos;
    /**
     * 视频玩动画贴纸生成
     */
    private List<TouchAnimPartMemento> touchAnimPartMementos;

    /**
     * 视频框架
     */
    private List<FramePartMemento> framePartMementos;
    /**
     * 视频玩动画框架生成
     */
    private List<TouchAnimPartMemento> frameTouchAnimPartMementos;

    /**
     * 是否为静态图片视频
     */
    private boolean isSlideshow = false;
    /**
     * 每张图片间隙时间
     */
    private double frameWaitTime;

    /**
     * 图片生成
     */
    private List<PicPartMemento> picPartMementos;

    /**
     * 保存视频地址;
     */
    private String saveVideoPath;

    /**
     * Every list starts empty rather than null, so the add methods can append without a null
     * check.
     */
    public ProjectMemento() {
        videoPartMementos = new ArrayList<VideoPartMemento>();
        filterPartMementos = new ArrayList<FilterPartMemento>();
        addMusicPartMementos = new ArrayList<AddMusicPartMemento>();
        videoStickerMementos = new ArrayList<VideoStickerMemento>();
        touchAnimPartMementos = new ArrayList<TouchAnimPartMemento>();
        framePartMementos = new ArrayList<FramePartMemento>();
        frameTouchAnimPartMementos = new ArrayList<TouchAnimPartMemento>();
        picPartMementos = new ArrayList<PicPartMemento>();
    }

    /**
     * Serialization version tag; if instances are serialized, changing it makes earlier saved
     * projects fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 是否有效
     */
    public boolean checkValid() {
        // Video is tried first and || short-circuits, so when any clip file exists no picture
        // stream is opened. For example, no clips and one picture whose URI opens gives true,
        // while no clips and every picture failing to open gives false.
        return firstVideoPath() != null || firstPicUriPath() != null;
    }

    /**
     * 第一个视频路径
     */
    public String firstVideoPath() {
        // Returns the first clip path that is non-null, non-empty and names an existing file,
        // scanning in list order. For entries [null, "", "/a.mp4" missing, "/b.mp4" present] it
        // skips three and returns "/b.mp4". A null or empty list gives null.
        List<VideoPartMemento> vpList = getVideoPartMementos();
        if (vpList != null) {
            if (vpList.size() > 0) {
                for (VideoPartMemento vpm : vpList) {
                    if (vpm != null) {
                        String videoPath = vpm.getVideoSourcePath();
                        if (videoPath != null && !"".equals(videoPath) && new File(videoPath).exists()) {
                            return videoPath;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 第一个图片的地址
     */
    public String firstPicUriPath() {
        // Returns the first stored picture URI string whose stream can be opened, in list order.
        // Entries that are null, have a null URI, or fail to open are skipped, and the original
        // string is returned, not the parsed Uri.
        List<PicPartMemento> ppList = getPicPartMementos();
        if (ppList != null) {
            if (ppList.size() > 0) {
                for (PicPartMemento ppm : ppList) {
                    if (ppm != null) {
                        String pic = ppm.getUri();
                        if (pic != null) {
                            Uri uri = Uri.parse(pic);
                            InputStream input;
                            try {
                                // The stream is opened only to prove the content is reachable; it
                                // is closed straight away and nothing is read.
                                input = SharedState.sharedContext.getContentResolver().openInputStream(uri);
                                if (input != null) {
                                    // If close itself throws, the IOException branch catches it
                                    // and the loop moves on, so this picture is not returned even
                                    // though it opened.
                                    input.close();
                                    return pic;
                                }
                            } catch (FileNotFoundException e) {
                                // FileNotFoundException must be caught before IOException because
                                // it is a subclass; either way the error is logged and the next
                                // picture is tried.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        isCanvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    /**
     * 设置反转背景
     */
    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }

    public void setUseVignette(boolean useVignette) {
        isUseVignette = useVignette;
    }

    /**
     * 设置视频的音量
     */
    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    /**
     * 设置音乐的音量
     */
    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public boolean isCanvasScaleFollowVideo() {
        return isCanvasScaleFollowVideo;
    }

    /**
     * 返回是否反转
     */
    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public boolean isUseVignette() {
        return isUseVignette;
    }

    /**
     * Starts at 1 and is stored exactly as passed to setVideoVolume, with no range check;
     * musicVolume behaves the same.
     */
    public float getVideoVolume() {
        return videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Null until setBackgroundMemento is called; the constructor does not create one.
     */
    public BackgroundMemento getBackgroundMemento() {
        return backgroundMemento;
    }

    public void setBackgroundMemento(BackgroundMemento backgroundMemento) {
        this.backgroundMemento = backgroundMemento;
    }

    /**
     * Appends in call order with no duplicate or null check; firstVideoPath later skips null
     * entries.
     */
    public void addVideoPartMemento(VideoPartMemento memento) {
        videoPartMementos.add(memento);
    }

    /**
     * Returns the live list, not a copy, so additions or removals by the caller change this
     * project directly.
     */
    public List<VideoPartMemento> getVideoPartMementos() {
        return videoPartMementos;
    }

    public void addFilterPartMemento(FilterPartMemento memento) {
        filterPartMementos.add(memento);
    }

    public List<FilterPartMemento> getFilterPartMementos() {
        return filterPartMementos;
    }

    public void addMusicPartMemento(AddMusicPartMemento memento) {
        addMusicPartMementos.add(memento);
    }

    public List<AddMusicPartMemento> getAddMusicPartMementos() {
        return addMusicPartMementos;
    }

    public void addVideoStickerMemento(VideoStickerMemento memento) {
        videoStickerMementos.add(memento);
    }

    public List<VideoStickerMemento> getVideoStickerMementos() {
        return videoStickerMementos;
    }

    /**
     * Goes into touchAnimPartMementos; frame touch animations use the separate list filled by
     * addFrameTouchAnimPartMementos, though both hold TouchAnimPartMemento.
     */
    public void addTouchAnimPartMementos(TouchAnimPartMemento touchAnimPartMemento) {
        touchAnimPartMementos.add(touchAnimPartMemento);
    }

    public List<TouchAnimPartMemento> getTouchAnimPartMementos() {
        return touchAnimPartMementos;
    }

    public void addFramePartMemento(FramePartMemento framePartMemento) {
        framePartMementos.add(framePartMemento);
    }

    public List<FramePartMemento> getFramePartMementos() {
        return framePartMementos;
    }

    public void addFrameTouchAnimPartMementos(TouchAnimPartMemento touchAnimPartMemento) {
        frameTouchAnimPartMementos.add(touchAnimPartMemento);
    }

    public List<TouchAnimPartMemento> getFrameTouchAnimPartMementos() {
        return frameTouchAnimPartMementos;
    }

    /**
     * Pictures added here are the ones firstPicUriPath scans, in this order.
     */
    public void addPicPartMemento(PicPartMemento picPartMemento) {
        picPartMementos.add(picPartMemento);
    }

    public List<PicPartMemento> getPicPartMementos() {
        return picPartMementos;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public boolean isSlideshow() {
        return isSlideshow;
    }

    public void setSlideshow(boolean slideshow) {
        isSlideshow = slideshow;
    }

    /**
     * Project-level wait between pictures, separate from VideoPartMemento's own frameWaitTime; it
     * starts at 0 and isSlideshow starts false.
     */
    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }
}
