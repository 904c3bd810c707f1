/*
 * Keeps an ordered stack of sticker items over a background, draws them onto a canvas, and turns
 * touch input into selection, reordering and callback events. Index 0 of the list is drawn first
 * (nearest the background) and the last index is drawn on top, so hit tests walk the list
 * backwards. setTransPanel must run before touch handling, because it supplies the transform panel
 * that onTouchEvent uses and creates the gesture detector. The item picked on touch-down is stored
 * in mCurRenderable, which drawFrame reads to flag that sticker as changed.
 */
package mobi.alriro.lib.sticker.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerItem;
import mobi.alriro.lib.sticker.panel.ImageTransformPanel;
import mobi.alriro.lib.sticker.panel.OnCopyClickListener;
import mobi.alriro.lib.sticker.panel.OnStickerGestureListener;
import mobi.alriro.lib.sticker.panel.OnStickerReleaseListener;
import mobi.alriro.lib.sticker.panel.OnStickerSelectedListener;
import mobi.alriro.lib.sticker.panel.OnToolClickListener;
import mobi.alriro.lib.sticker.panel.StickerBackground;
import mobi.alriro.lib.sticker.panel.StickerCallback;

public class StickerLayer{

	/**
	 * Panel that draws the control handles for the selected sticker and receives every touch event
	 * after this class has handled it.
	 */
	private ImageTransformPanel mTransPanel;

	// 背景
	private StickerBackground mBg;

	// 背景上面挂着的贴纸，随着添加时间的先后排序，后面添加的靠近顶部，先添加的，靠近背景
	private List<StickerItem> mSprites = new LinkedList<StickerItem>();

	// 是否当前画面可见
	private boolean mVisible, isUse;
	/**
	 * Created once, on the first setTransPanel call, using that panel's context; later calls keep
	 * the first detector.
	 */
	private GestureDetector mGesture;
	/**
	 * May be null; optional extra interfaces are found at each event by instanceof checks.
	 */
	private StickerCallback mCallback;

	/**
	 * Drawn after everything else, so it covers the stickers and the panel handles.
	 */
	private BitmapDrawable foreGroundDrawable;

	/**
	 * While true, drawFrame leaves every sticker's isChanged flag alone; it is cleared after the
	 * first draw that runs with a non-null sticker list.
	 */
	private boolean isFrist = true;

	public void setFrist(boolean isFrist) {
		this.isFrist = isFrist;
	}

	public void addSticker(StickerItem sticker) {
		mSprites.add(sticker);
	}
	public void addSticker(StickerItem sticker, int index) {
		mSprites.add(index, sticker);
	}

	/**
	 * 获得当前包含的所有贴纸
	 */
	public List<StickerItem> getStickerRenderables() {
		return mSprites;
	}

	public void removeSprite(StickerItem renderable) {
		mSprites.remove(renderable);
	}

