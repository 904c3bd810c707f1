/*
 * Wraps a native video reader identified by an int handle, with the same pattern as AudioGrabber:
 * synchronized methods that do nothing and return 0 once release has run. Callers can query size,
 * frame count, frame rate, duration and rotation, move to a frame with setFrameNumber or
 * skipFrame, and read a decoded frame into their own byte arrays.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoGrabber {
	public void doNothing(){};
	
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

	private int nativeHandle;
	private boolean released;

	public VideoGrabber(String uri) {
		nativeHandle = jniCreateDefault(uri);
	}

	public synchronized void start() {
		if(released){
			return;
		}
		
		jniStartUnsafe(nativeHandle);
	}
	
	public synchronized int getLengthInFrames() {
		if(released){
			return 0;
		}
		return jniGetLengthInFrames(nativeHandle);
	}
	
	public synchronized int getImageWidth() {
		if(released){
			return 0;
		}
		return jniGetImageWidth(nativeHandle);
	}
	
	public synchronized int getImageHeight() {
		if(released){
			return 0;
		}
		return jniGetImageHeight(nativeHandle);
	}
	
	public synchronized void setFrameNumber(int frameNumber) {
		if(released){
			return ;
		}
		jniSetFrameNumber(nativeHandle,frameNumber);
	}
	
	public synchronized long getLengthInTime() {
		if(released){
			return 0;
		}
		return jniGetLengthInTime(nativeHandle);
	}
	
	public synchronized double getFrameRate() {
		if(released){
			return 0;
		}
		return jniGetFrameRate(nativeHandle);
	}

	/**
	 * Native code fills the caller's array; its size is not checked here.
	 */
	public synchronized void readFrameToArray(byte[] array) {
		if(released){
			return;
		}
		jniReadFrameToArray(nativeHandle, array);
	}
	
	/**
	 * A null dataList is skipped, and any Throwable from native code is swallowed, leaving the
	 * arrays untouched.
	 */
	public synchronized void readFrameYuv(byte[][] dataList) {
		if(released){
			return;
		}
		try{
			if(dataList!=null)
				jniReadFrameYUV(nativeHandle, dataList);
		}catch(Throwable t){
		}
		
		
	}
	
	public synchronized int getVideoRotate() {
		if(released){
			return 0;
		}
		return jniGetVideoRotate(nativeHandle);
	}

	/**
	 * Marks the grabber released after the first call, so the handle is freed only once.
	 */
	public synchronized void release() {
		if(!released){
			jniRelease(nativeHandle);
		}
		released=true;
	}
	
	public synchronized void skipFrame() {
		if(released){
			return;
		}
		jniSkipFrame(nativeHandle);
	}

	/**
	 * Repeats the released check and then calls start under the same reentrant monitor.
	 */
	public synchronized void startSafe(){
		if(released){
			return;
		}
		start();
	}

	private native int jniCreateDefault(String uri);
	private native double jniGetFrameRate(int grabber);
	private native void jniStartUnsafe(int grabber);
	private native int jniGetLengthInFrames(int grabber);
	private native int jniGetImageWidth(int grabber);
	private native int jniGetImageHeight(int grabber);
	private native long jniGetLengthInTime(int grabber);

	private native void jniSetFrameNumber(int grabber,int frame_number);
	private native int jniGetVideoRotate(int grabber);
	private native void jniReadFrameToArray(int grabber,byte[] raw);
	private native void jniReadFrameYUV(int grabber,byte[][] dataList);
	private native void jniRelease(int grabber);
	private native void jniSkipFrame(int grabber);

}
