/*
 * Wraps one media file for playback and export. open() builds a main video grabber, an optional
 * second video grabber and an optional audio grabber on the same path, starts them, and caches
 * frame rate, length, size, rotation and aspect ratio. Frame reads, skips and seeks are
 * synchronized and share frameCounter, which is checked against totalFrames so reads stop at the
 * end. Audio seeks and reads share currentTimeMs. Another MediaAudioSource can be mixed in through
 * the audio grabber, and close() releases every grabber so open() can be called again.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 视频源数据
 */
public class MediaSource extends BaseMedia implements AudioDataSource{
	/**
	 * When set before open(), a second grabber is created on the same file and getPreviewGrabber()
	 * returns it instead of the main one.
	 */
	private boolean hasSecondary;
	protected String path;
	protected VideoGrabber videoGrabber;
	protected VideoGrabber secondaryGrabber;
	protected boolean opened;
	/**
	 * 是否有音频
	 */
	protected boolean hasAudio = true;

	protected float frameRate;
	/**
	 * Index of the next frame to read; loads and skips increment it before comparing it with
	 * totalFrames, and seekVideo overwrites it.
	 */
	protected int frameCounter;

	protected AudioGrabber audioGrabber;
	//长度
	protected long duration = -1;
	//帧数
	protected int totalFrames = -1;

	protected float aspectRatio;

	//旋转方向
	protected int rotation;
	protected int width;
	protected int height;
	private double audioDurationSec;
	private boolean audioUnavailable;
	protected MediaAudioSource effect;
	/**
	 * Audio position that seekAudio uses to skip small seeks; readSamples and advanceTime move it
	 * forward, and resetPosition and close set it back to 0.
	 */
	protected double currentTimeMs;
	protected double frameDurationMs;
	//宽高对齐到16的倍数时，除去补齐部分的有效比例
	private float paddingW = 1f;
	private float paddingH = 1f;


	
	/**
	 * Grabbers left from an earlier open are released before new ones are made, so reopening does
	 * not leave old decoders running. opened stays false until the grabbers are started, so the
	 * guarded getters return their defaults during this call.
	 */
	public void open(String path) {
		this.path = path;
		opened = false;
		if (videoGrabber != null) {
			videoGrabber.doNothing();
			videoGrabber.release();
			videoGrabber = null;
		}
		if (hasAudio && audioGrabber != null) {
			audioGrabber.release();
			audioGrabber = null;
		}
		videoGrabber = new VideoGrabber(path);
		if (hasSecondary) {
			if (secondaryGrabber != null) {
				secondaryGrabber.release();
			}
			secondaryGrabber = new VideoGrabber(path);
		}
		if (hasAudio) {
			audioGrabber = new AudioGrabber(path);
		}
		
		videoGrabber.startSafe();
		if(secondaryGrabber != null){
			secondaryGrabber.startSafe();
		}
		double fps = videoGrabber.getFrameRate();
		frameRate = (float)fps;
		frameDurationMs = 1000.0 / fps;
		if (hasAudio) {
			audioGrabber.startSafe();
		}
		opened = true;
		totalFrames = videoGrabber.getLengthInFrames();
		duration = videoGrabber.getLengthInTime();
		width = videoGrabber.getImageWidth();
		height = videoGrabber.getImageHeight();
		rotation = videoGrabber.getVideoRotate();
		// At 90 or 270 degrees the picture is shown turned, so the ratio becomes height over
		// width: a 1920x1080 stream rotated 90 gives 1080/1920 = 0.5625.
		if (getRotation() == 0 || getRotation() == 180) {
			aspectRatio = (float)width / (float)height;
		}else {
			aspectRatio = (float)height / (float)width;
		}
		if (getAudioSampleRate() != -1) {
			audioUnavailable = false;
			audioDurationSec = (double) audioGrabber.getLengthInTime() / 1000L / audioGrabber.getLengthInSamples();
		}else {
			audioUnavailable = true;
		}
		// Example: width 100 is not a multiple of 16. 100/16 = 6.25, the next multiple is 7*16 =
		// 112, pad = 12, and paddingW = (100 - 13) / 100 = 0.87.
		if(width%16 != 0){
			float a = width / 16f;
			int pad = (int)((((int)a + 1) * 16 - width));
			paddingW = (width - (pad + 1))/(float)width;
		}
		if(height%16 != 0){
			float a = height / 16f;
			int pad = (int)((((int)a + 1) * 16 - height));
			paddingH = (height - (pad + 1))/(float)height;
		}

	}
	/*
	 *定位帧 
	 *@param frame 帧号
	 *@return true or false 
	 */
	public synchronized boolean seekVideo(int frame) {
		// Seeks only to a frame inside the stream, and only when the target is more than 5 frames
		// from frameCounter or is frame 0. With frameCounter at 10, seeking to 13 returns false
		// and moves nothing.
		if (videoGrabber != null && isOpened() && frame < videoGrabber.getLengthInFrames() && (Math.abs(frameCounter - frame) > 5 || frame == 0)) {
			frameCounter = frame;
			videoGrabber.setFrameNumber(frame);
			return true;
		}
		return false;
	}

	public synchronized boolean seekAudio(int frame) {
		if (!audioUnavailable) {
			if (hasAudio && audioGrabber != null && frame < videoGrabber.getLengthInFrames()) {
				// Turns the frame into milliseconds at the cached rate: frame 45 at 30 fps gives
				// 1500 ms. A seek within 100 ms of currentTimeMs is skipped unless the frame is 0.
				long time = Math.round(frame * (1000f / (float)getFps()));
				if (Math.abs(time - currentTimeMs) > 100 || frame == 0) {

					currentTimeMs = time;

					audioGrabber.setTimestamp(time);
					return true;
				}
			}
		}
		return false;
	}

