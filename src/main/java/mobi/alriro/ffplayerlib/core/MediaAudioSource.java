package mobi.alriro.ffplayerlib.core;

/**
 * Wraps an AudioGrabber opened on a file path and exposes its PCM data, length, seeking and format
 * values. Every accessor checks the grabber first and returns a fallback such as null, 0, -1 or 1
 * before open or after release.
 */
public class MediaAudioSource extends BaseMedia implements AudioDataSource {

	protected AudioGrabber grabber;
	protected String path;

	
	/**
	 * Seconds per sample, set by open; stays 0 when the file reports no samples.
	 */
	protected double durationSeconds;

	public void open(String path) {
		this.path = path;
		grabber = new AudioGrabber(path);
		grabber.startSafe();
		if(grabber.getLengthInSamples() != 0) {
			// Length in milliseconds over 1000 over the sample count: 10000 ms and 500 samples
			// give 0.02.
			durationSeconds = (double) grabber.getLengthInTime()/1000/grabber.getLengthInSamples();
		}
	}

	public synchronized void seekTo(long time) {
		// Times at or beyond the file length are ignored, leaving the position unchanged.
		if(grabber != null && time < grabber.getLengthInTime()) {
			grabber.setTimestamp(time);
		}
	}

	public long getDurationMs() {
		if(grabber != null) {
			return grabber.getLengthInTime();
		}
		return 0;
	}


	public AudioGrabber getGrabber() {
		return grabber;
	}

	@Override
	public int getBitDepth() {
		return grabber != null ? grabber.getSampleRate() : 0;
	}
	public byte[] getPcmData(){
		if(grabber != null){
			return grabber.readSample();
		}
		return null;
	}

	@Override
	public byte[] readSamples(int size) {
		if (grabber != null) {
			return grabber.readSampleFromFifo(size);
		}
		return null;
	}

	@Override
	public int getChannels() {
		if (grabber != null) {
			return grabber.getReadSampleFifoFlag();
		}
		return -1;
	}


	@Override
	public int getSampleRate() {
		if (grabber != null) {
			return grabber.getReadFifoSampleSize();
		}
		return -1;
	}

	public int getFrameCount(){
		if(grabber != null){
			return grabber.getLengthInSamples();
		}
		return 0;
	}
	public void setSpeed(float speed){
		if(grabber != null) {
			grabber.setVolume(speed);
		}
	}
	public float getSpeed(){
		if(grabber != null) {
			return grabber.getVolume();
		}
		return 1;
	}

	public double getDurationSeconds() {
		return durationSeconds;
	}

	public void release(){
		if(grabber != null) {
			grabber.release();
		}
		// Nulled so every accessor falls back to its default afterwards.
		grabber = null;
	}
}
