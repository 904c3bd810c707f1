/*
 * Holds the editable state of one video-editing project: export settings, volumes, a playback
 * position, and ordered lists of video, picture, filter, music, sticker, touch-animation and
 * per-frame overlay parts. Callers add, insert, look up and remove parts directly, and derive
 * timing from them: total duration, frame count, the frame index at a time and the picture slot at
 * a time. Slideshow mode switches all of these from video parts to picture parts. State is
 * snapshotted into a ProjectMemento and restored from one. On restore, live parts, decoders and
 * stickers that the snapshot still references are reused, and those it drops are released.
 */
package mobi.alriro.ffplayerlib.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.reverse.BaseReverseProcessor.ReverseMode;
import mobi.alriro.ffplayerlib.reverse.BaseReverseProcessor.ReverseOrder;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.BaseActivity;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Acts as a memento originator: createMemento delegates to buildMemento, restoreFromMemento
 * accepts only a ProjectMemento, and getOriginatorMark reports the construction time.
 */
public class ProjectData implements ObjectOriginator{
	
	/**
	 * Static, so one activity reference is shared by every ProjectData instance.
	 */
	public static BaseActivity hostActivity;

	private ResolutionLevel resolution = ResolutionLevel.DPI_1080;
	private double frameWaitTime; //每帧播放时间
	private Rotation rotation = Rotation.ROTATE_0;
	private BackgroundRes background;
	private boolean bgMirrorFlag = false;
	/**
	 * Starts at -1 until setVideoScale is called; the value is copied into and out of the memento
	 * unchanged.
	 */
	private float videoScale = -1;
	private boolean slideshow;
	
	private float videoVolume = 1.0f; //视频音量
	private float musicVolume = 1.0f; //音乐音量
	protected String saveVideoPath = ""; //保存视频路径
	private BitmapHolder canvasRatio; //画布比例
	private int frameRate = 6; //帧率
	private int audioBitrate = 128000; //声音比特率
	private ReverseOrder playMode = ReverseOrder.NONE;
	private ReverseMode reverseMode = ReverseMode.REVERSE;
	/**
	 * Set only by setFrameIndex and not part of the memento, so restoring a snapshot leaves the
	 * current position as it was.
	 */
	private int frameIndex; //当前帧索引

	private boolean canvasScaleFollowVideo = true; //视频的缩放和画布的缩放等比例

	private List<VideoPart> videoParts = new ArrayList<VideoPart>(); //视频对象
	/**
	 * A CopyOnWriteArrayList, unlike the other part lists, so iterating picture parts in
	 * getDuration or buildMemento does not fail while another thread adds or removes one.
	 */
	private List<PicPart> picParts = new CopyOnWriteArrayList<PicPart>(); //图片对象
	private List<FilterPart> filterParts = new ArrayList<FilterPart>(); //视频合成的滤镜部件
	private List<AddMusicPart> musicParts = new ArrayList<AddMusicPart>(); //music部件
	private List<AbsTouchAnimPart> touchAnimParts = new ArrayList<AbsTouchAnimPart>();
	/**
	 * Mixes FramePart and AbsTouchAnimPart entries; buildMemento splits them by runtime type into
	 * two memento lists.
	 */
	private List<TimeRange> framePartList = new ArrayList<TimeRange>(); //所有帧上面信息对象（包含FramePart和AbsTouchAnimPart）

	private boolean useVignette;
	private List<VideoSticker> stickers = new ArrayList<VideoSticker>();

	/**
	 * Replaced by updateTimeFormat; each replacement is given the GMT zone so millisecond values
	 * format as elapsed time instead of local clock time.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Not stored in the memento, so an instance keeps its own mark after a restore.
	 */
	private long creationTime;

	@Override
	public ObjectMemento createMemento() {
		// Returns the full snapshot; see buildMemento for which fields are captured.
		return buildMemento();
	}

	public ProjectData(){
		// Without the GMT zone, formatting 0 ms would print the local offset instead of 00:00:00.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		creationTime = System.currentTimeMillis();
	}

	/**
	 * 更新视频的时间格式
	 */
	public void updateTimeFormat() {
		// getDuration is in milliseconds, so dividing by 1000 gives seconds; 3,700,000 ms is 3700
		// s, which is over 3600 and picks HH:mm:ss. Exactly one hour (3600 s) is not over 3600 and
		// keeps mm:ss.
		long duration = getDuration();
		if((duration / 1000) > 3600) {
			timeFormat = new SimpleDateFormat("HH:mm:ss");
			timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		}else {
			timeFormat = new SimpleDateFormat("mm:ss");
			timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		}
	}

