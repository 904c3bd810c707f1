/*
 * Draws an animated GIF as a full-canvas frame between startTime and endTime, choosing the GIF
 * frame from elapsed time. Decoded GIFs are shared: a static map keyed by path holds one
 * FrameSequenceHolder plus the list of parts using it. loadResource joins or creates that entry,
 * and release leaves it, freeing the holder when the last user goes. The memento methods save the
 * timing, sizes and path, and restoring reloads the shared resource.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.GifFramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.SharedState;

/**
 * 使用GIF作为相框
 */

public class GifFramePart extends FramePart {

	protected Context context;
	protected String gifPath;
	protected FrameSequenceHolder frameSequenceHolder;
	protected int gifCurrentIndex = 0;
	// 等待gif下一帧的时间
	protected double waitGifFrameTime ;
	// gif帧的总数量
	protected int gifNumber ;
	// gif播放一遍的总时长
	protected long gifDuration;


	
	public GifFramePart(int phoneWidth, Context context, String path,
			long startTime, long endTime, float frameSiteX, float frameSiteY) {
		super(phoneWidth, startTime, endTime, frameSiteX, frameSiteY);
		this.context = context;
		this.gifPath = path;
		loadResource();
	}
	/**
	 * Leaves gifPath unset and loads nothing; restoreFromMemento is expected to supply the path
	 * and call loadResource.
	 */
	public GifFramePart(Context context) {
		super(0, 0l, 0l, 0,0);
		this.context = context;
	}

	/**
	 * Keyed by gif path; each entry counts its users through its list, so the decoded sequence
	 * lives as long as any part holds it.
	 */
	protected static HashMap<String, GifUseTable> gifUseTable = new HashMap<String, GifUseTable>();
	public class GifUseTable {
		private List<GifFramePart> useList = new ArrayList<GifFramePart>();
		private FrameSequenceHolder holder;

		public GifUseTable(FrameSequenceHolder holder) {
			this.holder = holder;
		}

		public FrameSequenceHolder getFrameSequenceHolder() {
			return holder;
		}
		public void setFrameSequenceHolder(FrameSequenceHolder holder) {
			this.holder = holder;
		}

		public void addUsePart(GifFramePart part) {
			useList.add(part);
		}

		/**
		 * Removes one occurrence and returns how many users remain; release treats zero as the
		 * signal to free the holder.
		 */
		public int delUsePart(GifFramePart part) {
			useList.remove(part);
			return useList.size();
		}

		public int size() {
			return useList.size();
		}

		public void release() {
			if(holder != null){
				holder.release();
			}
			holder = null;

		}
	}

