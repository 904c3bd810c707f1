/*
 * Describes one video clip in a project: its source path, frame range and timing, playback speed,
 * orientation changes and an optional per-clip filter set. All of these are plain values stored as
 * set. ProjectMemento keeps a list of these, and its firstVideoPath reads getVideoSourcePath to
 * decide whether the project has a usable clip.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * 视频片段备忘录
 */
public class VideoPartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * May be null or empty; firstVideoPath skips such entries and also those whose file does not
     * exist.
     */
    private String videoSourcePath;
    private double frameWaitTime;

    /**
     * Both indices default to 0 and are not checked against each other or against the frame rate.
     */
    private int startFrameIndex;
    private int endFrameIndex;
    private float frameRate;

    private boolean aloneFilter;
    /**
     * Starts at 1, and rotate starts at 0, until their setters change them; neither value is
     * range-checked.
     */
    private float playSpeedMultiple = 1f;
    private int rotate = 0;
    private boolean mirror;
    private boolean flip;
    /**
     * Starts at -1 and changes only through setSpeedFrameMom.
     */
    private int speedFrameMom = -1;
    /**
     * Null until setVideoPartFiltersMemento is called; setting aloneFilter does not create it.
     */
    private VideoPartFiltersMemento videoPartFiltersMemento;

    public String getVideoSourcePath() {
        return videoSourcePath;
    }

    public void setVideoSourcePath(String videoSourcePath) {
        this.videoSourcePath = videoSourcePath;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public float getPlaySpeedMultiple() {
        return playSpeedMultiple;
    }

    public void setPlaySpeedMultiple(float playSpeedMultiple) {
        this.playSpeedMultiple = playSpeedMultiple;
    }

    public boolean isAloneFilter() {
        return aloneFilter;
    }

    public void setAloneFilter(boolean aloneFilter) {
        this.aloneFilter = aloneFilter;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public void setStartFrameIndex(int startFrameIndex) {
        this.startFrameIndex = startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public void setEndFrameIndex(int endFrameIndex) {
        this.endFrameIndex = endFrameIndex;
    }

    public int getSpeedFrameMom() {
        return speedFrameMom;
    }

    public void setSpeedFrameMom(int speedFrameMom) {
        this.speedFrameMom = speedFrameMom;
    }

    public VideoPartFiltersMemento getVideoPartFiltersMemento() {
        return videoPartFiltersMemento;
    }

    public void setVideoPartFiltersMemento(VideoPartFiltersMemento videoPartFiltersMemento) {
        this.videoPartFiltersMemento = videoPartFiltersMemento;
    }
}
