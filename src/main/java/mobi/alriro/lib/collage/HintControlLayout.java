/*
 * Draws guide lines over a collage to show which dividers between images can be dragged. In ALL
 * mode, onDraw walks the puzzle state's borders (vertical dividers at each item's horizontal
 * centre), layers (horizontal dividers) and frames (slanted control lines). Each hint is a thin
 * line shortened by endInset at both ends, plus a short thick middle segment painted twice, first
 * with controlPaint and then with touchPaint on top. In SINGLE mode it draws hints only on those
 * edges of the image passed to setImageLayout that getShowOrientation finds shared with a divider,
 * plus the movable edges of a LinePathImageLayout. setPaddingLayout must come before
 * setLocationRect, which reads padding to size and place the view in a RelativeLayout;
 * setVisibility animates real changes.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.collage.core.BaseLayout;
import mobi.alriro.lib.collage.core.CollageGroup;
import mobi.alriro.lib.collage.core.CollageItem;
import mobi.alriro.lib.collage.core.ControlLine;
import mobi.alriro.lib.collage.core.FrameLayout2;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.puzzle.PuzzleState;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 拉线控制提示
 */
public class HintControlLayout extends View implements CollageItem {
	/**
	 * Source of the borders, layers and frames drawn in ALL mode and searched by
	 * getShowOrientation; it must be non-null before either runs.
	 */
	private PuzzleState puzzleLayout;
	private ImageLayout imageLayout;
	private Paint linePaint, controlPaint, touchPaint;
	/**
	 * Multipliers applied to frame control-line points before they are drawn; both start at 1.
	 */
	private float scaleX = 1;
	private float scaleY = 1;
	/**
	 * endInset, lineWidth, controlLineWidth and touchLineWidth hold dp values here and are
	 * converted to pixels once in the constructor.
	 */
	private float endInset = 10;
	private float lineWidth = 2.5f;
	private int lineColor;
	private float controlLineWidth = 6.0f;// 按钮线宽度
	private float touchLineWidth = 4.0f;// 按钮线宽度
	/**
	 * Fraction cut from each end of a hint to get the thick middle segment, which keeps the
	 * central 16%: for a 500 px divider the segment runs from 210 to 290.
	 */
	private float lineRatio = 0.42f;
	private Bitmap pullButtonBitmap;
	/**
	 * Shared between setLocationRect and SINGLE-mode drawing, which overwrites it with the
	 * selected image's rectangle on every draw.
	 */
	private RectF locationRect;
	public enum DisplayMode {
		SINGLE, ALL
	}

	/**
	 * ALL shows every divider; SINGLE shows only the edges of imageLayout.
	 */
	private DisplayMode displayMode = DisplayMode.ALL;
	private RectF paddedRect;

	private float padding;

	public HintControlLayout(Context context, PuzzleState puzzleLayout) {
		super(context);
		this.puzzleLayout = puzzleLayout;
		endInset = DensityUtil.dip2px(context, endInset);
		lineWidth = DensityUtil.dip2px(context, lineWidth);
		controlLineWidth = DensityUtil.dip2px(context, controlLineWidth);
		touchLineWidth = DensityUtil.dip2px(context, touchLineWidth);
		linePaint = new Paint();
		lineColor = context.getResources().getColor(R.color.hint_control_line_color);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		controlPaint = new Paint();
		controlPaint.setColor(lineColor);
		controlPaint.setStrokeWidth(controlLineWidth);
		controlPaint.setStrokeCap(Paint.Cap.ROUND);

		touchPaint = new Paint();
		touchPaint.setColor(context.getResources().getColor(R.color.touch_line_color));
		touchPaint.setStrokeWidth(touchLineWidth);
		touchPaint.setStrokeCap(Paint.Cap.ROUND);
		locationRect = new RectF();
	}

	@Override
	public String getName() {
		return null;
	}

	public void setName(String name) {

	}

	/**
	 * Copies the rect, grows it by padding on every side and applies it as this view's
	 * RelativeLayout position and size; padding 8 turns (100,100,300,300) into (92,92,308,308).
	 */
	@Override
	public void setLocationRect(RectF rect) {
		locationRect = new RectF(rect);
		paddedRect = new RectF();
		paddedRect.left = locationRect.left - padding;
		paddedRect.right = locationRect.right + padding;
		paddedRect.top = locationRect.top - padding;
		paddedRect.bottom = locationRect.bottom + padding;
		applyPaddedLayout();
	}

	/**
	 * copyLocationRect and the four moves do nothing here: the view is placed only through
	 * setLocationRect, and copyLocationRect leaves the caller's rect as it was.
	 */
	@Override
	public void copyLocationRect(RectF rect) {
	}

