/*
 * Drives a spotlight two-input GPU filter from an animated asset. The frames are loaded at
 * construction through the shared context. A new frame is picked once more than intervalTime has
 * passed. It is drawn over black, center-cropped by the project's video scale, and handed to the
 * filter as its bitmap. onTimeUpdate advances frames only while not exporting; drawFrame does the
 * same switching and cropping on demand and redraws even when no switch is due. The memento
 * records timing and interval only, so frame position restarts after a restore.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.rastermill.FrameSequenceHolder;

import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

public class SpotlightFilterPart extends FilterPart {
	private GPUImageTwoInputFilter spotlightFilter;
	/**
	 * Animated asset read through FrameSequenceHolder; its frames become the filter's second
	 * input.
	 */
	private String assetPath = "filter/spotlight/spotlight.webp";
	private FrameSequenceHolder frameSequence;

	/**
	 * Time of the last frame switch. It is reset to any smaller incoming time, so after a backward
	 * seek the gap is measured afresh rather than staying negative and never passing the interval.
	 */
	private long lastFrameTime;
	/**
	 * Minimum gap between switches, compared with a strict greater-than; it stays zero until
	 * setIntervalTime or a restored memento sets it.
	 */
	private long intervalTime;
	private boolean exporting = false;

	/**
	 * Next frame to show. It can reach getFrameCount() and is wrapped to 0 only just before use.
	 */
	private int frameIndex;
	private ProjectData canvasInfo;

	private Bitmap currentBitmap;


	@Override
	public FilterPartMemento toMemento() {
		return buildMemento();
	}

	@Override
	public ObjectMemento createMemento() {
		return buildMemento();
	}

	/**
	 * SharedState.sharedContext must already be set, because loadFrames reads it during
	 * construction.
	 */
	public SpotlightFilterPart(GPUFilterType filterType, long startTime, long endTime, ProjectData canvasInfo) {
		super(filterType, startTime, endTime);
		initFilter();
		this.canvasInfo = canvasInfo;
		loadFrames();
	}

	public void initFilter() {
		this.spotlightFilter = new GPUImageSpotlightFilter();
	}

	/**
	 * After this, both drawing paths return at once, since frameSequence is null.
	 */
	public void release() {
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
		}
		if(frameSequence != null ){
			frameSequence.release();
		}
		this.frameSequence = null;
		this.currentBitmap = null;
	}


	private void loadFrames() {
		frameSequence = new FrameSequenceHolder(SharedState.sharedContext, assetPath);
		frameSequence.createFrameSequence();
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	public void setExporting(boolean exporting) {
		this.exporting = exporting;
	}

	@Override
	public void onTimeUpdate(long time) {
		// While exporting, playback time is ignored and frames change only through drawFrame.
		if (!exporting) {
			advanceFrame(time);
		}
	}

	public void drawFrame(long time) {
		if (frameSequence == null) {
			return;
		}

		if (time - lastFrameTime < 0) {
			lastFrameTime = time;
		}

		int frameIndex = this.frameIndex;
		// Only a gap strictly longer than intervalTime switches frames; otherwise the stored index
		// is drawn again. With 10 frames, once index 9 is used the counter reads 10, and the next
		// switch wraps it to 0.
		if (time - lastFrameTime > intervalTime) {
			if (this.frameIndex >= frameSequence.getFrameCount()) {
				this.frameIndex = 0;
			}

			frameIndex = this.frameIndex;
            lastFrameTime = time;
            this.frameIndex++;
		}

		int width = frameSequence.getWidth();
		int height = frameSequence.getHeight();

		if (width > 0 && height > 0) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The black fill lies under any transparent pixels of the frame.
			canvas.drawColor(Color.BLACK);

			frameSequence.getFrame(bitmap, frameIndex, frameIndex - 6);

			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			int targetWidth, targetHeight;
			float videoScale = canvasInfo.getVideoScale();
			// The crop keeps one full side. For a 400x400 frame, scale 2 gives 400x200 at y offset
			// 100, and scale 0.5 gives 200x400 at x offset 100.
			if (videoScale > 1) {
				targetHeight = (int) (bitmapHeight / videoScale);
				targetWidth = bitmapWidth;
			} else {
				targetHeight = bitmapHeight;
				targetWidth = (int) (bitmapWidth * videoScale);
			}

			int offsetWidth = (bitmapWidth - targetWidth) / 2;
			int offsetHeight = (bitmapHeight - targetHeight) / 2;
			currentBitmap = Bitmap.createBitmap(bitmap, offsetWidth, offsetHeight, targetWidth, targetHeight);

			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}

			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				spotlightFilter.setBitmap(currentBitmap);
			}
		}
	}

	private void advanceFrame(long time) {
		if (frameSequence == null) {
			return;
		}

		if (time - lastFrameTime < 0) {
			lastFrameTime = time;
		}

		if (time - lastFrameTime > intervalTime) {
			if (frameIndex >= frameSequence.getFrameCount()) {
				frameIndex = 0;
			}

			int width = frameSequence.getWidth();
			int height = frameSequence.getHeight();

			// This recycling happens even if the new frame cannot be built because a size is zero,
			// which leaves currentBitmap null.
			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				currentBitmap.recycle();
				currentBitmap = null;
			}

			if (width > 0 && height > 0) {
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.BLACK);

				frameSequence.getFrame(bitmap, frameIndex, frameIndex - 6);

				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();

				int targetWidth, targetHeight;
				float videoScale = canvasInfo.getVideoScale();
				if (videoScale > 1) {
					targetHeight = (int) (bitmapHeight / videoScale);
					targetWidth = bitmapWidth;
				} else {
					targetHeight = bitmapHeight;
					targetWidth = (int) (bitmapWidth * videoScale);
				}

				int offsetWidth = (bitmapWidth - targetWidth) / 2;
				int offsetHeight = (bitmapHeight - targetHeight) / 2;
				currentBitmap = Bitmap.createBitmap(bitmap, offsetWidth, offsetHeight, targetWidth, targetHeight);

				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}

				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					spotlightFilter.setBitmap(currentBitmap);
				}
			}

			// Index and timestamp advance even when no bitmap was made.
			lastFrameTime = time;
			frameIndex++;
		}
	}

	public GPUImageTwoInputFilter getFilter() {
		return spotlightFilter;
	}

	/**
	 * Captures the times, filter type and interval; the frame index, the bitmaps and the exporting
	 * flag are not saved.
	 */
	public SpotlightFilterPartMemento buildMemento() {
		SpotlightFilterPartMemento artTextMemento = new SpotlightFilterPartMemento();
		artTextMemento.setStartTime(startTime);
		artTextMemento.setEndTime(endTime);
		artTextMemento.setLengthInTime(lengthInTime);
		artTextMemento.setFilterType(filterType);
		artTextMemento.setIntervalTime(intervalTime);
		return artTextMemento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Memento types other than SpotlightFilterPartMemento are ignored without error.
		if (memento instanceof SpotlightFilterPartMemento) {
			SpotlightFilterPartMemento filterPartMemento = (SpotlightFilterPartMemento) memento;
			this.startTime = filterPartMemento.getStartTime();
			this.endTime = filterPartMemento.getEndTime();
			this.lengthInTime = filterPartMemento.getLengthInTime();
			this.filterType = filterPartMemento.getFilterType();
			this.intervalTime = filterPartMemento.getIntervalTime();
		}
	}
}
