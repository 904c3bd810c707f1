/*
 * Models a video segment covering frames startFrame (inclusive) to endFrame (exclusive) of one
 * MediaSource. Its playback timing comes from the source frame rate and a speed factor. It also
 * carries rotation, mirror and flip flags and its own filter settings. Copies get a fresh
 * originator mark and separately copied filters, while mementos hold every value including the
 * mark, so restoring reproduces the part.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

/**
 * 视频片段 信息 数据的 封装 类
 */
public class VideoPart extends VideoPartBase {

	protected int startFrame;
	/** 结束 帧 */
	protected int endFrame;

	private boolean aloneFilter;// 不使用公共滤镜

	/** 一帧 播放 的 时长 (ms) */
	protected double frameWaitTime;
	/** 播放帧率) */
	protected float frameRate;

	/** 播放速度 */
	private float playSpeed = 1f;

	private boolean mirror;

	private boolean flip;

	private int rotate = 0;

	protected int speedFrameMom = -1;

	/** 资源指针 */
	private MediaSource source;
	private VideoPartFilters filterState;

	/**
	 * Creation time in milliseconds; copies get a new one, and restoring from a memento brings
	 * back the saved one.
	 */
	private long originatorMark;
  @Override
  public Object clone()
  {
    return this.copy();
  }

  @Override
  public ObjectMemento createMemento()
  {
    return this.toMemento();
  }

  @Override
  public VideoPartBase duplicate() {
    return copy();
  }

  public VideoPart(MediaSource source) {
		this.source = source;

		// Initial timing comes straight from the source, matching speed 1.
		this.frameWaitTime = source.getFrameDurationMs();
		this.frameRate = source.getFps();

		originatorMark = System.currentTimeMillis();

        filterState = new VideoPartFilters();
	}

	public VideoPart(MediaSource source, int startFrame, int endFrame) {
		this.source = source;

		this.frameWaitTime = source.getFrameDurationMs();
		this.frameRate = source.getFps();
		setFrameRange(startFrame, endFrame);

		originatorMark = System.currentTimeMillis();

        filterState = new VideoPartFilters();
	}

	public void setFrameRange(int startFrame, int endFrame) {
		Exception e=new Exception();
		e.printStackTrace();
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		// Duration is frame count times per-frame time, so it has to be recomputed whenever either
		// changes; e.g. 90 frames at 33.3 ms give about 3000.
		duration = frameWaitTime * getFrameCount();
	}

	/**
	 * 设置播放速度
	 *
	 * @param playSpeed
	 *
	 */
	public void setPlaySpeed(float playSpeed) {
		this.playSpeed = playSpeed;

		// Speed scales the source frame rate, not the current one, so repeated calls don't
		// compound. E.g. 30 fps at speed 2 gives rate 60 and frameWaitTime 16.67 ms. For 90 frames
		// that makes a duration of 1500, truncated to a whole number here.
		double oldRate = source.getFps();
		float rate = (float) (oldRate * this.playSpeed);
		speedFrameMom = -1;

		frameRate = rate;
		frameWaitTime = 1000.0 / rate;
		duration = (int) (frameWaitTime * getFrameCount());
	}

	public int getWidth(){
		return source.getWidth();
	}
	public int getHeight(){
		return source.getHeight();
	}
	public float getScaleX(){return source.getPaddingW();}
	public float getScaleY(){return source.getPaddingH();}
	public int getStartFrame() {
		return startFrame;
	}

	public int getEndFrame() {
		return endFrame;
	}

	/** 帧数 */
	public int getFrameCount() {
		// Half-open range, so equal start and end give zero frames and zero duration.
		return endFrame - startFrame;
	}



	public boolean containsFrame(long frame) {
		return frame >= startFrame && frame < endFrame;
	}

	public VideoPart copy() {
		// The constructor sets speed-1 timing first; setPlaySpeed then recomputes rate, wait time
		// and duration for the copied speed.
		VideoPart part = new VideoPart(this.source, startFrame, endFrame);
		part.aloneFilter = this.aloneFilter;
        part.setPlaySpeed(playSpeed);
        part.setMirror(mirror);
        part.setFlip(flip);
        part.setRotate(rotate);
        // The copy gets its own filter settings, so edits to it leave this part's filters
        // untouched.
        part.setFilterState(filterState.copy());
		return part;
	}

	public MediaSource getSource() {
		return source;
	}

	public VideoPartFilters getFilterState() {
		return filterState;
	}

	public void setFilterState(VideoPartFilters filterState) {
		this.filterState = filterState;
	}

	public boolean isAloneFilter() {
		return aloneFilter;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public float getPlaySpeed() {
		return playSpeed;
	}

	public int getRotate() {
		return rotate;
	}

    public void setRotate(int rotate) {
        // Wraps only once in each direction, so inputs from -360 to 719 land in 0..359, e.g. 450
        // becomes 90 and -90 becomes 270.
        int r = rotate;
        if (r >= 360) {
            r = r - 360;
        }
        if (r < 0) {
            r = r + 360;
        }
        this.rotate = r;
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


	public VideoPartMemento toMemento() {
		VideoPartMemento videoPartMemento = new VideoPartMemento();
		videoPartMemento.setVideoSourcePath(source.getPath());
		videoPartMemento.setFrameWaitTime(frameWaitTime);
		videoPartMemento.setFrameRate(frameRate);
		videoPartMemento.setPlaySpeedMultiple(playSpeed);
		videoPartMemento.setAloneFilter(aloneFilter);
        videoPartMemento.setRotate(rotate);
        videoPartMemento.setMirror(mirror);
        videoPartMemento.setFlip(flip);
		videoPartMemento.setStartFrameIndex(startFrame);
		videoPartMemento.setEndFrameIndex(endFrame);
		videoPartMemento.setSpeedFrameMom(speedFrameMom);
		videoPartMemento.setOriginatorMark(originatorMark);
		videoPartMemento
				.setVideoPartFiltersMemento(filterState.toMemento());

		return videoPartMemento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Memento types other than VideoPartMemento leave the part unchanged.
		if (!(memento instanceof VideoPartMemento)) {
		    return ;
        }
        VideoPartMemento videoPartMemento = (VideoPartMemento) memento ;
        this.frameWaitTime = videoPartMemento.getFrameWaitTime();
        this.frameRate = videoPartMemento.getFrameRate();
        this.playSpeed = videoPartMemento.getPlaySpeedMultiple();
        this.aloneFilter = videoPartMemento.isAloneFilter();
        this.rotate = videoPartMemento.getRotate();
        this.mirror = videoPartMemento.isMirror();
        this.flip = videoPartMemento.isFlip();
        this.startFrame = videoPartMemento.getStartFrameIndex();
        this.endFrame = videoPartMemento.getEndFrameIndex();
        this.speedFrameMom = videoPartMemento.getSpeedFrameMom();
		this.originatorMark = videoPartMemento.getOriginatorMark();
		// Recomputes duration from the restored wait time and frame range.
		this.setFrameRange(startFrame, endFrame);
		// Restores into the existing filter object, which also rebuilds its filter group.
		filterState.restoreFromMemento(videoPartMemento.getVideoPartFiltersMemento());
	}

	@Override
	public long getOriginatorMark() {
		return originatorMark;
	}
}