	public int getCurrentSpriteIndexOf(StickerItem renderable) {
		return mSprites.indexOf(renderable);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onShow() {
		mVisible = true;
	}

	public void onHide() {
		mVisible = false;
	}

	public void clearStickers() {
		mSprites.clear();
	}

	/**
	 * Walks backwards so that removing index i never shifts an index not yet visited; for [A, P,
	 * P], index 2 is removed and then index 1, leaving [A].
	 */
	public void clearStickersOnlyFreePuzzle() {
		for (int i = mSprites.size() - 1; i >= 0; i--) {
			if (mSprites.get(i).getSticker().getIsFreePuzzleBitmap()) {
				mSprites.remove(i);
			}
		}
	}

	public int getStickersCount() {
		return mSprites.size();
	}

	/**
	 * Returns 0 for an empty list; otherwise counts the items whose sticker is not a free-puzzle
	 * bitmap.
	 */
	public int getStickersNoFreePuzzleCount() {
		int n = 0;
		if (mSprites != null && mSprites.size() > 0) {
			for (int i = 0; i < mSprites.size(); i++) {
				//如果不是拼图贴纸
				if (!mSprites.get(i).getSticker().getIsFreePuzzleBitmap()) {
					n++;
				}
			}
		}
		return n;
	}

	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	public void setBackground(StickerBackground backGround) {
		this.mBg = backGround;
	}

	public void setForegroundBitmapDrawable(BitmapDrawable drawable) {
		this.foreGroundDrawable = drawable;
	}

	public void setTransPanel(ImageTransformPanel panel) {
		this.mTransPanel = panel;

		// The listener below reacts only to taps, presses and double taps; scroll and fling return
		// false.
		if (mGesture == null) {
			mGesture = new GestureDetector(mTransPanel.getmContext(),
					new GestureDetector.SimpleOnGestureListener() {

				public void onShowPress(MotionEvent e) {
				}
				public boolean onSingleTapUp(MotionEvent e) {
					// Besides finding the topmost hit, this tells the callback that the sticker
					// was selected.
					StickerItem selectedSprite = hitTestWithCallback(e.getX(), e.getY());
					if (selectedSprite != null) {
						// 把点中的贴纸移到最顶层
						if (!isUse) {
							removeSprite(selectedSprite);
							addSticker(selectedSprite);
						}
					}
					return true;
				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				public void onLongPress(MotionEvent e) {

				}

				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						float velocityY) {

					return false;
				}

				public boolean onDown(MotionEvent e) {
					// 按下手指还没有滑动时触发到这个地方

					StickerItem currentSelectedItem = hitTest(e.getX(), e.getY());
					if (currentSelectedItem != null) {
						//点击
						if (mCallback != null) {
							mCallback.onImageDown(currentSelectedItem.getSticker());
							if (mCallback instanceof OnStickerGestureListener) {
								((OnStickerGestureListener) mCallback)
								.onStickerTouched(currentSelectedItem);
								((OnStickerGestureListener) mCallback).onTouchDown();
							}
						}
					}
					// Returns false whether or not a sticker was hit.
					return false;
				}

				public boolean onDoubleTap(MotionEvent e) {
					StickerItem currentSelectedItem = hitTest(e.getX(), e.getY());
					if (currentSelectedItem != null) {
						//双击
						if (mCallback != null) {
							// Fires only when the double tap lands on a visible sticker.
							mCallback.onDoubleClicked();
						}
					}
					return false;
				}
			});
		}

	}

	public void setCallback(StickerCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * 移除当前选中的
	 */
	public void removeCurSelectedSticker() {
		StickerItem currentSelectedSprite = mTransPanel.getSprite();

		if (currentSelectedSprite != null) {
			mSprites.remove(currentSelectedSprite);
			// Clears the panel's reference so it stops showing controls for the removed item.
			mTransPanel.setStickerRenderable(null);
		}
	}

	public Sticker getCurRemoveSticker() {
		StickerItem currentSelectedItem = mTransPanel.getSprite();

		if (currentSelectedItem != null) {
			return currentSelectedItem.getSticker();
		}
		return null;
	}

	public void hideCurSelectedSticker() {
		mTransPanel.getSprite();
	}

	public void cancelSelected() {
		if (mTransPanel != null) {
			mTransPanel.isVisible = false;
		}
	}

	public void selected() {
		if (mTransPanel != null) {
			mTransPanel.isVisible = true;
		}
	}

	// 替换当前的正在摆弄的
	public void replaceCurrentStickerWithImage(Bitmap bitmap) {
		// Does nothing for a null or recycled bitmap, a missing panel, no selection, or an item
		// without a sticker.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		if (mTransPanel == null) {
			return;
		}

		StickerItem sp = mTransPanel.getSprite();
		if (sp == null) {
			return;
		}

		Sticker sticker = sp.getSticker();
		if (sticker == null) {
			return;
		}
		// 把图替换成这个 bitmap
		sticker.setBitmap(bitmap);
		// 把正在摆弄的 StickerItem 的宽高也替换了
		sp.width = bitmap.getWidth();
		sp.height = bitmap.getHeight();
	}

	public void replaceCurrentStickerSize(int width,int height) {
		StickerItem sp = mTransPanel.getSprite();

		// Stickers flagged as no-drag keep their size.
		if (sp != null && !sp.getSticker().getisNoDrag()) {
			sp.width = width;
			sp.height = height;
		}
	}

	// 无边框编辑
    public void replaceCurrentStickerWithImageNoBorder(Bitmap bitmap){
        StickerItem sp = mTransPanel.getSprite();
        Sticker sticker = sp.getSticker();
        sticker.setBitmap(bitmap);
        // Flips the border flag on every call, so two calls in a row restore the first border
        // state.
        sticker.setIsShowBorder(!sticker.getIsShowBorder());
        sp.width = bitmap.getWidth();
        sp.height = bitmap.getHeight();
    }

	/**
	 * 克隆当前的一贴纸
	 */
	public void cloneCurSelectedSticker() {
		StickerItem currentSelectedSprite = mTransPanel.getSprite();

		if (currentSelectedSprite != null) {
			StickerItem renderable = null;
			try {
				renderable = currentSelectedSprite.copy();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			// The copy goes on top of the stack and becomes the panel's selection.
			addSticker(renderable);
			mTransPanel.setStickerRenderable(renderable);
		}
	}

	/**
	 * 获得当前 x,y 正好点击到的图片对象
	 */
	public StickerItem hitTest(float x, float y) {
		//从顶层开始
		for (int index = getStickersCount() - 1; index >= 0; index--) {
			//遍历
			StickerItem sprite = mSprites.get(index);
			// Invisible stickers are skipped even when the point lies inside them, so a hidden top
			// sticker does not block one below.
			if (sprite.isVisible) {
				if (sprite.contains(x, y)) {
					return sprite;
				}
			}
		}
		return null;
	}

	public StickerItem hitTestWithCallback(float x, float y) {
		for (int index = getStickersCount() - 1; index >= 0; index--) {
			StickerItem sprite = mSprites.get(index);
			if (sprite.isVisible) {
				if (sprite.contains(x, y)) {
					if (mCallback != null) {
						mCallback.stickerSelected(sprite.getSticker());
					}
					return sprite;
				}
			}
		}
		return null;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// On touch-down the panel's transform button is checked first, then the edit button, then
		// the copy button. A hit on any of them returns at once, so the gesture detector never
		// gets that down event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 是否按下变换按钮
			if (mTransPanel.isTransformButtonClicked((int) event.getX(),
					(int) event.getY())) {
				return mTransPanel.onTouchEvent(event);
			} else if (mTransPanel.isEditButtonClicked((int) event.getX(),
					(int) event.getY())) {
				if (mCallback != null) {
					mCallback.editButtonClicked();
				}
				return mTransPanel.onTouchEvent(event);
			} else if (mTransPanel.isCopyButtonClicked((int) event.getX(), (int) event
					.getY())) {
				if (mCallback != null) {
					// The copy button can notify up to two listener interfaces, and both fire if
					// the callback implements both.
					if(mCallback instanceof OnCopyClickListener){
						((OnCopyClickListener)mCallback).onCopyClicked();
					}
				}
				if(mCallback != null){
					if(mCallback instanceof OnToolClickListener){
						((OnToolClickListener)mCallback).onCopyClick();
					}
				}
				return mTransPanel.onTouchEvent(event);

			} else {
				// A down away from the buttons selects the topmost visible sticker under the
				// finger, or clears the selection when there is none.
				StickerItem selectedRenderable = hitTest(event.getX(), event.getY());

				if (selectedRenderable != null) {
					// 选中当前点击的贴纸
					mTransPanel.isVisible = true;
					mCurRenderable = selectedRenderable;
					mTransPanel.setStickerRenderable(selectedRenderable);
					if (mCallback instanceof OnStickerSelectedListener) {
						((OnStickerSelectedListener) mCallback).onStickerSelected();
					}
				} else {
					// 没有点中贴纸
					mTransPanel.setStickerRenderable(null);
					mCurRenderable = null;
					if (mCallback != null) {
						mCallback.noStickerSelected();
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if(mCallback!=null){
				// Release is reported only when the finger lifts over a sticker, but onTouchUp is
				// sent on every up as long as a callback exists.
				StickerItem currentSelectedItem = hitTest(event.getX(), event.getY());

				if (currentSelectedItem != null) {
					//点击
					if (mCallback instanceof OnStickerReleaseListener) {
						((OnStickerReleaseListener) mCallback)
						.onStickerReleased(currentSelectedItem.getSticker());
					}
				} 
				if (mCallback instanceof OnStickerGestureListener) {
					((OnStickerGestureListener) mCallback)
					.onTouchUp();
				}
			}

		}

		// Every event that reaches here goes to the gesture detector first and then to the panel;
		// the panel's result is returned.
		if (mGesture != null) {
			mGesture.onTouchEvent(event);
		}
		return mTransPanel.onTouchEvent(event);
	}

	StickerItem mCurRenderable;

	public void drawFrame(Canvas cas) {
		// Nothing is drawn until onShow has been called.
		if (!mVisible) {
			return;
		}
		// 画背景
		if (mBg != null) {
			mBg.draw(cas);
		}
		// 依次画图片
		if (mSprites != null) {
			for (int index = 0; index < mSprites.size(); index++) {
				if(!isFrist){
					// After the first frame, only the sticker picked on the last touch-down is
					// flagged as changed and every other sticker is unflagged.
					if (mSprites.get(index) == mCurRenderable) {
						mSprites.get(index).getSticker().isChanged = true;
					} else {
						mSprites.get(index).getSticker().isChanged = false;
					}
				}
				mSprites.get(index).draw(cas);
			}
			isFrist = false;
		}

		if (mTransPanel != null) {
			// 画上操作图片的控制点
			mTransPanel.draw(cas);
		}

		if(foreGroundDrawable != null){
			foreGroundDrawable.draw(cas);
		}
	}

	/**
	 * The background's size is the view size that createFrameBitmap divides by when it scales to
	 * the bitmap's full size.
	 */
	public void sizeChanged(int w, int h) {
		if (mBg != null) {
			// 画布宽高变化的话，把背景的宽高也设置了
			mBg.setWidth(w);
			mBg.setHeight(h);
		}
	}

	public Bitmap createFrameBitmap() {

		// Hides the panel handles so they are not drawn into the exported image, and leaves them
		// hidden afterwards.
		if (mTransPanel != null && mTransPanel.isVisible) {
			mTransPanel.isVisible = false;
		}

		int w = mBg.getBitmapWidth();
		int h = mBg.getBitmapHeight();
		// The ratio of bitmap pixels to view pixels; a 2000x1000 background shown at 1000x500
		// gives 2 on each axis.
		float sw = (float) w / mBg.getWidth();
		float sh = (float) h / mBg.getHeight();
		Bitmap bmp = null;
		// If memory runs out, this tries a half-size bitmap, then quarter-size and eighth-size
		// bitmaps at ARGB_4444. It returns null if every attempt fails.
		try {
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			try{
				bmp = Bitmap.createBitmap(w/2, h/2, Bitmap.Config.ARGB_8888);
			}catch (OutOfMemoryError ex) {
				try{
					bmp = Bitmap.createBitmap(w/4, h/4, Bitmap.Config.ARGB_4444);
				}catch (OutOfMemoryError exx) {
					try{
						bmp = Bitmap.createBitmap(w/8, h/8, Bitmap.Config.ARGB_4444);
					}catch(OutOfMemoryError exxx) {
					}
				}
			}
		}

		if (bmp != null) {
			Canvas cas = new Canvas(bmp);
			// The scale is set to fit whatever bitmap was created; with the 2000x1000 example and
			// a half-size fallback of 1000x500, the scale becomes 2 * 1000 / 2000 = 1.
			cas.scale(sw * bmp.getWidth() / w, sh * bmp.getHeight() / h);
			drawFrame(cas);
		}
		return bmp;
	}

	/**
	 * This is the sticker picked on the last touch-down, or null if that touch missed every
	 * sticker.
	 */
	public StickerItem getCurRenderable() {
		return mCurRenderable;
	}

}