	@Override
	public void moveLeft(float left) {
	}

	@Override
	public void moveRight(float right) {

	}

	@Override
	public void moveTop(float top) {
	}

	@Override
	public void moveBottom(float bottom) {
	}

	public void setImageLayout(ImageLayout imageLayout) {
		this.imageLayout = imageLayout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pullButtonBitmap == null || pullButtonBitmap.isRecycled()) {
			pullButtonBitmap = BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_pull_btn_h);
		}
		if (displayMode == DisplayMode.ALL) {
			RectF rect = new RectF();
			// Border hints are vertical, at the horizontal centre of each item's rectangle; one
			// RectF is reused for every item.
			for (CollageItem collageItem : puzzleLayout.getBorders()) {
				collageItem.copyLocationRect(rect);
				PointF start = new PointF(rect.left + rect.width() / 2, rect.top + endInset);
				PointF end = new PointF(rect.left + rect.width() / 2, rect.bottom - endInset);
				drawOrderedLine(canvas, start, end);
				// x stays the same while y is narrowed to the middle segment; controlPaint's wider
				// stroke is drawn first, so the narrower touchPaint stroke sits on top of it as an
				// inner line.
				start.y = rect.top + rect.height() * lineRatio;
				end.y = rect.bottom - rect.height() * lineRatio;
				canvas.drawLine(start.x, start.y, end.x, end.y, controlPaint);
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}

			for (CollageItem collageItem : puzzleLayout.getLayers()) {
				collageItem.copyLocationRect(rect);
				// Layer hints are horizontal, through the vertical centre of each layer's
				// rectangle, with the middle segment narrowed along x.
				PointF start = new PointF(rect.left + endInset, rect.top + rect.height() / 2);
				PointF end = new PointF(rect.right - endInset, rect.top + rect.height() / 2);
				drawOrderedLine(canvas, start, end);
				start.x = rect.left + rect.width() * lineRatio;
				end.x = rect.right - rect.width() * lineRatio;

				canvas.drawLine(start.x, start.y, end.x, end.y, controlPaint);
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}

			for (FrameLayout2 frameLayout : puzzleLayout.getFrames()) {

				// Frame control lines can be slanted; their slope tells drawArrowLine whether y
				// falls or rises as x grows.
				ControlLine controlLine = frameLayout.getControlLine();
				PointF start = new PointF();
				start.set(controlLine.getStartPoint());
				start.x = start.x * scaleX;
				start.y = start.y * scaleY;

				PointF end = new PointF();
				end.set(controlLine.getEndPoint());
				end.x = end.x * scaleX;
				end.y = end.y * scaleY;

				drawArrowLine(canvas, controlLine.slope, start, end);
			}

		} else if (displayMode == DisplayMode.SINGLE) {
			// Nothing is drawn in this mode until setImageLayout has been called.
			if (imageLayout == null) {
				return;
			}
			// Each side flag is 1 when that edge of the image touches a divider; the hint is drawn
			// on the edge itself, not at the centre.
			Rect showOrientation = getShowOrientation();
			imageLayout.copyLocationRect(locationRect);
			PointF start = new PointF();
			PointF end = new PointF();
			if (showOrientation.left == 1) {
				start.x = locationRect.left;
				start.y = locationRect.top + endInset;
				end.x = locationRect.left;
				end.y = locationRect.bottom - endInset;
				drawOrderedLine(canvas, start, end);
				start.y = locationRect.top + locationRect.height() * lineRatio;
				end.y = locationRect.bottom - locationRect.height() * lineRatio;
				canvas.drawLine(start.x, start.y, end.x, end.y, controlPaint);
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}
			if (showOrientation.right == 1) {
				start.x = locationRect.right;
				start.y = locationRect.top + endInset;
				end.x = locationRect.right;
				end.y = locationRect.bottom - endInset;
				drawOrderedLine(canvas, start, end);
				start.y = locationRect.top + locationRect.height() * lineRatio;
				end.y = locationRect.bottom - locationRect.height() * lineRatio;
				canvas.drawLine(start.x, start.y, end.x, end.y, controlPaint);
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}

			if (showOrientation.top == 1) {
				start.x = locationRect.left + endInset;
				start.y = locationRect.top;
				end.x = locationRect.right - endInset;
				end.y = locationRect.top;
				drawOrderedLine(canvas, start, end);

				start.x = locationRect.left + locationRect.width() * lineRatio;
				end.x = locationRect.right - locationRect.width() * lineRatio;
				canvas.drawLine(start.x, start.y, end.x, end.y, controlPaint);
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}

			if (showOrientation.bottom == 1) {
				start.x = locationRect.left + endInset;
				start.y = locationRect.bottom;
				end.x = locationRect.right - endInset;
				end.y = locationRect.bottom;
				drawOrderedLine(canvas, start, end);

				start.x = locationRect.left + locationRect.width() * lineRatio;
				end.x = locationRect.right - locationRect.width() * lineRatio;
				canvas.drawLine(start.x, start.y, end.x, end.y, controlPaint);
				canvas.drawLine(start.x, start.y, end.x, end.y, touchPaint);
			}

			// For a free-form image, every movable polygon edge gets a slanted hint.
			if (imageLayout instanceof LinePathImageLayout) {
				if (pullButtonBitmap == null || pullButtonBitmap.isRecycled()) {
					pullButtonBitmap = BitmapUtils.loadRawBitmap(getResources(), R.mipmap.img_pull_btn_h);
				}
				linePaint.setStyle(Paint.Style.FILL);
				LinePathImageLayout linePathImageLayout = (LinePathImageLayout) imageLayout;
				List<PointF> oriVertexPointList = linePathImageLayout.getOriVertexPointList();
				List<ControlLine> lineList = linePathImageLayout.getLineList();
				// lineList.get(i) is taken as the edge ending at vertex i and starting at the
				// previous vertex, wrapping around: for 4 vertices the pairs are (3,0), (0,1),
				// (1,2), (2,3). lineList must hold at least as many entries as there are vertices.
				for (int i = 0; i < oriVertexPointList.size(); i++) {
					ControlLine controlLine = lineList.get(i);
					if (controlLine.isMovable()) {
						PointF pointF = oriVertexPointList.get(i);
						PointF prevPoint = (i == 0) ? oriVertexPointList.get(oriVertexPointList.size() - 1) : oriVertexPointList.get(i - 1);
						drawArrowLine(canvas, controlLine.slope, prevPoint, pointF);
					}
				}
			}
		}
	}

	/**
	 * Orders the endpoints by rounded x, then by y when the rounded x values match, so the line
	 * runs left to right or, if vertical, top to bottom; (10.4,50) and (10.2,20) both round to 10,
	 * so the line is drawn from (10.2,20).
	 */
	private void drawOrderedLine(Canvas canvas, PointF p1, PointF p2) {
		PointF s1 = new PointF();
		PointF s2 = new PointF();
		if (Math.round(p1.x) < Math.round(p2.x)) {
			s1.set(p1);
			s2.set(p2);
		} else if (Math.round(p1.x) == Math.round(p2.x)) {
			if (p1.y < p2.y) {
				s1.set(p1);
				s2.set(p2);
			} else {
				s1.set(p2);
				s2.set(p1);
			}
		} else {
			s1.set(p2);
			s2.set(p1);
		}

		canvas.drawLine(s1.x, s1.y, s2.x, s2.y, linePaint);
	}

	/**
	 * Uses the same endpoint ordering as drawOrderedLine, then draws a thin line shortened by
	 * endInset at each end and a thick middle segment. mType is a slope: non-positive means y
	 * falls as x grows, so the y offsets take the opposite sign.
	 */
	private void drawArrowLine(Canvas canvas, float mType, PointF p1, PointF p2) {
		PointF s1 = new PointF();
		PointF s2 = new PointF();
		if (Math.round(p1.x) < Math.round(p2.x)) {
			s1.set(p1);
			s2.set(p2);
		} else if (Math.round(p1.x) == Math.round(p2.x)) {
			if (p1.y < p2.y) {
				s1.set(p1);
				s2.set(p2);
			} else {
				s1.set(p2);
				s2.set(p1);
			}
		} else {
			s1.set(p2);
			s2.set(p1);
		}
		double distance = Math.sqrt(Math.pow((s1.x - s2.x), 2) + Math.pow((s1.y - s2.y), 2));
		// Each end is pulled in by endInset along the line: start lands endInset short of s2 and
		// end lands endInset past s1. With s1 (0,0), s2 (30,40), d 50 and endInset 10: delta is
		// 0.8, the offsets are 24 and 32, and the line runs between (24,32) and (6,8).
		double delta = (distance - endInset) / distance;

		float deltaX1 = Math.abs(s2.x - s1.x) * (float) delta;
		float deltaY1 = Math.abs(s2.y - s1.y) * (float) delta;

		float startX;
		float startY;
		float endX;
		float endY;
		if (mType <= 0) {
			startX = s1.x + deltaX1;
			startY = s1.y - deltaY1;
			endX = s2.x - deltaX1;
			endY = s2.y + deltaY1;
		} else {
			// Vertical lines in the positive branch are inset on y directly by endInset.
			if (Math.round(s1.x) == Math.round(s2.x)) {
				startX = s1.x;
				startY = s1.y + endInset;
				endX = s2.x;
				endY = s2.y - endInset;
			} else {
				startX = s1.x + deltaX1;
				startY = s1.y + deltaY1;
				endX = s2.x - deltaX1;
				endY = s2.y - deltaY1;
			}
		}

		drawOrderedLine(canvas, new PointF(startX, startY), new PointF(endX, endY));

		// For non-negative coordinates these offsets are 42% of each axis extent, leaving the
		// central 16%: the (0,0)-(30,40) example gives a segment from (12.6,16.8) to (17.4,23.2).
		float deltaX2 = Math.abs(Math.abs(s2.x) - Math.abs(s1.x)) * lineRatio;
		float deltaY2 = Math.abs(Math.abs(s2.y) - Math.abs(s1.y)) * lineRatio;

		float startX2;
		float startY2;
		float endX2;
		float endY2;
		if (mType <= 0) {
			startX2 = s1.x + deltaX2;
			startY2 = s1.y - deltaY2;
			endX2 = s2.x - deltaX2;
			endY2 = s2.y + deltaY2;
		} else {
			if (Math.round(s1.x) == Math.round(s2.x)) {
				startX2 = s1.x;
				startY2 = s1.y + deltaY2;
				endX2 = s2.x;
				endY2 = s2.y - deltaY2;
			} else {
				startX2 = s1.x + deltaX2;
				startY2 = s1.y + deltaY2;
				endX2 = s2.x - deltaX2;
				endY2 = s2.y - deltaY2;
			}
		}

		canvas.drawLine(startX2, startY2, endX2, endY2, controlPaint);
		canvas.drawLine(startX2, startY2, endX2, endY2, touchPaint);

	}

	/**
	 * 获取的是显示箭头的上下左右。对应控制线条的方向是相反的。正好显示的箭头和控制线条承对应。
	 */
	public Rect getShowOrientation() {
		// Returns the four sides as 0/1 flags in a Rect: an image listed among a layer's top
		// layouts sits above that divider, so its bottom edge is flagged; an image among a
		// border's left layouts gets its right edge flagged.
		Rect orientationRect = new Rect();
		for (BaseLayout layer : puzzleLayout.getLayers()) {
			if (layer.getTopLayouts().indexOf(imageLayout) != -1) {
				orientationRect.bottom = 1;
			}
			if (layer.getBottomLayouts().indexOf(imageLayout) != -1) {
				orientationRect.top = 1;
			}
		}

		for (CollageGroup group : puzzleLayout.getBorders()) {
			if (group.getLeftLayouts().indexOf(imageLayout) != -1) {
				orientationRect.right = 1;
			}

			if (group.getRightLayouts().indexOf(imageLayout) != -1) {
				orientationRect.left = 1;
			}
		}
		return orientationRect;
	}

	/**
	 * The new mode is used on the next onDraw.
	 */
	public void setHintControlState(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	/**
	 * Builds fresh RelativeLayout params from paddedRect, rounding margins and size to the nearest
	 * pixel (a left of 9.6 gives margin 10) and overwriting the truncated sizes passed to the
	 * constructor.
	 */
	private void applyPaddedLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (paddedRect.width()), (int) (paddedRect.height()));
		params.leftMargin = (int) (paddedRect.left + 0.5f);
		params.topMargin = (int) (paddedRect.top + 0.5f);
		params.width = (int) (paddedRect.width() + 0.5f);
		params.height = (int) (paddedRect.height() + 0.5f);
		setLayoutParams(params);
	}

	/**
	 * Only stores the value; the next setLocationRect uses it.
	 */
	public void setPaddingLayout(float padding) {
		this.padding = padding;
	}

	@Override
	public void setVisibility(int visibility) {
		// Only a real change replaces the running animation, so repeated calls with the same value
		// don't restart it; the show or hide animation is attached before super.setVisibility
		// applies the change.
		if (visibility != getVisibility()) {
			clearAnimation();
			Animation anim = visibility == VISIBLE ? AnimationUtils.loadAnimation(getContext(), R.anim.show_hint_control_anim) : AnimationUtils.loadAnimation(
					getContext(), R.anim.hide_hint_control_anim);
			setAnimation(anim);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Changes visibility with any running animation cleared and none attached.
	 */
	public void setVisibilityImmediate(int visibility) {
		clearAnimation();
		super.setVisibility(visibility);
	}
}