	/**
	 * 将double类型的时间转换成类似 00:02:00 这种格式输出
	 */
	public String formatTime(double timeMills) {
		// DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so with
		// the GMT zone 125000.0 prints "02:05" under mm:ss.
		return timeFormat.format(timeMills);
	}
	/**
	 * 获取视频导出分辨率
	 * @return
	 */
	public ResolutionLevel getResolution() {
		return resolution;
	}

	/**
	 * 设置视频导出分辨率
	 * @param resolution
	 * @return
	 */
	public ProjectData setResolution(ResolutionLevel resolution) {
		this.resolution = resolution;
		return this;
	}

	/**
   	* 创建保存视频路径
   	*/
   	public void createSaveFile() {
   		// When external storage yields null, nothing is created and saveVideoPath keeps its
   		// previous value.
   		File sdPath = Environment.getExternalStorageDirectory();  
		
		// The file name has one-second resolution, so two calls within the same second build the
		// same path.
		String time = (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")).format(new Date(System.currentTimeMillis()));
		if (sdPath != null ){
			String mPath = sdPath.getAbsolutePath() + "/" + PlayerGlobals.saveDirName;
   			String mString = mPath + "/";
   			// saveVideoPath is assigned before the directory and file are made, so it stays set
   			// even if createNewFile throws.
   			saveVideoPath = mPath +  "/video_" + time + ".mp4";

   			File path1 = new File(mString);  
   			if (!path1.exists()) {
   				path1.mkdirs();  
   			}

   			File file = new File(saveVideoPath);
   			try {
   				// createNewFile returns false without error when the file already exists, so the
   				// existing path is reused.
   				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取背景资源
	 * @return
	 */
	public BackgroundRes getBackground() {
		return background;
	}

	/**
	 * 设置背景资源
	 * @param background
	 * @return
	 */
	public ProjectData setBackground(BackgroundRes background) {
		this.background = background;
		return this;
	}

	
	/**
	 * 获取保存视频的路径
	 * @return
	 */
	public String getSaveVideoPath() {
		return saveVideoPath;
	}

	/**
	 * 添加视频部件
	 * @param videoPart
	 */
	public void addVideoPart(VideoPart videoPart) {
		videoParts.add(videoPart);
	}

	/**
	 * 添加图片部件
	 * @param picPart
	 */
	public void addPicPart(PicPart picPart) {
		picParts.add(picPart);
	}

	public void addFilterPart(FilterPart part){
		filterParts.add(part);
	}

	/**
	 * 在最后添加一个FramePart
	 * @param frame
	 */
	public void addFramePart(TimeRange frame){
		framePartList.add(frame);
	}

	/**
	 * 插入视频部件
	 * @param index
	 * @param videoPart
	 */
	public void insertVideoPart(int index,VideoPart videoPart) {
		// Index equal to size appends at the end; a null part or an out-of-range index is ignored
		// without notice.
		if (videoPart == null || index < 0 || index > videoParts.size()) {
			return;
		}
		videoParts.add(index, videoPart);
	}

	/**
	 * 插入图片部件
	 * @param index
	 * @param picPart
	 */
	public void insertPicPart(int index,PicPart picPart) {
		if (picPart == null || index < 0 || index > picParts.size()) {
			return;
		}
		picParts.add(index, picPart);
	}
	
	/**
	 * 移除视频部件
	 * @param videoPart
	 */
	public void removeVideoPart(VideoPart videoPart) {
		videoParts.remove(videoPart);
	}
	
	/**
	 * 移除图片部件
	 * @param picPartIndex
	 */
	public void removePicPart(int picPartIndex) {
		// Removes by position, not by object, unlike removeVideoPart and removeFilterPart.
		picParts.remove(picPartIndex);
	}

	/**
	 * 移除滤镜部件
	 * @param part
	 */
	public void removeFilterPart(FilterPart part){
		filterParts.remove(part);
	}

	/**
	 * 移除帧部件
	 * @param frame
	 */
	public void removeFramePart(TimeRange frame){
		// The entry is taken out of the list first; only FramePart entries are then released here,
		// while other TimeRange types are just removed.
		framePartList.remove(frame);
		if (frame instanceof FramePart){
			FramePart ff=(FramePart) frame;
			ff.release();
		}
	}
	/**
	 * 获取视频部件序号
	 * @param videoPart
	 * @return
	 */
	public int indexOfVideoPart(VideoPart videoPart) {
		return videoParts.indexOf(videoPart);
	}
	
	/**
	 * 获取视频部件
	 * @return
	 */
	public List<VideoPart> getVideoParts() {
		return videoParts;
	}

	/**
	 * 获取图片部件
	 * @return
	 */
	public List<PicPart> getPicParts() {
		return picParts;
	}

	/**
	 * 画面合成的滤镜部件
	 * @return
	 */
	public List<FilterPart> getFilterParts(){
		return filterParts;
	}

	/**
	 * 获取FramePart时间部件
	 * @return
	 */
	public List<TimeRange> getFrameParts(){
		return framePartList;
	}

	
	/**
	 * 根据视频索引，获取视频部件
	 * @param index
	 * @return
	 */
	public VideoPart getVideoPart(int index) {
		// An index at or past the end returns null instead of throwing; getPicPart and
		// getFilterPart follow the same rule.
		if (videoParts != null && videoParts.size() > index) {
			return videoParts.get(index);
		}
		return null;
	}

	/**
	 * 根据图片索引，获取图片部件
	 * @param index
	 * @return
	 */
	public PicPart getPicPart(int index) {
		if (picParts != null && picParts.size() > index) {
			return picParts.get(index);
		}

		return null;
	}

	public FilterPart getFilterPart(int index){
		if (filterParts!=null && (filterParts.size()>index)){
			return filterParts.get(index);
		}

		return null;
	}
	
	/**
	 * 获取视频部件个数
	 * @return
	 */
	public int getVideoPartCount() {
		if (videoParts != null) {
			return videoParts.size();
		}
		
		return 0;
	}
	
	/**
	 * 获取图片部件个数
	 * @return
	 */
	public int getPicPartCount() {
		if (picParts != null) {
			return picParts.size();
		}
		
		return 0;
	}

	public int getFilterPartCount(){
		if (filterParts != null){
			return filterParts.size();
		}

		return 0;
	}

	/**
	 * 获取FramePart个数
	 * @return
	 */
	public int getFramePartCount(){
		if (framePartList!=null){
			return framePartList.size();
		}
		return 0;
	}



	/**
	 * 添加music部件
	 */
	public void addMusicPart(AddMusicPart musicPart){
		Log.i("MyData"," add music part ");
		musicParts.add(musicPart);
	}


	/**
	 * 获取music部件数量
	 * @return
	 */
	public int getMusicPartCount() {
		if (musicParts!=null){
			return musicParts.size();
		}
		return 0;
	}


	/**
	 * 获得添加的动画效果
	 * @return
	 */
	public List<AbsTouchAnimPart> getTouchAnimParts() {
		return touchAnimParts;
	}

	public void removeTouchAnimPart(AbsTouchAnimPart animPart){
		// Locks on the list itself, the same monitor the restore methods use for this list.
		synchronized (touchAnimParts) {
			AbsTouchAnimPart tap;
			int i = 0;
			int k = -1;

			for (AbsTouchAnimPart t : touchAnimParts) {
				// Matches by runtime class, not identity, so any part of the same type as the
				// argument counts; the last matching position wins and only that one is removed.
				if (t.getClass()==animPart.getClass()){
					k = i;
				}
				i++;
			}

			if (k != -1) {
				tap = touchAnimParts.remove(k);
				if (tap != null) {
					// The removed part is released after leaving the list, so it is not in use
					// through touchAnimParts when its resources go.
					tap.release();
					tap = null;
				}
			}
		}
	}

	/**
	 * 获取music部件
	 * @return
	 */
	public List<AddMusicPart> getMusicParts() {
		return musicParts;
	}


	/**
	 * 获得帧等待时间
	 * @return
	 */
	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	/**
	 * 设置帧等待时间
	 * @param frameWaitTime
	 * @return
	 */
	public ProjectData setFrameWaitTime(double frameWaitTime) {
		this.frameWaitTime = frameWaitTime;
		return this;
	}

	/**
	 * 获取旋转
	 * @return
	 */
	public Rotation getRotation() {
		return rotation;
	}

	/**
	 * 设置旋转
	 * @param rotation
	 * @return
	 */
	public ProjectData setRotation(Rotation rotation) {
		this.rotation = rotation;
		return this;
	}

	/**
	 * 是否采用背景镜像
	 * @return
	 */
	public boolean isBgMirrorFlag() {
		return bgMirrorFlag;
	}

	/**
	 * 设置背景镜像标记
	 * @param bgMirrorFlag
	 */
	public void setBgMirrorFlag(boolean bgMirrorFlag) {
		this.bgMirrorFlag = bgMirrorFlag;
	}

	/**
	 * 获取视频贴纸
	 * @return
	 */
	public List<VideoSticker> getStickers() {
		return stickers;
	}

	public boolean isUseVignette() {
		return useVignette;
	}

	/**
	 * 获取播放总时间
	 * @return
	 */
	public long getDuration() {
		// Sums in milliseconds. Slideshow sums picture lengths; otherwise it sums video part
		// durations and doubles them for combined forward-and-reverse play modes.
		long time=0;
		if (slideshow) {
			for (PicPart p : picParts) {
				time += p.getLengthInTime();
			}
		}else{
			if (playMode != ReverseOrder.NONE){
				for (VideoPart v : videoParts) {
					time += v.getDuration();
				}
				// Example: parts of 3000 ms and 2000 ms give 5000, and ORIGINAL_REVERSE or
				// REVERSE_ORIGINAL doubles it to 10000 because the clip plays once in each
				// direction. Any other non-NONE mode keeps 5000.
				if(playMode==ReverseOrder.ORIGINAL_REVERSE || playMode==ReverseOrder.REVERSE_ORIGINAL){
					time*=2;
				}
			}else{
				for (VideoPart v : videoParts) {
					time += v.getDuration();
				}
			}
		}
		
		return time;
	}

	/**
	 *  获取帧数
	 * @return
	 */
	public int getFrameCount() {
		int frameCount = 0;
		
		if (slideshow) {
			for (PicPart p : picParts) {
				frameCount += p.getFrameCount();
			}
		}else{
			for (VideoPart v : videoParts) {
				frameCount += v.getFrameCount();
			}
		}

		return frameCount;
	}

	/**
	 * 根据时间点获取当前帧索引
	 * @param time
	 * @return
	 */
	public int getFrameIndexAt(long time){
		List<VideoPart> parts ;
		int frameIndex=0;
		// Video mode walks parts in order, adding each part's frame count until the part that
		// contains the time is reached.
		if (!slideshow){
			parts=getVideoParts();
			long pastTime=0;

			for (VideoPart p:parts){
				pastTime+=p.getDuration();
				if (pastTime>time){
					// Example: part A of 2000 ms with 50 frames, then part B of 1000 ms with a 40
					// ms frame wait. Time 2500 passes A (index 50), lands in B with 500 ms,
					// round(500/40)=round(12.5)=13, so 63 is returned.
					double temp=time-(pastTime-p.getDuration());
					int index=(int)Math.round((temp/p.getFrameWaitTime()));
					frameIndex+=index;
					return frameIndex;
				}
				// When the time is at or past the end of every part, the loop ends with the total
				// frame count as the result.
				frameIndex+=p.getFrameCount();
			}
		}else{
			// Slideshow uses the project-wide frame wait and truncates; for example 1000 ms at 40
			// ms per frame gives 25.
			return (int)(time/getFrameWaitTime());
		}

		return frameIndex;
	}

	/**
	 * 根据时间点获取图片部件索引(槽)
	 * @param time
	 * @return
	 */
	public int getPicPartIndexAt(long time){
		List<PicPart> parts ;
		long pictureIndex=0;

		parts=getPicParts();
		// Boundaries are inclusive. With lengths 3000 and 2000, time 3000 gives slot 0, 3001 gives
		// slot 1, and 9000 also gives 1 because a time past the end clamps to the last slot.
		for(int i=0;i<parts.size();i++){
			PicPart p=parts.get(i);
			pictureIndex += p.getLengthInTime();

			if(time<=pictureIndex){
				return i;
			}else if(i == parts.size()-1){
				return i;
			}
		}
		// Reached only when there are no picture parts.
		return 0;
	}


	public int getFrameIndex() {
		return frameIndex;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public float getVideoScale() {
		return videoScale;
	}

	public void setVideoScale(float videoScale) {
		this.videoScale = videoScale;
	}

	/**
	 * 获得视频声音大小
	 */
	public float getVideoVolume() {
		return videoVolume;
	}

	/**
	 * 设置视频声音大小
	 */
	public void setVideoVolume(float videoVolume) {
		this.videoVolume = videoVolume;
	}

	/**
	 * 获取音乐声音大小
	 * @return
	 */
	public float getMusicVolume() {
		return musicVolume;
	}
	/**
	 * 设置音乐声音大小
	 * @param musicVolume
	 */
	public void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
	}

	/**
	 * 获取画布比例
	 */
	public BitmapHolder getCanvasRatio() {
		return canvasRatio;
	}

	/**
	 * 设置画布比例
	 * @param canvasRatio
	 */
	public void setCanvasRatio(BitmapHolder canvasRatio) {
		this.canvasRatio = canvasRatio;
	}

	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * 设置播放的帧率
	 * @param frameRate
	 */
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	
	public boolean isSlideshow() {
		return slideshow;
	}

	public void setSlideshow(boolean slideshow) {
		this.slideshow = slideshow;
	}

	/**
	 * 是否视频缩放和画布百分比相同
	 * @return
	 */
	public boolean isCanvasScaleFollowVideo() {
		return canvasScaleFollowVideo;
	}

	/**
	 * 设置视频缩放和画布百分比为相同比例
	 * @param canvasScaleFollowVideo
	 */
	public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
		this.canvasScaleFollowVideo = canvasScaleFollowVideo;
	}

	/**
	 * 创建项目数据备份
	 * @return
	 */
	public ProjectMemento buildMemento() {
		// Resolution, rotation, frame rate, audio bitrate, play mode, reverse mode, canvas ratio
		// and frame index are not copied, so a restore leaves those fields unchanged.
		ProjectMemento mem = new ProjectMemento();
		mem.setBgMirrorFlag(bgMirrorFlag);
		mem.setCanvasScaleFollowVideo(canvasScaleFollowVideo);
		mem.setMusicVolume(musicVolume);
		mem.setVideoVolume(videoVolume);
		mem.setUseVignette(useVignette);
		mem.setVideoScale(videoScale);
		// Stores the duration computed now from the parts and play mode, not a separate field.
		mem.setDuration(getDuration());
		mem.setSaveVideoPath(saveVideoPath);
		mem.setSlideshow(slideshow);
		mem.setFrameWaitTime(frameWaitTime);


		// A null background is left unset in the memento, which restoreFromMemento reads back as
		// clearing the background.
		if (background != null) {
			mem.setBackgroundMemento((BackgroundMemento)background.createMemento());
		}

		for (VideoPart vp : videoParts) {
			mem.addVideoPartMemento(vp.toMemento());
		}

		for (PicPart pp : picParts) {
			mem.addPicPartMemento(pp.toMemento());
		}

		for(FilterPart fp: filterParts){
			mem.addFilterPartMemento(fp.toMemento());
		}

		for (AddMusicPart amp : musicParts) {
			mem.addMusicPartMemento(amp.buildMemento());
		}
		
		for (VideoSticker vs : stickers) {
			mem.addVideoStickerMemento(vs.createMemento());
		}

		for (AbsTouchAnimPart tp : touchAnimParts) {
			mem.addTouchAnimPartMementos(tp.createMemento());
		}

		// Frame entries go to two separate memento lists by type, so after a restore all FramePart
		// entries come before the AbsTouchAnimPart entries, whatever their original interleaving.
		for (TimeRange tr:framePartList){
			if (tr instanceof FramePart){
				FramePart f=(FramePart)tr;
				mem.addFramePartMemento(f.createMemento());
			}else if (tr instanceof AbsTouchAnimPart){
				AbsTouchAnimPart anim=(AbsTouchAnimPart)tr;
				mem.addFrameTouchAnimPartMementos(anim.createMemento());
			}
		}
		return mem;
	}

	/**
	 * 根据项目数据备份构建项目数据
	 * @param mem
	 */
	@Override
	public void restoreFromMemento(ObjectMemento mem) {
		// Any other memento type is ignored and nothing changes.
		if (mem instanceof ProjectMemento) {
			ProjectMemento pm = (ProjectMemento) mem;
			bgMirrorFlag = pm.isBgMirrorFlag();
			canvasScaleFollowVideo = pm.isCanvasScaleFollowVideo();
			musicVolume = pm.getMusicVolume();
			videoVolume = pm.getVideoVolume();
			useVignette = pm.isUseVignette();
			videoScale = pm.getVideoScale();
			saveVideoPath = pm.getSaveVideoPath();
			slideshow = pm.isSlideshow();
			frameWaitTime = pm.getFrameWaitTime();

			//restore background


			if (pm.getBackgroundMemento() != null) {
				BackgroundMemento bm = pm.getBackgroundMemento();
				// The memento builds its own BackgroundRes instance, which is then filled from the
				// same memento.
				background = bm.createBackgroundRes();
				background.restoreFromMemento(bm);
			} else {
				background = null;
			}

			// The context comes from PlayerGlobals, so it must be set before a restore. The parts
			// below are restored in a fixed order; the spotlight filter receives this object while
			// being rebuilt.
			if (background != null) {
				background.setContext(PlayerGlobals.context);
			}


			//restore videoparts
			restoreVideoParts(pm);

			//restore picparts
			restorePicParts(pm);

			//restore filters
			restoreFilterParts(pm);

			//restore music parts
			restoreMusicParts(pm);

			//restore stickers
			restoreStickers(pm);

			//restore touch anim parts
			restoreTouchAnimParts(pm);

		//restore FramePart
			restoreFrameParts(pm);
		}
	}


	/**
	 * 用于恢复视频部件，
	 * 对于视频部需要恢复之前的视频部件
	 * @param pm
	 */
	private void restoreVideoParts(ProjectMemento pm) {
		// Two paths: with no live parts, everything is built from the memento; otherwise live
		// parts the memento still matches are reused and their decoders kept.
		synchronized (videoParts) {
			// Decoders are shared by path within one call, so two parts cut from the same file
			// open it once.
			if (videoParts.size() <= 0) {
				List<VideoPartMemento> vms = pm.getVideoPartMementos();
				List<MediaSource> mediaSource = new ArrayList<MediaSource>();
				if (vms.size() > 0) {
					for (VideoPartMemento vm : vms) {
						String path = vm.getVideoSourcePath();
						File file = new File(path);
						// Memento entries whose source file no longer exists are skipped, so the
						// restored list can be shorter than the memento's.
						if (!file.exists()) {
							continue;
						}
						MediaSource decoder = null;
						for (MediaSource vd : mediaSource) {
							if (path.equals(vd.getPath())) {
								decoder = vd;
								break;
							}
						}
						if (decoder == null) {
							decoder = new VideoDecoder();
							// Screens 1080 pixels wide or more get a secondary decoding path; the
							// width is read from PlayerGlobals.context.
							boolean isHighVersion = ScreenInfoUtil.getScreenWidth(PlayerGlobals.context) >= 1080;
							decoder.setHasSecondary(isHighVersion);
							decoder.open(path);
							mediaSource.add(decoder);
						}
						VideoPart vp = new VideoPart(decoder);
						vp.restoreFromMemento(vm);
						videoParts.add(vp);
					}
				}
			} else {
				List<VideoPart> tempVideoParts = new ArrayList<VideoPart>();
				List<VideoPartMemento> vms = pm.getVideoPartMementos();
				List<MediaSource> mediaSource = new ArrayList<MediaSource>();
				// Collects each distinct decoder currently in use so new parts can reuse one by
				// path and unused ones can be closed afterwards.
				for (VideoPart vp : videoParts) {
					if (mediaSource.contains(vp.getSource()) == false) {
						mediaSource.add(vp.getSource());
					}
				}
				for (VideoPartMemento vm : vms) {
					VideoPart vpart = null;
					for (VideoPart vp : videoParts) {
						// The memento decides whether it corresponds to a live part; a match is
						// updated in place and keeps its decoder.
						if (vm.contains(vp)) {
							vpart = vp;
							break;
						}
					}
					if (vpart != null) {
						tempVideoParts.add(vpart);
						vpart.restoreFromMemento(vm);
					} else {
						String path = vm.getVideoSourcePath();
						File file = new File(path);
						if (!file.exists()) {
							continue;
						}
						MediaSource decoder = null;
						for (MediaSource vd : mediaSource) {
							if (vd.getPath().equals(path)) {
								decoder = vd;
								break;
							}
						}
						if (decoder == null) {
							decoder = new VideoDecoder();
							boolean isHighVersion = ScreenInfoUtil.getScreenWidth(PlayerGlobals.context) >= 1080;
							decoder.setHasSecondary(isHighVersion);
							decoder.open(path);
							mediaSource.add(decoder);
						}
						vpart = new VideoPart(decoder);
						vpart.restoreFromMemento(vm);
						tempVideoParts.add(vpart);
					}
				}
				// The list is replaced only after every part is built, so the order follows the
				// memento and the list is never half cleared while decoders are still opening.
				videoParts.clear();
				videoParts.addAll(tempVideoParts);
				// Collects decoders still referenced after the swap.
				List<MediaSource> des = new ArrayList<MediaSource>();
				for (VideoPart vp : videoParts) {
					if (des.indexOf(vp.getSource()) < 0) {
						des.add(vp.getSource());
					}
				}
				// Any decoder that was in use or opened during this call but is no longer
				// referenced goes here. Example: live parts on a.mp4 and b.mp4 and a memento
				// naming only a.mp4 closes b.mp4's decoder.
				List<MediaSource> ddes = new ArrayList<MediaSource>();
				for (MediaSource de : mediaSource) {
					if (des.contains(de) == false) {
						ddes.add(de);
					}
				}
				for (MediaSource de : ddes) {
					de.close();
				}
			}
		}
	}

	/**
	 * 用于恢复图片部件
	 * @param pm
	 */
	private void restorePicParts(ProjectMemento pm) {
		synchronized (picParts) {
			//restore picparts
			List<PicPartMemento> pms = pm.getPicPartMementos();
			// Old parts drop their image bytes before being discarded; picture parts are always
			// rebuilt fresh, never reused.
			if(picParts.size()>0){
				for (PicPart p : picParts) {
					p.clearImageBytes();
				}
			}
			picParts.clear();
			// A null memento list leaves picParts empty, unlike filters, where a null list keeps
			// the current filters.
			if (pms != null) {
				for (PicPartMemento pmem : pms) {
					// Constructed with 0 and then filled entirely from the memento.
					PicPart p = new PicPart(0);
					p.restoreFromMemento(pmem);
					picParts.add(p);
				}
			}
		}
	}

	/**
	 * 用于恢复滤镜部件
	 * @param pm
	 */
	private void restoreFilterParts(ProjectMemento pm){
		synchronized (filterParts) {
			List<FilterPartMemento> fms = pm.getFilterPartMementos();

			// With a null list nothing changes; otherwise the new list is built first and swapped
			// in afterwards.
			if (fms != null) {
				List<FilterPart> ps = new ArrayList<FilterPart>();
				for (FilterPartMemento fm : fms) {
					if (fm instanceof SpotlightFilterPartMemento) {

						// Placeholder arguments are overwritten by restoreFromMemento; the
						// spotlight filter is the one part built with a reference to this project.
						SpotlightFilterPart sf = new SpotlightFilterPart(GPUFilterType.NOFILTER,0,0,this);
						sf.restoreFromMemento(fm);
						ps.add(sf);
					} else if (fm instanceof MultipleFilterPartMemento) {
						MultipleFilterPart mf = new MultipleFilterPart();
						mf.restoreFromMemento(fm);
						ps.add(mf);
					} else {
						FilterPart mf = new FilterPart();
						mf.restoreFromMemento(fm);
						ps.add(mf);
					}
				}
				filterParts.clear();
				filterParts.addAll(ps);
			}
		}
	}


	/**
	 * 用于恢复音乐部件
	 * @param pm
	 */
	private void restoreMusicParts(ProjectMemento pm){
		List<AddMusicPartMemento> aps = pm.getAddMusicPartMementos();
		synchronized (musicParts) {
			//restore musicparts
			if (musicParts.size() > 0) {
				List<MediaAudioSource> mediaSource = new ArrayList<MediaAudioSource>();
				List<AddMusicPart> mps = new ArrayList<AddMusicPart>();
				for (AddMusicPart musicPart : musicParts) {
					if (mediaSource.contains(musicPart.getAudioPart().getSource()) == false) {
						mediaSource.add((MediaAudioSource) musicPart.getAudioPart().getSource());
					}
				}
				for (AddMusicPartMemento apm : aps) {
					AddMusicPart append = null;
					for (AddMusicPart append1 : musicParts) {
						if (apm.contains(append1)) {
							append = append1;
							break;
						}
					}
					if (append != null) {
						mps.add(append);
						append.restoreFromMemento(apm);
					} else {
						String path = apm.getAudioPartMemento().getAuidoPath();
						File file = new File(path);
						// Missing audio files are skipped, so those music parts are dropped.
						if (!file.exists()) {
							continue;
						}
						MediaAudioSource decoder = null;
						for (MediaAudioSource vd : mediaSource) {
							if (vd.path.equals(path)) {
								decoder = vd;
								break;
							}
						}
						if (decoder == null) {
							decoder = new MediaAudioSource();
							decoder.open(path);
							mediaSource.add(decoder);
						}
						AudioPart ap = new AudioPart(decoder);
						append = new AddMusicPart(ap);
						append.restoreFromMemento(apm);
						mps.add(append);
					}
				}
				// Re-entering the monitor already held is allowed by Java, so this nested block
				// does not block.
				synchronized (musicParts) {
					musicParts.clear();
					musicParts.addAll(mps);
					List<MediaAudioSource> des = new ArrayList<MediaAudioSource>();
					for (AddMusicPart musicPart : musicParts) {
						if (des.contains(musicPart.getAudioPart().getSource()) == false) {
							des.add((MediaAudioSource) musicPart.getAudioPart().getSource());
						}
					}
					List<MediaAudioSource> ddes = new ArrayList<MediaAudioSource>();
					for (MediaAudioSource de : mediaSource) {
						if (des.contains(de) == false) {
							ddes.add(de);
						}
					}
					// Unreferenced audio sources are released only after the list swap, so no part
					// in musicParts still points at them.
					for (MediaAudioSource de : ddes) {
						de.release();
					}
				}
			} else {
				// With no live music parts, all parts come from the memento, sharing one audio
				// source per path within this call.
				List<MediaAudioSource> decs = new ArrayList<MediaAudioSource>();
				synchronized (musicParts) {
					if (aps.size() > 0) {
						for (AddMusicPartMemento apm : aps) {
							String path = apm.getAudioPartMemento().getAuidoPath();
							File file = new File(path);
							if (!file.exists()) {
								continue;
							}
							MediaAudioSource decoder = null;
							for (MediaAudioSource vd : decs) {
								if (path.equals(vd.path)) {
									decoder = vd;
									break;
								}
							}
							if (decoder == null) {
								decoder = new MediaAudioSource();
								decoder.open(path);
								decs.add(decoder);
							}
							AudioPart ap = new AudioPart(decoder);
							AddMusicPart amp = new AddMusicPart(ap);
							amp.restoreFromMemento(apm);
							musicParts.add(amp);

						}
					}
				}
			}
		}
	}


	private void restoreStickers(ProjectMemento pm) {
		List<VideoStickerMemento> vsms = pm.getVideoStickerMementos();
		synchronized (stickers) {
			// Live stickers matched by the memento are reused; others are created from the
			// memento, and stickers left out are released after the swap.
			if (stickers.size() > 0) {
				List<VideoSticker> vss = new ArrayList<VideoSticker>();
				for (VideoStickerMemento vsm : vsms) {
					VideoSticker vstemp = null;
					for (VideoSticker vs : stickers) {
						// The search does not stop at the first match, so the last matching
						// sticker is the one kept.
						if (vsm.contains(vs)) {
							vstemp = vs;
						}
					}
					if (vstemp == null) {
						// createVideoSticker may return null, in which case that memento entry is
						// dropped.
						vstemp = vsm.createVideoSticker();
					}
					if (vstemp != null) {
						vstemp.restoreFromMemento(vsm);
						vss.add(vstemp);
					}
				}
				// Collects stickers the new list no longer holds, so they can be released once the
				// list is swapped.
				List<VideoSticker> rels = new ArrayList<VideoSticker>();
				for (VideoSticker v : stickers) {
					if (vss.contains(v) == false) {
						rels.add(v);
					}
				}
				stickers.clear();
				stickers.addAll(vss);
				for (VideoSticker v : rels) {
					v.release();
				}
			} else {
				// Null memento entries are skipped here; the reuse branch above does not check for
				// them.
				for (VideoStickerMemento vsm : vsms) {
					if (vsm == null)
						continue;
					VideoSticker vs = vsm.createVideoSticker();
					if (vs != null) {
						vs.restoreFromMemento(vsm);
						stickers.add(vs);
					}
				}
			}
		}
	}

	private void restoreTouchAnimParts(ProjectMemento pm){
		List<TouchAnimPartMemento> tapm=pm.getTouchAnimPartMementos();
		// A null list leaves the current touch animation parts untouched.
		if (tapm==null)
			return;
		synchronized (touchAnimParts){
			// Touch animation parts are never reused: every live one is released and all are
			// recreated from type through the factory.
			if (touchAnimParts.size()>0){
				for (AbsTouchAnimPart tap:touchAnimParts){
					tap.release();
				}
			}
			touchAnimParts.clear();
			for (TouchAnimPartMemento  tapmemento:tapm){
				// The factory may return null for a type it cannot build, and such entries are
				// skipped.
				AbsTouchAnimPart tap=AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerGlobals.context,tapmemento.getTouchStickerAnimType());
				if (tap!=null){
					tap.restoreFromMemento(tapmemento);
					touchAnimParts.add(tap);
				}
			}
		}
	}


	/**
	 * 恢复FramePart、AbsTouchAnimPart对象
	 * @param pm
	 */
	private void restoreFrameParts(ProjectMemento pm){
		List<FramePartMemento> fpms=pm.getFramePartMementos();
		// A null FramePart list returns before the touch-animation frame entries are read, so
		// neither kind is restored.
		if (fpms==null)
			return;
		List<TouchAnimPartMemento> fatms=pm.getFrameTouchAnimPartMementos();
		synchronized (framePartList){
			// Both FramePart and AbsTouchAnimPart entries are released before the list is cleared,
			// since each is rebuilt below.
			if (framePartList.size()>0){
				for (TimeRange tr:framePartList){
					if (tr instanceof FramePart){
						FramePart ffp=(FramePart)tr;
						ffp.release();
					}
					if (tr instanceof AbsTouchAnimPart){
						AbsTouchAnimPart atap=(AbsTouchAnimPart) tr;
						atap.release();
					}
				}
			}

			// FrameParts are added first and touch animation entries after, giving the order
			// described in buildMemento.
			framePartList.clear();
			for (FramePartMemento fpm:fpms){
				FramePart fp=FramePart.CreateFramePartFromType(fpm.getFramePartType());
				if(fp!=null){
					fp.restoreFromMemento(fpm);
					framePartList.add(fp);
				}
			}

			// Built with PlayerGlobals.context, as in restoreTouchAnimParts; entries the factory
			// cannot build are skipped.
			for (TouchAnimPartMemento tapm:fatms){
				AbsTouchAnimPart tap=AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerGlobals.context,tapm.getTouchStickerAnimType());
				if (tap!=null){
					tap.restoreFromMemento(tapm);
					framePartList.add(tap);
				}
			}
		}
	}

	/**
	 * 获取项目时间记录
	 * @return
	 */
	@Override
	public long getOriginatorMark() {
		// The mark is the constructor's timestamp, fixed for the life of this instance.
		return this.creationTime;
	}
}