	/**
	 * Handles three cases: no entry creates and registers a holder; an entry with no users gets a
	 * fresh holder built with SharedState.sharedContext; otherwise this part joins and reuses the
	 * existing holder.
	 */
	public void loadResource() {
		GifUseTable table = gifUseTable.get(gifPath);
		if (table == null) {

			frameSequenceHolder = new FrameSequenceHolder(context, gifPath);
			frameSequenceHolder.createFrameSequence();
			table = new GifUseTable(frameSequenceHolder);
			table.addUsePart(this);
			gifUseTable.put(gifPath, table);
		}
		else if(table.size() == 0){
			frameSequenceHolder = new FrameSequenceHolder(SharedState.sharedContext, gifPath);
			frameSequenceHolder.createFrameSequence();
			table.setFrameSequenceHolder(frameSequenceHolder);
			table.addUsePart(this);
		}
		else {
			table.addUsePart(this);
			frameSequenceHolder = table.getFrameSequenceHolder();
		}
		if(frameSequenceHolder!=null){
			waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
			gifNumber =  frameSequenceHolder.getFrameCount();
			// Frame timing is normalised to whole milliseconds. With 7 frames at 33.3 ms,
			// gifDuration is round(233.1)=233, and the long-by-int division 233/7 makes the wait
			// 33.
			gifDuration = Math.round(gifNumber*waitGifFrameTime);
			waitGifFrameTime = gifDuration/gifNumber;
			frameBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(),Bitmap.Config.ARGB_8888);
			frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex);
		}
		
	}

	@Override
	public void draw(Canvas canvas, long time) {
		if(startTime > time || time > endTime){
			return;
		}

		Log.i("MyData", "frame w h  " + frameWidth + " * " + frameHeight);

		// Elapsed time divided by the rounded wait, modulo the frame count, gives the frame index;
		// 500 ms elapsed with a 33 ms wait and 7 frames gives 15 % 7 = 1.
		int i = (int)((time - startTime)/Math.round(waitGifFrameTime))%gifNumber;

		if(frameSequenceHolder == null)	return;
		if(i!=gifCurrentIndex){
			gifCurrentIndex = i;
			// The bitmap is cleared to transparent before decoding only when the index changes, so
			// pixels from the previous frame do not show through.
			new Canvas(frameBmp).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex);
		}

		if(frameBmp != null && !frameBmp.isRecycled()) {
			// mula converts frameWidth and frameHeight from phone pixels to GIF pixels. With a
			// 720-wide GIF on a 1080 phone, mula is about 0.667, and frameWidth 900 gives a
			// 600-wide source centred at x1=60, x2=660. When the scaled size exceeds the GIF, the
			// whole axis is used instead.
			float mula = (float)frameBmp.getWidth()/phoneWidth;
			int x1 = 0, x2=0,y1 = 0,y2 = 0;
			float tempx = frameWidth*mula , tempy = frameHeight*mula;;

			//x
			if(frameBmp.getWidth()>tempx){
				x1 = (frameBmp.getWidth()-(int)tempx)/2;
				x2 = x1 + (int)tempx;
			}
			else{
				x1 = 0;
				x2 = frameBmp.getWidth();
			}

			//y
			if(frameBmp.getHeight()>tempy){
				y1 = (frameBmp.getHeight()-(int)tempy)/2;
				y2 = y1 + (int)tempy;
			}
			else{
				y1 = 0;
				y2 = frameBmp.getHeight();
			}

			//居中
			Rect rect1 = new Rect(x1,y1,x2,y2);
			// The cropped region is stretched to the full canvas, whatever its aspect ratio.
			RectF rectF2 = new RectF(0,0, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(frameBmp,rect1,rectF2, mPaint);
		}
	}

	@Override
	public void release() {
		super.release();
		GifUseTable table = gifUseTable.get(gifPath);
		if (table != null) {
			// Only the last user removes the map entry and releases the holder; other parts keep
			// drawing from it.
			if (table.delUsePart(this) == 0) {
				// 全部被使用完毕
				gifUseTable.remove(gifPath);
				// 释放内存
				table.release();
			}
		}


		frameSequenceHolder = null;

	}

	public String getGifPath() {
		return gifPath;
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

	@Override
	public GifFramePartMemento createMemento() {
		GifFramePartMemento memento = new GifFramePartMemento();
		memento.setStartTime(startTime);
		memento.setEndTime(endTime);
		memento.setFrameWidth(frameWidth);
		memento.setFrameHeight(frameHeight);
		memento.setPhoneWidth(phoneWidth);
		Class<?> cls = getClass();
		// The runtime class selects the stored type; any class other than these three is stored as
		// null.
		memento.setFramePartType(cls == GifFramePart.class ? FramePartType.GIF_FRAME 
		        : (cls == MonochGifFramePart.class ? FramePartType.MONOCH_GIF_FRAME
		                : (cls == DropGifFramePart.class ? FramePartType.DROP_GIF_FRAME : null)));
		memento.setGifPath(gifPath);
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof GifFramePartMemento) {
			GifFramePartMemento gifFramePartMemento = (GifFramePartMemento) memento;
			phoneWidth = gifFramePartMemento.getPhoneWidth();
			setStartTime(gifFramePartMemento.getStartTime());
			setEndTime(gifFramePartMemento.getEndTime());
			frameWidth = gifFramePartMemento.getFrameWidth();
			frameHeight = gifFramePartMemento.getFrameHeight();
			gifPath = gifFramePartMemento.getGifPath();
			loadResource();
		}
	}

	@Override
	public FramePart copy(long startTime, long endTime) {
		// Going through the full constructor means the copy registers itself as another user of
		// the shared holder.
		GifFramePart gifFramePart = new GifFramePart(phoneWidth, context,
				new String(gifPath), startTime, endTime, frameWidth, frameHeight);
		return gifFramePart;
	}

	@Override
	public FramePart copy() {
		GifFramePart gifFramePart = new GifFramePart(phoneWidth, context,
				new String(gifPath), startTime, endTime, frameWidth, frameHeight);
		return gifFramePart;
	}
	@Override
	public int hashCode() {
		return gifPath.hashCode();
	}

}
