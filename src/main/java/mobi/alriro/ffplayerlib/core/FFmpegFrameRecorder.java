/*
 * Configures and drives a native encoder that writes video to a file. The constructor passes the
 * output path and frame size, and the setters forward quality, rate, channel, bitrate and
 * audio-source settings straight to native code with no Java-side state. Frames are recorded from
 * caller-supplied YUV byte arrays, with or without a timestamp, and audio is pulled from the
 * attached AudioGrabber. start and stop bracket the recording.
 */
package mobi.alriro.ffplayerlib.core;

public class FFmpegFrameRecorder {
	static {
		System.loadLibrary("avutil");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffplayer");
	}

	public FFmpegFrameRecorder(String filePath, int w, int h) {
		
		jniSetVideoPath(filePath);
		jniSetImageWidth(w);
		jniSetImageHeight(h);
	}
	
	public void setSampleRate(int sampleRate){
		jniSetSampleRate(sampleRate);
	}

	public void setAudioQuality(double quality){
		jniSetAudioQuality(quality);
	}
	
	public void setVideoQuality(double quality){
		jniSetVideoQuality(quality);
	}
	
	public void setAudioChannels(int channels){
		jniSetAudioChannels(channels);
	}
	
	public void setFrameRate(double frameRate){
		jniSetFrameRate(frameRate);
	}
	
	public void setVideoBitrate(int bitrate){
		jniSetVideoBitrate(bitrate);
	}
	
	public void setAudioGrabber(AudioGrabber grabber){
		// Hands over the grabber's native handle, which is 0 if that grabber was already released;
		// a null grabber throws.
		jniSetAudioGrabber(grabber.getNativeHandle());
	}
	
	public void start() {
		jniStartUnsafe();
	}
	
	public void stop() {
		jniStop();
	}

	/**
	 * The native call's boolean result is not passed on to the caller.
	 */
	public void recordImage(byte[] yuv_image) {
		jniRecordImage(yuv_image);
	}
	
	public void recordImageTimestamp(byte[] yuv_image,long timestamp) {
		jniRecordImageTimestamp(yuv_image,timestamp);
	}
	
	/**
	 * Reads from the grabber given to setAudioGrabber.
	 */
	public void recordAudioFromAudioGrabber() {
		jniRecordAudioFromAudioGrabber();
	}

	private native void jniStartUnsafe();
	private native boolean jniRecordImage(byte[] yuv_image);
	private native boolean jniRecordImageTimestamp(byte[] yuv_image,long timestamp);
	private native void jniStop();
	
	private native void jniSetVideoPath(String video_path);
	private native void jniSetAudioGrabber(int audio_grabber);
	private native void jniSetImageWidth(int width);
	private native void jniSetImageHeight(int height);
	
	private native void jniSetAudioChannels(int audio_channels);
	private native void jniSetSampleRate(int sample_rate);
	private native void jniSetAudioQuality(double audio_quality);
	private native void jniSetVideoQuality(double video_quality);
	private native void jniSetFrameRate(double frame_rate);
	private native void jniSetVideoBitrate(int video_bitrate);
	
	private native void jniRecordAudioFromAudioGrabber();
}
