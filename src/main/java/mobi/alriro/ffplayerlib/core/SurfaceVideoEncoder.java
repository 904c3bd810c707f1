/*
 * Encodes frames by drawing them onto a MediaCodec input Surface instead of filling byte buffers.
 * Each recordImage draws the bitmap stretched to the output size, queues its recording time in
 * microseconds, posts the canvas and drains the codec. As encoded buffers come out,
 * videoPresentationTime takes the queued times in order in place of the codec's own timestamps.
 * End of stream is signalled through the surface, and release frees the surface after the
 * superclass has cleaned up.
 */
package mobi.alriro.ffplayerlib.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 通过输入 Surface 编码图像的编码器 (API 21+)
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SurfaceVideoEncoder extends LegacyVideoEncoder {
	private Surface inputSurface;
	/**
	 * Covers the whole output frame, so drawBitmap stretches a bitmap of any size to fill it.
	 */
	private final Rect dstRect;
	/** Surface 上的帧用系统时间作时间戳, 输出时换成录制时间 (H.264 无 B 帧, 顺序不变) */
	private final Queue<Long> frameTimes = new ArrayDeque<>();

	public SurfaceVideoEncoder(int width, int height, int frameRate, int sampleRate, int bitRate) {
		super(width, height, frameRate, sampleRate, bitRate);
		dstRect = new Rect(0, 0, width, height);
	}

	@Override
	protected void startVideoCodec(MediaFormat format) throws Exception {
		// The surface colour format is required before createInputSurface, which MediaCodec allows
		// only after configure and before start.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		inputSurface = videoCodec.createInputSurface();
		videoCodec.start();
	}

	@Override
	public boolean recordImage(Bitmap bitmap, long timeMs) {
		if (videoCodec == null || inputSurface == null || bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		try {
			Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					? inputSurface.lockHardwareCanvas() : inputSurface.lockCanvas(null);
			canvas.drawBitmap(bitmap, null, dstRect, null);
			synchronized (frameTimes) {
				// Milliseconds to microseconds: 40 ms becomes 40000.
				frameTimes.add(timeMs * 1000);
			}
			// The time is queued before the frame is posted, so it is already waiting when that
			// frame's output is drained.
			inputSurface.unlockCanvasAndPost(canvas);
			drain(videoCodec, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected long videoPresentationTime(MediaCodec.BufferInfo info) {
		synchronized (frameTimes) {
			Long t = frameTimes.poll();
			// Falls back to the codec's own timestamp when no recorded time is waiting.
			return t != null ? t : info.presentationTimeUs;
		}
	}

	@Override
	protected void signalEndOfStream(MediaCodec codec) {
		// With surface input, end of stream is signalled through signalEndOfInputStream rather
		// than an input buffer flag.
		codec.signalEndOfInputStream();
	}

	@Override
	public void release() {
		super.release();
		if (inputSurface != null) {
			inputSurface.release();
			inputSurface = null;
		}
	}
}
