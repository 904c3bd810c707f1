package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays raw PCM bytes through an Android AudioTrack in streaming mode, fixed to mono 16-bit
 * output. The constructor creates the track and starts playback at once, write pushes bytes into
 * it, and release stops and frees it. The started flag and the null check on the track turn write
 * into a no-op when playback never started or the device was released.
 */
public class AudioDevice {
	private int streamType = AudioManager.STREAM_MUSIC;
	private int sampleRateInHz = 44100;
	private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int minBufferSize = 0;
	private int mode = AudioTrack.MODE_STREAM;

	private short []shortBuffer = new short[1024];
	private float []floatBuffer = new float[1024];

	private AudioTrack audioTrack;

	private boolean started;

	public AudioDevice(int sampleRateInHz, int bitDepth) {
		// A rate of 0 keeps the 44100 Hz default.
		if(sampleRateInHz != 0){
			this.sampleRateInHz = sampleRateInHz;
		}
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		minBufferSize = AudioTrack.getMinBufferSize(this.sampleRateInHz, channelConfig, audioFormat);
		// getMinBufferSize returns a negative error code when the parameters are unsupported, so a
		// fixed 1024-byte buffer is used instead.
		if(minBufferSize <= 0){
			minBufferSize = 1024; //最小缓存1024
		}
		audioTrack = new AudioTrack(streamType, this.sampleRateInHz, channelConfig, audioFormat, minBufferSize, mode);
		try {
			// play throws if the track failed to initialize; started then stays false and every
			// later write returns at once.
			audioTrack.play();
			started = true;
		}catch(Exception e){
			e.printStackTrace();
			started = false;
		}
	}

	public void write(byte[] data) {
		if(!started){
			return;
		}
		try {
			if (audioTrack != null) {
				// In streaming mode this call blocks until the track has taken the bytes.
				audioTrack.write(data, 0, data.length);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public void release() {
		if (audioTrack != null) {
			try {
                audioTrack.stop();
                audioTrack.release();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Nulling the track makes later writes and a second release do nothing.
            audioTrack = null;
		}
	}

	@Override
	public String toString() {
		return "AudioDevice{" +
				"streamType=" + streamType +
				", sampleRateInHz=" + sampleRateInHz +
				", channelConfig=" + channelConfig +
				", audioFormat=" + audioFormat +
				", minBufSize=" + minBufferSize +
				", mode=" + mode +
				'}';
	}
}
