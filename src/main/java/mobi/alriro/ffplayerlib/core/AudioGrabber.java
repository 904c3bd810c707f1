/*
 * Wraps a native audio reader identified by an int handle from jniCreateDefault. Every public
 * method is synchronized and checks released first, returning 0, -1, null or nothing once release
 * has run, so the handle never reaches native code after jniRelease. Two grabbers can be linked
 * for mixing by passing one's handle to the other, and FFmpegFrameRecorder reads the handle
 * through getNativeHandle. Settings such as volume, speed, filters and timestamp are all forwarded
 * to the native side.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioGrabber {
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

	/**
	 * Only meaningful to the native library; it is passed as the first argument of every native
	 * call.
	 */
	private int nativeHandle;
	private boolean released;

	public AudioGrabber(String uri) {
		// The native reader is created at once in the constructor; its result is not checked here.
		nativeHandle = jniCreateDefault(uri);
	}

	public synchronized void setMixAudio(AudioGrabber grabber) {
		if(released){
			return;
		}
		// -1 is passed to native code to mean no mix source.
		if (grabber == null) {
			jniSetMixAudio(nativeHandle, -1);
		} else {
			jniSetMixAudio(nativeHandle, grabber.nativeHandle);
		}
	}
	
	public synchronized void configureFilters() {
		if(released){
			return;
		}
		jniConfigureFilters(nativeHandle);
	}

	public synchronized void start() {
		if(released){
			return;
		}
		jniStartUnsafe(nativeHandle);
	}
	
	public synchronized int getLengthInSamples() {
		if(released){
			return 0;
		}
		return jniGetLengthInSamples(nativeHandle);
	}

	public synchronized int getAudioChannels() {
		if(released){
			return 0;
		}
		return jniGetAudioChannels(nativeHandle);
	}

	public synchronized long getLengthInTime() {
		if(released){
			return 0;
		}
		return jniGetLengthInTime(nativeHandle);
	}

	public synchronized int getSampleRate() {
		if(released){
			return 0;
		}
		return jniGetSampleRate(nativeHandle);
	}
	
	public synchronized byte[] readSample() {
		if(released){
			return null;
		}
		return jniReadSample(nativeHandle);
	}
	
	public synchronized byte[] readSampleFromFifo(int size) {
		if(released){
			return null;
		}
		return jniReadSampleFromFifo(nativeHandle,size);
	}
	
	/**
	 * -1 after release, unlike the 0 returned by the length and rate getters.
	 */
	public synchronized int getReadSampleFifoFlag(){
		if(released){
			return -1;
		}
		
		return jniGetReadSampleFifoFlag(nativeHandle);
	}
	
	public synchronized int getReadFifoSampleSize(){
		if(released){
			return -1;
		}
		
		return jniGetReadFifoSampleSize(nativeHandle);
	}
	
	public synchronized void setTimestamp(long timestamp) {
		if(released){
			return;
		}
		jniSetTimestamp(nativeHandle, timestamp);
	}
	
	public synchronized void setVolume(float v) {
		if(released){
			return;
		}
		jniSetVolume(nativeHandle, v);
	}

	public synchronized float getVolume() {
		if(released){
			return 0;
		}
		return jniGetVolume(nativeHandle);
	}

	public synchronized void setAudioSpeed(float speed) {
		if(released){
			return;
		}
		jniSetAudioSpeed(nativeHandle,speed);
	}

	public synchronized float getAudioSpeed() {
		if(released){
			return 0;
		}
		return jniGetAudioSpeed(nativeHandle);
	}

	/**
	 * Repeats the released check and calls start; the monitor is reentrant, so the nested
	 * synchronized call does not block.
	 */
	public synchronized void startSafe() {
		if(released){
			return;
		}
		start();
	}

	/**
	 * Returns 0 after release, so a released grabber hands 0 to whatever reads its handle.
	 */
	public synchronized int getNativeHandle(){
		if(released){
			return 0;
		}
		return nativeHandle;
	}

	/**
	 * The flag is set after the first release, so later calls never free the handle twice.
	 */
	public synchronized void release() {
		if(!released){
			jniRelease(nativeHandle);
		}
		released=true;
	}
	
	private native int jniCreateDefault(String uri);
	private native void jniSetMixAudio(int grabber1,int grabber2);
	private native void jniStartUnsafe(int grabber);
	private native int jniGetLengthInSamples(int grabber);
	private native int jniGetAudioChannels(int grabber);
	private native long jniGetLengthInTime(int grabber);
	private native int jniGetSampleRate(int grabber);
	
	private native void jniSetTimestamp(int grabber, long timestamp);
	private native byte[] jniReadSample(int grabber);
	private native byte[] jniReadSampleFromFifo(int grabber,int size);
	private native int jniGetReadSampleFifoFlag(int grabber);
	private native int jniGetReadFifoSampleSize(int grabber);
	private native void jniSetVolume(int grabber, float v);
	private native float jniGetVolume(int grabber);
	private native void jniSetAudioSpeed(int grabber, float speed);
	private native float jniGetAudioSpeed(int grabber);
	private native void jniConfigureFilters(int grabber);
	private native void jniRelease(int grabber);
	
}
