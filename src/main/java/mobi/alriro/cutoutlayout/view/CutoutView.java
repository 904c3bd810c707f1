/*
 * Lets the user mark part of an image to cut out, either by drawing a closed freehand outline
 * (draw mode) or by moving, scaling and rotating a shape mask bitmap (shape mode). onTouchEvent
 * builds strokePath and the image-matrix-mapped touchPts, or updates baseMatrix in shape mode.
 * onDraw then shows either the dimmed background with the outline punched out plus a magnifier, or
 * the mask bitmap with its frame and zoom handle. cutout renders the source bitmap through the
 * chosen outline, crops it to the outline's bounds and stores the shifted outline for getPath.
 * ACTION_DOWN calls the move listener without a null check, and the magnifier reads activity and
 * location, so both setters are expected before touches arrive.
 */
package mobi.alriro.cutoutlayout.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.lib.collage.SvgPathParser;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class CutoutView extends AppCompatImageView {

	/**
	 * Which top corner zone the finger is in; the magnifier is placed in the opposite corner so it
	 * does not sit under the finger.
	 */
	private enum ThumbSide{ left,right,def}

	/**
	 * Stroke paint for the outline; in shape mode onDraw gives it DST_OUT for the mask bitmap, and
	 * it keeps that mode until setDraw rebuilds it.
	 */
	private Paint borderPaint;
	/**
	 * Freehand outline in view coordinates; cutoutByPath rebuilds it from touchPts and replaces it
	 * with a clipped copy.
	 */
	private Path strokePath;
	/**
	 * Cut outline shifted so the crop's top-left corner is the origin after cutout; returned by
	 * getPath.
	 */
	private Path maskPath;
	/**
	 * Previous raw touch, used as the control point of the next quadratic segment.
	 */
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Midpoint of the last two touches; each segment ends here.
	 */
	private float midX;
	private float midY;
	/**
	 * First touch of the stroke: where the start marker is drawn and where ACTION_UP closes the
	 * path.
	 */
	private PointF downPoint;
	private PointF upPoint;
	/**
	 * Latest move position; set on each ACTION_MOVE and cleared on ACTION_UP in draw mode, so the
	 * magnifier shows only while drawing.
	 */
	private PointF movePoint;
	/**
	 * Zoom-handle drag baseline: angle and distance of the finger from maskCenter at the previous
	 * accepted move.
	 */
	private float startAngle;
	private float startDistance;
	private Bitmap maskBitmap;
	/**
	 * Places the mask bitmap in view coordinates; shared with callers through getBaseMatrix.
	 */
	private Matrix baseMatrix = new Matrix();
	private PointF pressPoint = new PointF();
	private float scale = 1f;
	/**
	 * Previous two-finger distance and angle, compared on each move to get pinch scale and
	 * rotation.
	 */
	protected float pinchDistance;
	protected float pinchAngle;
	/**
	 * Pivot for scaleBy and rotateBy; null while there is no mask bitmap.
	 */
	private PointF maskCenter;
	private boolean handleGrabbed;
	private OnPointerMoveListener pointerMoveListener;
	private Activity activity;
	/**
	 * Offset added to view-local touch coordinates to index into the decor view's drawing cache.
	 */
	private int [] location;
	private RectF thumbRect;
	/**
	 * Canvas size recorded in every onDraw; updateThumbRect uses the width to place the right-hand
	 * corner zone.
	 */
	private int canvasWidth;
	private int canvasHeight;

	private boolean drawMode = true;// 手绘模式
	/**
	 * Selects the asset "shape/path/<index>.xml" that cutoutByShape loads.
	 */
	private int shapeIndex = 1;
	/**
	 * True once the finger lifts and the outline is closed; enables the hole fill and makes
	 * hasContent true.
	 */
	private boolean pathDone;
	/**
	 * Stroke points mapped through the image matrix; cutoutByPath rebuilds the outline from them.
	 */
	private List<PointF> touchPts;
	private List<Integer> xs = new ArrayList<Integer>();
	private List<Integer> ys = new ArrayList<Integer>();

	private Drawable zoomDrawable;
	private Drawable cornerDot;
	private Drawable cornerDotDone;

	/**
	 * Default is 50 dp in pixels; only read and written through getDistance and setDistance.
	 */
	private float distance = DensityUtil.dip2px(getContext(), 50);

	private float[] boundsPoints;
	/**
	 * dp to px; the int cast truncates, so at density 2 this gives 20.5 cast to 20.
	 */
	private int handleRadius = (int) (10 * this.getContext().getResources()
			.getDisplayMetrics().density + 0.5F);
	private float zoomRadius = (float) (15 * this.getContext().getResources()
			.getDisplayMetrics().density + 0.5F);
	private float lineWidth = (float) (1 * this.getContext().getResources()
			.getDisplayMetrics().density + 0.5F);
	/**
	 * Pushes the frame's top and left edges out past the mask bitmap's origin.
	 */
	private float boundsInset = (float) (20 * this.getContext().getResources()
			.getDisplayMetrics().density + 0.5F);

	private float anchorX;
	private float anchorY;
	private boolean anchorFlag;
	/**
	 * A third of the screen width: the size of each corner zone and of the magnifier square.
	 */
	private int cornerSize;

	public CutoutView(Context context) {
		this(context, null);
	}

	public CutoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CutoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();// 初始化画笔
		initPaths();
		touchPts = new ArrayList<PointF>();

		cornerSize = DensityUtil.getScreenWidth(getContext())/3;
		zoomDrawable = getResources().getDrawable(R.drawable.sticker_zoom);
		cornerDot = this.getResources().getDrawable(R.drawable.shape_oval_red);
		cornerDotDone = getResources().getDrawable(R.drawable.shape_oval_green);

		// A software layer gives the view an offscreen buffer, so the DST_OUT drawing in onDraw
		// erases pixels already drawn in this view.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// 关闭硬件加速
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Recorded here because updateThumbRect runs from touch events without a canvas.
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));// 设置抗锯齿
		// The order matters: the hole is punched into the dim background first, so the outline and
		// marker drawn after it stay visible on its edge.
		if(drawMode){
			drawHoleMask(canvas);// 挖空路径区域
			canvas.drawPath(strokePath, borderPaint);
			drawStartMarker(canvas);

			// Magnifier: a square of the window around the finger, drawn into the corner chosen by
			// updateThumbRect.
			if(movePoint != null && thumbRect != null){
				Bitmap bmp = getThumbnailsBitmap();
				Rect src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
				canvas.drawBitmap(bmp, src,thumbRect,borderPaint);
				canvas.drawRect(thumbRect,borderPaint);
			}
		}else{
			// DST_OUT removes the dim background wherever the mask bitmap is opaque, showing the
			// image through the shape.
			borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			if(baseMatrix != null && maskBitmap != null && !maskBitmap.isRecycled()){
				canvas.drawBitmap(maskBitmap, baseMatrix, borderPaint);
			}
			drawFrame(canvas);
		}
	}

	public void setActivityAndLocation(Activity activity,int[] location) {
		this.activity = activity;
		this.location = location;
	}

	/**
	 * Crops an 80 dp square of the whole window, centred on the finger and clamped inside the
	 * cache. For example, with a 160 px lens, a touch at (30,50) and location (0,100), x = 30-80 =
	 * -50 is clamped to 0 and y = 150-80 = 70. Needs activity, location and movePoint set.
	 */
	public  Bitmap getThumbnailsBitmap(){

		View decorView = activity.getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		Bitmap windowBmp = decorView.getDrawingCache();
		int lens = DensityUtil.dip2px(getContext(),80);

		float x = location[0]+movePoint.x;
		float y = location[1]+movePoint.y;

		x = x-lens/2;
		y = y-lens/2;

		if(x < 0){
			x = 0;
		}

		if(y < 0){
			y = 0;
		}

		// Pulls the square back from the right or bottom edge so createBitmap stays inside the
		// cache.
		if(x+lens > windowBmp.getWidth()){
			x = windowBmp.getWidth() - lens;
		}
		if(y+lens > windowBmp.getHeight()){
			y = windowBmp.getHeight() - lens;
		}

		Rect r = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		Bitmap thBmp = Bitmap.createBitmap(windowBmp,(int) x,(int) y,lens,lens);

		decorView.setDrawingCacheEnabled(false);

		return thBmp;

	}

	/**
	 * Square of side 2*handleRadius centred on the stroke start; red while drawing, green once
	 * closed.
	 */
	private void drawStartMarker(Canvas canvas) {
		if (downPoint != null) {
			cornerDot.setBounds((int) (downPoint.x - handleRadius),
					(int) (downPoint.y - handleRadius),
					(int) (downPoint.x + handleRadius),
					(int) (downPoint.y + handleRadius));
			cornerDot.draw(canvas);
		}
	}

	/**
	 * 挖空路径区域
	 */
	private void drawHoleMask(Canvas canvas) {
		// Fills the closed outline with DST_OUT so the dim background becomes clear inside it;
		// nothing is erased until pathDone.
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		if (pathDone) {
			canvas.drawPath(strokePath, paint);
		}
		paint.setXfermode(null);
	}

	/**
	 * Takes ownership: the previous mask is recycled here, and this one will be recycled by the
	 * next set or by setDraw(true), so callers must not keep using it.
	 */
	public void setMaskBitmap(Bitmap bitmap) {
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
		}
		maskBitmap = bitmap;
		invalidate();
	}

	/**
	 * Same as setMaskBitmap, but also records which shape asset cutoutByShape should load; the
	 * bitmap and the index should describe the same shape.
	 */
	public void setMaskBitmapWithShape(Bitmap bitmap, int index) {
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
		}
		maskBitmap = bitmap;
		shapeIndex = index;
		invalidate();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		// Recreated on each call, which also drops any xfermode set in onDraw.
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 5));
		borderPaint.setStrokeCap(Paint.Cap.ROUND);
		borderPaint.setColor(getResources().getColor(R.color.cutout_border));
	}

	private void initPaths() {
		strokePath = new Path();
		maskPath = new Path();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pointerMoveListener.pointerMove();
			// Each new touch discards the previous outline and starts over.
			initPaths();
			xs.clear();
			ys.clear();
			startStroke(event);
			handleGrabbed = false;
			// Computed before the handle test because startDistance and startAngle are measured
			// from it.
			maskCenter = getMaskCenter();
			if (!drawMode) {
				// The zoom drawable's bounds come from the last drawFrame, so the hit test matches
				// the handle on screen.
				if (hitsZoomHandle((int) event.getX(), (int) event.getY())) {
					pressPoint.set(event.getX(), event.getY());
					startDistance = distanceBetween(maskCenter, pressPoint);
					startAngle = getRotationAngle(event);
					handleGrabbed = true;
				}else {
					handleGrabbed = false;
				}
			}else{
				// Back to the red marker and a clear background, so the previous hole vanishes
				// while a new outline is drawn.
				cornerDot = this.getResources().getDrawable(R.drawable.shape_oval_red);
				this.setBackgroundColor(Color.parseColor("#00000000"));
				pathDone = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			continueStroke(event);
			// Set in both modes, but onDraw only reads it in draw mode.
			movePoint = new PointF(event.getX(), event.getY());
			updateThumbRect(event);

			break;
		case MotionEvent.ACTION_UP:
			if (drawMode) {
				// Closes the outline with a curve from the lift point back to the start.
				upPoint = new PointF(event.getX(), event.getY());
				try {
					strokePath.quadTo(upPoint.x, upPoint.y, downPoint.x,
							downPoint.y);
				} catch (Exception e) {
					e.printStackTrace();
				}
				strokePath.close();// 封闭path
				pathDone = true;
				cornerDot = getResources().getDrawable(R.drawable.shape_oval_green);
				// Dims everything outside the hole punched by drawHoleMask.
				this.setBackgroundColor(Color.parseColor("#bb000000"));
				movePoint = null;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger sets a fresh pinch baseline and moves the pivot to the midpoint
			// between the two fingers.
			if (event.getPointerCount() > 1) {
				pinchDistance = getPinchDistance(event);
				pinchAngle = getPinchAngle(event);
				maskCenter = new PointF((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
			}
			break;
		}

		invalidate();
		return true;
	}

	/**
	 * 开启一个新的路径
	 */
	private void startStroke(MotionEvent event) {
		// Starts the outline at the touch point; touchPts gets the same point mapped through the
		// image matrix.
		strokePath.reset();

		downPoint = new PointF(event.getX(), event.getY());

		touchPts.clear();

		lastTouchX = event.getX();
		lastTouchY = event.getY();
		addTouchPoint(lastTouchX, lastTouchY);
		strokePath.moveTo(lastTouchX, lastTouchY);

	}

	/**
	 * Maps a view point through the ImageView's image matrix before storing it; with an identity
	 * matrix the point is unchanged.
	 */
	private void addTouchPoint(float x, float y) {
		float[] matrixArray = new float[2];
		matrixArray[0] = x;
		matrixArray[1] = y;
		Matrix matrix = getImageMatrix();
		matrix.mapPoints(matrixArray);
		PointF pt = new PointF();
		pt.set(matrixArray[0], matrixArray[1]);
		touchPts.add(pt);
	}

	/**
	 * 添加path
	 */
	private void continueStroke(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float preX = lastTouchX;
		float preY = lastTouchY;
		float dx = Math.abs(x - preX);
		float dy = Math.abs(y - preY);

		// Moves under 2 px on both axes are ignored, so jitter adds no points and lastTouch stays
		// put until the finger moves far enough.
		if (dx >= 2 || dy >= 2) {
			// Smoothing: the previous raw point becomes the control point and the midpoint the
			// end. From (100,100) to (110,104), the segment is quadTo(100,100,105,102).
			midX = (x + preX) / 2;
			midY = (y + preY) / 2;

			addTouchPoint(midX, midY);

			if (!drawMode) {
				if (this.handleGrabbed) {
					float currentDistance = distanceBetween(maskCenter,
							new PointF(event.getX(), event.getY()));
					// Ratio of the new distance to the last one; going from 100 px to 120 px from
					// the centre scales by 1.2.
					scale = currentDistance / startDistance;

					if (maskBitmap != null) {
						int offset = (int) (50 * this.getContext()
								.getResources().getDisplayMetrics().density + 0.5F);

						// Squared diagonal between the mapped (w,h) and (0,0) corners. Below 50
						// dp, shrinking is refused, and the early return also leaves lastTouch
						// unchanged.
						float[] scalePts = getUpdateConnerPts();
						float scacleX = scalePts[0] - scalePts[2];
						float scacleY = scalePts[1] - scalePts[3];
						// 蒙版已缩到最小尺寸时不再缩小
						if (scacleX * scacleX + scacleY * scacleY < offset
								* offset && scale <= 1) {
							return;
						}
					}

					scaleBy(scale);
					// The baselines roll forward each move, so each step applies only the change
					// since the last one.
					startDistance = currentDistance;

					float currentAngle = getRotationAngle(event);
					rotateBy(currentAngle - startAngle);
					startAngle = currentAngle;

				} else {

					// (midX - lastTouchX) * 2 equals x - preX, so the mask follows the full finger
					// movement.
					baseMatrix.postTranslate((midX - lastTouchX) * 2,
							(midY - lastTouchY) * 2);
					if (event.getPointerCount() >= 2) {
						float currentDistance = getPinchDistance(event);
						// Guards against dividing by zero when no pinch baseline has been
						// recorded.
						if (pinchDistance != 0)
							scaleBy(currentDistance / pinchDistance);
						pinchDistance = currentDistance;

						float currentAngle = getPinchAngle(event);
						rotateBy(currentAngle - pinchAngle);
						pinchAngle = currentAngle;
					}
				}
			} else {
				// Moving again hides the hole until the finger lifts.
				pathDone = false;
			}

			strokePath.quadTo(preX, preY, midX, midY);
			lastTouchX = x;
			lastTouchY = y;
		}
	}

	/**
	 * 抠图
	 */
	public Bitmap cutout(Bitmap bitmap, Matrix bmMatrix, int width, int height) {
		if(drawMode){
			return cutoutByPath(bitmap, bmMatrix, width, height);
		}else{ // 用形状来抠图
			return cutoutByShape(bitmap, bmMatrix, width, height);
		}
	}

	// 用绘制的path来抠图
	private Bitmap cutoutByPath(Bitmap bitmap, Matrix bmMatrix, int width, int height){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);

		Bitmap tmalpha = null;
		try {
			// Full-size canvas of the requested size; the image is composited into it through the
			// outline.
			tmalpha = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// 内存不足时改用ARGB_4444，占用内存减半
			tmalpha = Bitmap.createBitmap(width, height,	Bitmap.Config.ARGB_4444);
		}
		Canvas alphaCanvas = new Canvas(tmalpha);

		// The layer starts transparent, so the later SRC_IN draw keeps image pixels only where the
		// outline was filled.
		int renderCount = alphaCanvas.saveLayer(0, 0, width, height, null,
				Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		alphaCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		if(touchPts.size() > 0){
			// Appends the first point so the rebuilt outline ends where it began; this changes
			// touchPts, so each call adds one more point.
			touchPts.add(touchPts.size(),touchPts.get(0));
			strokePath.reset();
			maskPath.reset();

			strokePath.moveTo(touchPts.get(0).x, touchPts.get(0).y);

			float minX = touchPts.get(0).x;
			for(int i=1;i<touchPts.size();i++){
				if(touchPts.get(i).x < minX){
					minX = touchPts.get(i).x;
				}
			}
			float minY = touchPts.get(0).y;
			for(int i=1;i<touchPts.size();i++){
				if(touchPts.get(i).y < minY){
					minY = touchPts.get(i).y;
				}
			}

			// This shifted copy is replaced by setPath further down.
			maskPath.moveTo(touchPts.get(0).x - minX, touchPts.get(0).y - minY);

			for(int i=1;i<touchPts.size();i++){
				strokePath.quadTo(touchPts.get(i - 1).x, touchPts.get(i - 1).y,
						touchPts.get(i).x, touchPts.get(i).y);

				maskPath.quadTo(touchPts.get(i - 1).x - minX, touchPts.get(i - 1).y - minY,
						touchPts.get(i).x - minX, touchPts.get(i).y - minY);
			}
			alphaCanvas.drawPath(strokePath, paint);
		}

		//strokePath 可能出现超出界限的情况，引起剪切时取得的边界不准，所以先裁切掉超出部分
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Path boundPath = new Path();
			boundPath.addRect(0, 0, width, height, Path.Direction.CCW);
			Path clipPath = new Path();
			clipPath.op(boundPath, strokePath, Path.Op.INTERSECT);
			strokePath = clipPath;
		}

		// Samples the outline every 1 px of length to find its bounding box, then clamps it to the
		// view size.
		PathMeasure pathMeasure = new PathMeasure(strokePath, true);

		// 计算路径的包围范围
		float[]pos = new float[2];
		pathMeasure.getPosTan(0,pos, null);

		float minPx = pos[0];
		float maxPx = pos[0];
		float minPy = pos[1];
		float maxPy = pos[1];

		for(float i=0;i<pathMeasure.getLength();i+=1.0f){
			pathMeasure.getPosTan(i, pos, null);
			if(pos[0] < minPx)
				minPx = pos[0];
			if(pos[0] > maxPx)
				maxPx = pos[0];
			if(pos[1] < minPy)
				minPy = pos[1];
			if(pos[1] > maxPy)
				maxPy = pos[1];
		}

		if(minPx < 0){
			minPx = 0;
		}
		if(maxPx>getWidth()){
			maxPx = getWidth();
		}
		if(minPy < 0){
			minPy = 0;
		}
		if(maxPy > getHeight()){
			maxPy = getHeight();
		}

		Matrix matrix = new Matrix();
		matrix.postTranslate(-minPx,-minPy);
		// Moves the outline so the crop's top-left is the origin, matching the bitmap returned
		// below.
		strokePath.transform(matrix);

		setPath(strokePath);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		alphaCanvas.drawBitmap(bitmap, bmMatrix, paint);

		alphaCanvas.restoreToCount(renderCount);

		Bitmap tmpBitmap = null;
		// The int cast truncates; minPx 10.7 and maxPx 200.2 give a width of 189.
		int tmpw = (int) (maxPx - minPx);
		if(tmpw > 0){
			int tmph =(int) (maxPy - minPy);
			if(tmph > 0){
				tmpBitmap = Bitmap.createBitmap(tmalpha,(int) minPx,(int) minPy,tmpw,tmph);
			}
		}
		// The source bitmap is recycled whatever the result, so the caller must not use it
		// afterwards.
		bitmap.recycle();
		if(tmpBitmap == null){
			return tmalpha;
		}else{
			return tmpBitmap;
		}
	}

	// 用形状来抠图
	private Bitmap cutoutByShape(Bitmap bitmap, Matrix bmMatrix, int width, int height){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);

		Bitmap tmalpha = null;
		try {
			tmalpha = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// 内存不足时改用ARGB_4444，占用内存减半
			tmalpha = Bitmap.createBitmap(width, height,	Bitmap.Config.ARGB_4444);
		}
		Canvas alphaCanvas = new Canvas(tmalpha);

		int renderCount = alphaCanvas.saveLayer(0, 0, width, height, null,
				Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		alphaCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		String content = null;
		try {
			// Reads the "d" attribute of the first path element; on any failure content stays null
			// and the parse below fails into its catch.
			InputStream stream = this.getContext().getAssets().open("shape/path/" + shapeIndex + ".xml");
			DocumentBuilderFactory facotry = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = facotry.newDocumentBuilder();
			Document document = builder.parse(stream);
			Element root = document.getDocumentElement();
			NodeList pathList = root.getElementsByTagName("path");
			NamedNodeMap attrs = pathList.item(0).getAttributes();
			Node node = attrs.getNamedItem("d");
			content = node.getNodeValue();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SvgPathParser parser = new SvgPathParser();
		try {
			maskPath = parser.parsePath(content);
			maskPath.transform(baseMatrix);
			// A second copy is filled for the alpha mask; its colour does not matter, since SRC_IN
			// uses only the destination's alpha.
			Path drawPath = parser.parsePath(content);
			drawPath.transform(baseMatrix);
			Paint paint1 = new Paint();
			paint1.setStyle(Paint.Style.FILL);
			paint1.setColor(Color.BLUE);
			alphaCanvas.drawPath(drawPath, paint1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//maskPath 可能出现超出界限的情况，引起剪切时取得的边界不准，所以先裁切掉超出部分
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Path boundPath = new Path();
			boundPath.addRect(0, 0, width, height, Path.Direction.CCW);
			Path clipPath = new Path();
			clipPath.op(boundPath, maskPath, Path.Op.INTERSECT);
			maskPath = clipPath;
		}

		PathMeasure pathMeasure = new PathMeasure(maskPath, true);

		// 计算路径的包围范围
		float[]pos = new float[2];
		pathMeasure.getPosTan(0,pos, null);

		float minPx = pos[0];
		float maxPx = pos[0];
		float minPy = pos[1];
		float maxPy = pos[1];

		for(float i=0;i<pathMeasure.getLength();i+=1.0f){
			pathMeasure.getPosTan(i, pos, null);
			if(pos[0] < minPx)
				minPx = pos[0];
			if(pos[0] > maxPx)
				maxPx = pos[0];
			if(pos[1] < minPy)
				minPy = pos[1];
			if(pos[1] > maxPy)
				maxPy = pos[1];
		}

		if(minPx < 0){
			minPx = 0;
		}
		if(maxPx>getWidth()){
			maxPx = getWidth();
		}
		if(minPy < 0){
			minPy = 0;
		}
		if(maxPy > getHeight()){
			maxPy = getHeight();
		}

		Matrix matrix = new Matrix();
		matrix.postTranslate(-minPx,-minPy);
		maskPath.transform(matrix);

		setPath(maskPath);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		alphaCanvas.drawBitmap(bitmap, bmMatrix, paint);

		alphaCanvas.restoreToCount(renderCount);

		Bitmap tmpBitmap = null;
		float tmpw =  maxPx - minPx;
		if(tmpw > 0){
			float tmph = maxPy - minPy;
			if(tmph > 0){
				tmpBitmap = Bitmap.createBitmap(tmalpha,(int) minPx,(int) minPy,(int) tmpw,(int)tmph);
			}
		}
		bitmap.recycle();
		if(tmpBitmap == null){
			return tmalpha;
		}else{
			return tmpBitmap;
		}
	}

	/**
	 * Clears every stroke and transform and switches mode. In draw mode the mask bitmap is
	 * recycled; in shape mode it is centred, e.g. a 400x400 mask in a 1080x1500 view is translated
	 * by (340,550).
	 */
	public void setDraw(boolean draw) {
		drawMode = draw;
		initPaint();// 初始化画笔
		initPaths();

		ys.clear();
		xs.clear();
		touchPts.clear();
		baseMatrix.reset();
		downPoint = null;
		upPoint = null;
		midX = 0;
		midY = 0;
 
		if(drawMode){
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
				maskBitmap = null;
			}
		}else{
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				baseMatrix.postTranslate(getWidth()/2 - maskBitmap.getWidth()/2,
						getHeight()/2 - maskBitmap.getHeight()/2);
			}
		}

		if(!drawMode){
			this.setBackgroundColor(Color.parseColor("#bb000000"));
		}else{
			this.setBackgroundColor(Color.parseColor("#00000000"));
		}

		invalidate();
	}

	//得到抠图后的图贴在哪里
	public Matrix getBaseMatrix() {
		return baseMatrix;
	}

	/**
	 * Sorts xs and ys in place, each on its own, so the point pairs the largest x with the largest
	 * y, which may come from different samples; null when empty.
	 */
	private Point getMaxPoint() {
		if (ys.size() > 0 && xs.size() > 0) {
			Collections.sort(xs);
			Collections.sort(ys);
			return new Point(xs.get(xs.size() - 1), ys.get(ys.size() - 1));// right，bottom
		} else {
			return null;
		}
	}

	/**
	 * Smallest x and smallest y after the same in-place sort; null when empty.
	 */
	private Point getMinPoint() {
		if (ys.size() > 0 && xs.size() > 0) {
			Collections.sort(xs);
			Collections.sort(ys);
			return new Point(xs.get(0), ys.get(0));// left，top
		} else {
			return null;
		}
	}

	/**
	 * Uses only the first two pointers; requires at least two.
	 */
	private float getPinchDistance(MotionEvent event) {
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Rotates about maskCenter, so it must not be null.
	 */
	public void rotateBy(float delta) {
		baseMatrix.postRotate(delta, maskCenter.x, maskCenter.y);
		invalidate();
	}

	public void scaleBy(float s) {
		baseMatrix.postScale(s, s, maskCenter.x, maskCenter.y);
		invalidate();
	}

	/**
	 * Angle of the primary pointer around maskCenter in degrees, from atan2, in the range -180 to
	 * 180.
	 */
	private float getRotationAngle(MotionEvent event) {
		final double deltaX = (event.getX() - maskCenter.x);
		final double deltaY = (event.getY() - maskCenter.y);
		final double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}

	private float getPinchAngle(MotionEvent event) {
		final double deltaX = event.getX(0) - event.getX(1);
		final double deltaY = event.getY(0) - event.getY(1);
		final double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Maps four frame corners through baseMatrix. In pts, 0-1 is top-left, 2-3 bottom-right, 4-5
	 * bottom-left and 6-7 top-right; at density 2 the top-left sits at (-20.5,-20.5) before
	 * mapping. The zoom icon is centred on the bottom-right corner.
	 */
	public void drawFrame(Canvas canvas) {
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.cutout_border));
		paint.setStrokeWidth(lineWidth);
		if (maskBitmap != null && !maskBitmap.isRecycled()) {

			float[] pts = new float[] {
					handleRadius - boundsInset, handleRadius - boundsInset,
					maskBitmap.getWidth() + handleRadius,
					maskBitmap.getHeight() + handleRadius,

					handleRadius - boundsInset,
					maskBitmap.getHeight() + handleRadius,
					maskBitmap.getWidth() + handleRadius,
					handleRadius - boundsInset };
			baseMatrix.mapPoints(pts);
			canvas.drawLine(pts[0], pts[1], pts[6],
					pts[7], paint);
			canvas.drawLine(pts[0], pts[1], pts[4],
					pts[5], paint);
			canvas.drawLine(pts[4], pts[5], pts[2],
					pts[3], paint);
			canvas.drawLine(pts[6], pts[7], pts[2],
					pts[3], paint);

			// 绘制缩放按钮
			zoomDrawable.setBounds((int) (pts[2] - zoomRadius),
					(int) (pts[3] - zoomRadius),
					(int) (pts[2] + zoomRadius),
					(int) (pts[3] + zoomRadius));
			zoomDrawable.draw(canvas);

		}
	}

	/**
	 * Same corner layout as drawFrame, stored in boundsPoints; requires a mask bitmap.
	 */
	public float[] getBoundsPoints() {
		boundsPoints = new float[] {
				handleRadius - boundsInset,
				handleRadius - boundsInset,
				maskBitmap.getWidth() + handleRadius,
				maskBitmap.getHeight() + handleRadius,

				handleRadius - boundsInset, maskBitmap.getHeight()
						+ handleRadius, maskBitmap.getWidth() + handleRadius,
				handleRadius - boundsInset };
		baseMatrix.mapPoints(boundsPoints);
		return boundsPoints;
	}

	/**
	 * Widens the handle's hit area by 4 px on each side.
	 */
	private boolean hitsZoomHandle(int x, int y) {
		Rect bounds = zoomDrawable.getBounds();
		bounds.inset(-4, -4);
		return bounds.contains(x, y);
	}

	/**
	 * Point derived from the mask size and handle offsets, mapped through baseMatrix. At density 2
	 * with a 400 px wide mask, x = 20 - 40.5 + 210 = 189.5 before mapping.
	 */
	private PointF getMaskCenter() {
		if (maskBitmap == null) {
			return null;
		}
		float[] array = new float[] {
				handleRadius - boundsInset + (maskBitmap.getWidth() + handleRadius)
						/ 2,
				handleRadius - boundsInset + (maskBitmap.getHeight() + handleRadius)
						/ 2 };
		baseMatrix.mapPoints(array);
		float x = array[0];
		float y = array[1];
		return new PointF(x, y);
	}

	private float distanceBetween(PointF from, PointF to) {
		return (float) Math.sqrt((to.x - from.x)
				* (to.x - from.x)
				+ (to.y - from.y)
				* (to.y - from.y));
	}

	/**
	 * Maps the mask's (w,h) and (0,0) corners; continueStroke uses their distance as the on-screen
	 * size of the mask.
	 */
	private float[] getUpdateConnerPts() {
		float[] pts = new float[] { (float) maskBitmap.getWidth(),
				(float) maskBitmap.getHeight(), 0.0F, 0.0F };
		this.baseMatrix.mapPoints(pts);
		return pts;
	}

	/**
	 * 监听屏幕触点移动
	 */
	public interface OnPointerMoveListener {
		public void pointerMove();
	}

	public void setOnPointerMoveListener(OnPointerMoveListener onPointerMoveListener) {
		this.pointerMoveListener = onPointerMoveListener;

	}

	/**
	 * True after a closed outline or whenever a mask bitmap is set.
	 */
	public boolean hasContent() {
		return maskBitmap != null || pathDone;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
		invalidate();
	}

	public void setAnchor(boolean flag, float x, float y) {
		anchorX = x;
		anchorY = y;
		anchorFlag = flag;
	}

	/**
	 * After cutout, the outline is relative to the cropped bitmap's top-left.
	 */
	public Path getPath(){
		return maskPath;
	}
	
	public void setPath(Path path){
		maskPath = path;
	}

	/**
	 * With screen width 1080, cornerSize is 360; a touch at (100,200) is in the left zone, so the
	 * magnifier goes to (canvasWidth-360,0). Outside both zones it defaults to the top-left.
	 */
	private void updateThumbRect(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		Rect src1 = new Rect(0,0,cornerSize,cornerSize);
		Rect src2 = new Rect(canvasWidth-cornerSize,0
				,canvasWidth,cornerSize);

		ThumbSide ts = src1.contains(x,y) ? ThumbSide.left :  src2.contains(x,y) ? ThumbSide.right : ThumbSide.def;

		switch (ts){
			case left:
				thumbRect = new RectF(src2);
				break;
			case right:
				thumbRect = new RectF(src1);
				break;
			case def:
				thumbRect = new RectF(0,0,cornerSize,cornerSize);
				break;
		}
	}

}
