/*
 * Turns decoded video frames into finished output frames. It picks a GPU filter for the current
 * playback time, either from the project's filter timeline or from a preset-plus-blend group, and
 * runs that filter on a worker thread while the caller waits up to three seconds. It also crops
 * bitmaps to fill a canvas and paints frame parts, touch animations, stickers and a corner image
 * over the result. The time field drives every time-based choice, so subclasses set it before
 * calling the filter and overlay methods. The filter timeline is built lazily from the project's
 * filter parts and then kept.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public abstract class VideoFrameRenderer implements CodingController {

	/**
	 * Shared by every drawCenterCrop call; each call overwrites both rectangles before drawing.
	 */
	private Rect srcRect=new Rect();
	private RectF dstRect=new RectF();
	protected ProjectData timeline;
	/** 与 timeline 同一个对象 (录制类用这个名字) */
	protected ProjectData projectData;

	protected PlayerListener listener;
	protected int width;
	protected int height;

	protected GPUImageAddMatBlendFilter  blendFilter;
	protected Bitmap blendBitmap;
	/**
	 * Current playback position; it is truncated to long for timeline, frame part and touch part
	 * lookups, while stickers compare against the unrounded value.
	 */
	protected double time=0;
	protected Bitmap cachedBitmap;
	/**
	 * Compared with the active part in updateFilter; when they are the same part, the listener is
	 * not updated again.
	 */
	FilterPart lastEffect;
	/**
	 * Built lazily by filterWithTimeline or updateFilter once the project has at least one filter
	 * part, then reused.
	 */
	protected FilterTimeline filterTimeline;
	protected GPUImageFilterGroup filterGroup;
	/**
	 * Filter picked by the last filterWithTimeline call; updateFilter passes it to the listener
	 * when no part is active.
	 */
	protected GPUImageFilter currentFilter;

	protected void setFilterGroup(GPUImageFilterGroup filterGroup){
		this.filterGroup = filterGroup;
		if(listener!=null)
			listener.setVideoFilter(filterGroup);
	}

	/**
	 * 设置片段的预设滤镜 (与混合滤镜一起组成滤镜组)
	 */
	protected void setFilterType(GPUFilterType filterType){
		// The preset goes in first and the blend filter last, so blending works on the already
		// preset-filtered frame.
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		if (filterType != null && filterType != GPUFilterType.NOFILTER) {
			group.addFilter(GPUFilterFactory.createFilterForType(SharedState.sharedContext, filterType));
		}
		if (blendFilter != null) {
			group.addFilter(blendFilter);
		}
		// An empty group is stored as null, so filterWithGroup then returns frames unchanged
		// without starting a worker.
		setFilterGroup(group.getFilters().size() > 0 ? group : null);
	}

	public void stopTimeline(){
		if(filterTimeline !=null)
			filterTimeline.updateAnimations();
	}

	/**
	 * @param canvas 用于显示图像的画布
	 * @param bitmap 新的图像
	 */
	protected void drawCenterCrop(Canvas canvas, Bitmap bitmap) {
		int bW = bitmap.getWidth();
		int bH = bitmap.getHeight();

		float cH = canvas.getHeight();
		float cW = canvas.getWidth();
		// Target height-to-width ratio; the source rectangle is cut to this same ratio, so the
		// bitmap fills the canvas without stretching.
		float hScale = cH / cW;

		float bH_W = ((float) bH) / bW;
		int sW = 0;
		int sH = 0;
		int sWidth = 0;
		int sHeight = 0;
		// Bitmap proportionally taller than the canvas: keep the full width and trim top and
		// bottom equally.
		if (bH_W > hScale) {//取左右
			sWidth = bW;
			sHeight = (int) (bW * hScale);
			sW = 0;
			sH = (bH - sHeight) / 2;
		} else {//取上下
			// Bitmap proportionally wider: keep the full height and trim the sides, e.g. a
			// 1920x1080 bitmap on a 1080x1920 canvas gives hScale 1.778, sWidth 607 and sW
			// (1920-607)/2 = 656.
			sWidth = (int) (bH / hScale);
			sHeight = bH;
			sW = (bW - sWidth) / 2;
			sH = 0;
		}
		srcRect.set(sW, sH, sW+sWidth, sH+sHeight);

		dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

		canvas.drawBitmap(bitmap, srcRect,
				dstRect, null);
	}

	/**
	 * Shared with the worker: the worker writes resultBitmap while holding this thread's monitor
	 * and then notifies, and the caller reads it after its wait returns.
	 */
	Thread workerThread;
	Bitmap resultBitmap;

	/**
	 * Filters the bitmap with the part active at time. The input comes back unchanged when no part
	 * is active or the worker yields nothing in time. The input is recycled only when need_recycle
	 * is set and a new bitmap came back.
	 */
	protected Bitmap filterWithTimeline(final Bitmap bitmap, final boolean need_recycle) {
		resultBitmap = null;
		workerThread = new Thread(new Runnable() {
			public void run() {
				// The worker blocks here until the caller's wait releases the monitor, so its
				// notify cannot fire before the caller is waiting.
				synchronized (workerThread) {
					if(currentFilter!=null){
						resultBitmap = AsyncGpuFliterUtil.filter(bitmap, currentFilter, false);
					}else{

						try{
							// Without a filter the worker just pauses and still notifies, leaving
							// resultBitmap null so the caller falls back to the input.
							Thread.sleep(20);
						}catch(InterruptedException e){
							e.printStackTrace();
						}

					}
					workerThread.notify();
				}

			}
		});

		synchronized (workerThread) {
			// Created on the first frame that finds filter parts; a project with none leaves it
			// null and frames pass through untouched.
			if (filterTimeline == null) {/// 实时创建
				if (timeline.getFilterPartCount() > 0) {
					filterTimeline = new FilterTimeline(timeline, SharedState.sharedContext);// 创建 原始效果 分片 列表
				}
			}
			if (filterTimeline != null) {
				filterTimeline.setHeight2(height);
			}
			if (filterTimeline != null) {// 存在 效果支列表
				// Selects the active part for this time; getActivePart and getCurrentFilter below
				// read that selection.
				filterTimeline.setTime2((long) time);// 确定 当前效果节点 的索引
				FilterPart effect = filterTimeline.getActivePart();
				if (effect != null) {// 存在 当前效果
					boolean hasChange=false;
					// If the timeline's current filter is a group holding a
					// FilterTimeChangeListener, it is used as is; otherwise a new filter is built
					// for this frame.
					if(filterTimeline.getCurrentFilter() instanceof GPUImageFilterGroup){
						List<GPUImageFilter> f=((GPUImageFilterGroup) filterTimeline.getCurrentFilter()).getFilters();
						for (GPUImageFilter f1:f) {
							if(f1 instanceof FilterTimeChangeListener){
								hasChange=true;
								break;
							}
						}
					}
					if (hasChange) {
						currentFilter = filterTimeline.getCurrentFilter();
					} else {


							if (effect instanceof SpotlightFilterPart) {// 如果是 光斑效果
								SpotlightFilterPart sp = (SpotlightFilterPart) effect;
								// Spotlight parts rebuild their filter and advance it to the
								// current time before it is read.
								sp.initFilter();
								sp.drawFrame((long) time);
								currentFilter = sp.getFilter();
							} else {
								currentFilter = GPUFilterFactory.createFilterForType(SharedState.sharedContext, effect.getFilterType());
							}
					}

					// Started while holding the monitor, so wait releases it to the worker; after
					// 3000 ms the caller resumes even if filtering is still running.
					workerThread.start();
					try{
						workerThread.wait(3000);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					// Timeout or no output: fall back to the input, which is then left unrecycled.
					if(resultBitmap==null){
						resultBitmap=bitmap;
					}else if (need_recycle) {
						if (bitmap != null && !bitmap.isRecycled()){
							bitmap.recycle();
						}
					}

					return resultBitmap;
				}
			}
			return bitmap;

		}

	}

	/**
	 * Runs the stored filter group on a worker thread with the same wait, fallback and recycle
	 * rules as filterWithTimeline; with no group the input is returned at once.
	 */
	protected Bitmap filterWithGroup(final Bitmap bitmap, final boolean need_recycle) {

		resultBitmap = null;

		if(filterGroup!=null){
			if(blendFilter!=null){
				// The blend filter needs its bitmap before the worker starts filtering.
				blendFilter.setBitmap(blendBitmap);
			}
			workerThread = new Thread(new Runnable() {
				public void run() {
					synchronized (workerThread) {
						// A null or recycled input is not filtered; the worker only pauses and
						// notifies, so the caller returns the input.
						if(bitmap==null||bitmap.isRecycled()){
							try{
								Thread.sleep(20);
							}catch(InterruptedException e){
								e.printStackTrace();
							}
						}else if(filterGroup!=null){
							resultBitmap = AsyncGpuFliterUtil.filter(bitmap, filterGroup, false);
						}else{
							try{
								Thread.sleep(20);
							}catch(InterruptedException e){
								e.printStackTrace();
							}

						}
						workerThread.notify();
					}

				}
			});
			synchronized (workerThread) {
				workerThread.start();
				try{
					workerThread.wait(3000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}

				if(resultBitmap==null){
					resultBitmap=bitmap;
				}else if (need_recycle) {
					if (bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				return resultBitmap;

			}
		}
		return bitmap;
	}

	/**
	 * Reports the effect filter for the current time to the listener instead of filtering a
	 * bitmap, using the same selection as filterWithTimeline.
	 */
	protected void updateFilter(){
		if (filterTimeline == null) {/// 实时创建
			if (timeline.getFilterPartCount() > 0) {

				filterTimeline = new FilterTimeline(timeline, SharedState.sharedContext);// 创建 原始效果 分片 列表
			}
		}
		if (filterTimeline != null) {
			filterTimeline.setHeight2(height);
		}
		GPUImageFilter filter=null;
		if (filterTimeline != null) {// 存在 效果支列表
			filterTimeline.setTime2((long) time);// 确定 当前效果节点 的索引
			FilterPart effect = filterTimeline.getActivePart();
			// No active part: the listener gets currentFilter as last set by filterWithTimeline,
			// possibly null.
			if (effect == null) {// 不存在 当前效果
				if(listener!=null)
					listener.setEffectFilter(currentFilter);
				return;
			} else if (lastEffect != effect) {// 当前效果 和 新的 效果 不一致

				if (effect != null) {
					boolean hasChange=false;
					if(filterTimeline.getCurrentFilter() instanceof GPUImageFilterGroup){
						List<GPUImageFilter> f=((GPUImageFilterGroup) filterTimeline.getCurrentFilter()).getFilters();
						for (GPUImageFilter f1:f) {
							if(f1 instanceof FilterTimeChangeListener){
								hasChange=true;
								break;
							}
						}
					}
					if (hasChange) {
						filter = filterTimeline.getCurrentFilter();
					} else {

						if (effect instanceof SpotlightFilterPart) {// 如果是 光斑效果
							SpotlightFilterPart sp = (SpotlightFilterPart) effect;
							sp.initFilter();
							sp.drawFrame((long) time);
							filter = sp.getFilter();
						} else {
							filter = GPUFilterFactory.createFilterForType(SharedState.sharedContext, effect.getFilterType());
						}
					}
				}
			} else {
				// Same part as last time, so nothing is reported.
				return;
			}
		}
		// Without a timeline nothing is reported.
		if(filterTimeline!=null && listener!=null)
			listener.setEffectFilter(filter);
	}



	/**
	 * 绘制 边框支 触摸动画支 贴纸 水印
	 *
	 * @param canvas 画布
	 */
	protected void drawOverlays(Canvas canvas) {

		// 绘制模式
		canvas.setDrawFilter(
				new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


		// Layers are painted as frame parts, touch animations, stickers, then the corner image, so
		// each later group lands on top.
		List<TimeRange> overlayList = timeline.getFrameParts();
		if (overlayList != null) {
			for (TimeRange tr : overlayList) {
				if (tr instanceof FramePart) {
					if (tr.contains((long)time)) {
						((FramePart) tr).draw(canvas, (long) time);
					}
				}
			}
		}

		List<AbsTouchAnimPart> touchAnimParts = timeline.getTouchAnimParts();
		if (touchAnimParts != null) {
			for (AbsTouchAnimPart touchAnimPart : touchAnimParts) {
				if (touchAnimPart.contains((long) time)) {
					touchAnimPart.onDraw(canvas, (long) time);
				}
			}
		}



		List<VideoSticker> stickers=timeline.getStickers();
		if(stickers!=null){
			for(VideoSticker sticker:stickers){
				// A sticker's range is inclusive at both ends.
				if(sticker.getStartTime() > time || time >sticker.getEndTime()) {
					continue;
				}
				sticker.drawInBitmapCanvas(canvas, (long) time);
			}
		}
		//水印逻辑


		BitmapHolder waterMark=timeline.getCanvasRatio();

		if(waterMark!=null){
			Bitmap markBitmap=waterMark.getBitmap();
			if(markBitmap!=null && !markBitmap.isRecycled()){
				float hR=waterMark.getLargeRatio();
				float wW=waterMark.getMediumRatio();
				float hW=waterMark.getSmallRatio();
				float ratio=waterMark.getScale();

				// Size and insets are fractions of the frame: the box width comes from the large
				// ratio and its height is the width divided by scale. The insets from the right
				// and bottom edges come from the medium and small ratios. E.g. width 1000, height
				// 2000, ratios 0.2, 0.05 and 0.02 and scale 2 give a 200x100 box at left 750, top
				// 1860.
				float w=width*hR;
				float h=w/ratio;
				float left=width*wW;
				float top=height*hW;
				left=width-w-left;
				top=height-h-top;

				canvas.drawBitmap(markBitmap, new Rect(0, 0, markBitmap.getWidth(), markBitmap.getHeight()), new RectF(left, top, left+w, top+h), null);
			}
		}
		// Clears the anti-aliasing draw filter so later drawing on this canvas is unaffected.
		canvas.setDrawFilter(null);
	}


}