	public synchronized void loadYuvFrame(byte[][] buffers) {
		// The counter advances even when no frame is read, so calls past the end keep counting
		// without touching the grabber.
		frameCounter++;
		if (frameCounter < totalFrames && videoGrabber != null && isOpened()) {
			videoGrabber.readFrameYuv(buffers);
		}
	}

	public synchronized void loadFrame(byte[] data){
		frameCounter++;
		if (frameCounter < totalFrames && videoGrabber != null && isOpened()) {
			videoGrabber.readFrameToArray(data);
		}
	}

	public synchronized void skipFrame(){
		frameCounter++;
		if(frameCounter < totalFrames && videoGrabber != null && isOpened()){
			videoGrabber.skipFrame();
		}
	}
	/**
	 * Clears both positions without seeking any grabber; the lock on the grabber covers only the
	 * doNothing() call.
	 */
	public void resetPosition(){
		if(videoGrabber != null && isOpened()) {
			synchronized (videoGrabber) {
				if(videoGrabber != null){
					videoGrabber.doNothing();
				}
			}
		}
		frameCounter = 0;
		currentTimeMs = 0;
	}

	/**
	 * Nothing happens without an audio grabber. Passing the effect that is already attached does
	 * nothing.
	 */
	public void setEffect(MediaAudioSource a) {
		if (audioGrabber == null) {
			return;
		}
		if (a == null) {
			audioGrabber.setMixAudio(null);
			effect = null;
		}else if (a != effect) {
			audioGrabber.setMixAudio(a.getGrabber());
			effect = a;
		}
	}
	public MediaAudioSource getEffect() {
		return effect;
	}
	
	public double getFrameDurationMs() {
		return frameDurationMs;
	}
	
	public int getTotalFrames() {
		if (totalFrames < 0 && videoGrabber != null && isOpened()) {
			totalFrames = videoGrabber.getLengthInFrames();
		}
		return totalFrames;
	}
	
	
	public long getDuration() {
		if (duration < 0 && videoGrabber != null && isOpened()) {
			duration = videoGrabber.getLengthInTime();
		}
		return duration;
	}

	
	public AudioGrabber getAudioGrabber() {
		return audioGrabber;
	}

	public boolean isOpened() {
		return opened;
	}
	
	public boolean hasAudio() {
		return hasAudio;
	}
	public float getFps() {
		return frameRate;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}

	public String getPath() {
		return this.path;
	}

	public int getRotation(){
		return rotation;
	}
	
	public int getAudioChannels() {
		if (audioGrabber != null && isOpened() ) {
			return audioGrabber.getAudioChannels();
		}
		return 0;
	}

	public int getAudioSampleRate() {
		if (audioGrabber != null && isOpened() ) {
			return audioGrabber.getLengthInSamples();
		}
		return 0;
	}
	public float getAspectRatio() {
		return aspectRatio;
	}
	
	public float getSpeed() {
		if (audioGrabber != null) {
			return audioGrabber.getVolume();
		}else {
			return 1f;
		}
	}
	public float getVolume() {
		if (audioGrabber != null) {
			return audioGrabber.getAudioSpeed();
		}else {
			return 0f;
		}
	}

	public void setSpeed(float speed) {
		if (audioGrabber != null)
			audioGrabber.setVolume(speed);
	}

	public void setVolume(float volume) {
		if (audioGrabber != null) {
			audioGrabber.setAudioSpeed(volume);
		}
	}
	
	public void playAudio() {
		if (audioGrabber != null) {
			audioGrabber.configureFilters();
		}
	}
	
	public void advanceTime() {
		currentTimeMs += audioDurationSec;
	}

	public VideoGrabber getPreviewGrabber() {
		if (secondaryGrabber != null) {
			return secondaryGrabber;
		}
		return videoGrabber;
	}

	public float getPaddingW() {
		return this.paddingW;
	}

	public float getPaddingH() {
		return this.paddingH;
	}

	@Override
	public int getBitDepth() {
		if (audioGrabber != null && isOpened() ) {
			return audioGrabber.getSampleRate();
		}
		return 0;
	}

	@Override
	public int getChannels() {
		if(audioGrabber != null && isOpened()){
			return audioGrabber.getReadSampleFifoFlag();
		}
		return -1;
	}

	@Override
	public int getSampleRate() {
		if(audioGrabber != null && isOpened()){
			return audioGrabber.getReadFifoSampleSize();
		}
		return -1;
	}

	@Override
	public byte[] readSamples(int samples) {
		// currentTimeMs is advanced before the samples are pulled from the grabber's FIFO. Returns
		// null when there is no grabber or the source is not open, which ends the recorder's read
		// loop.
		if(audioGrabber != null && isOpened()){
			int sampleRate = getSampleRate();
			currentTimeMs+=sampleRate * (1000000d / getBitDepth()) / 1000d;
			return audioGrabber.readSampleFromFifo(samples);
		}
		return null;
	}

	/**
	 * Releases all three grabbers and clears both positions; the cached metadata and opened keep
	 * their values.
	 */
	public synchronized void close(){
		if(videoGrabber != null){
			videoGrabber.release();
		}
		if(audioGrabber != null){
			audioGrabber.release();
		}
		if(secondaryGrabber != null){
			secondaryGrabber.release();
		}
		videoGrabber = null;
		audioGrabber = null;
		secondaryGrabber = null;
		frameCounter = 0;
		currentTimeMs = 0;
	}
	public void setHasSecondary(boolean hasSecondary){
		this.hasSecondary = hasSecondary;
	}
}
