/*
 * Shared state for one collage: lists of image cells, control lines, layers, borders, frames and
 * stickers, plus flags that ImageLayout reads on each touch and long press. Only freeMove is read
 * and written under the instance lock; touchEnabled is unsynchronized. clearLayout moves a cell's
 * image into a new SwitchLedsLayout on the CollageView and then empties the cell.
 */
package mobi.alriro.lib.collage.puzzle;

import java.util.List;

import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.SwitchLedsLayout;
import mobi.alriro.lib.collage.TouchController;
import mobi.alriro.lib.collage.core.BaseLayout;
import mobi.alriro.lib.collage.core.CollageGroup;
import mobi.alriro.lib.collage.core.ControlLine;
import mobi.alriro.lib.collage.core.FrameLayout2;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.StickerImageLayout;

/**
 * Holds the layouts of a collage and its shared touch state.
 */
public class PuzzleState {

	private List<ImageLayout> imageLayouts;
	private List<ControlLine> extras;
	private List<BaseLayout> layers;
	private List<CollageGroup> borders;
	private List<FrameLayout2> frames;

	private List<StickerImageLayout> stickers;
	/**
	 * Cleared by ImageLayout during a drag and set again on release or long press.
	 */
	private boolean freeMove;
	/**
	 * When false, ImageLayout consumes no touch events.
	 */
	private boolean touchEnabled;

	private CollageView collageView;

	private TouchController touchController;
	private float scale;

	public List<ImageLayout> getImageLayouts() {
		return imageLayouts;
	}

	public List<ControlLine> getExtras() {
		return extras;
	}

	public List<BaseLayout> getLayers() {
		return layers;
	}

	public List<CollageGroup> getBorders() {
		return borders;
	}

	public List<FrameLayout2> getFrames() {
		return frames;
	}

	public List<StickerImageLayout> getStickers() {
		return stickers;
	}

	public synchronized boolean isFreeMove() {
		return freeMove;
	}

	public synchronized void setFreeMove(boolean move) {
		 this.freeMove = move;
	}

	public void setCollageView(CollageView collageView) {
		this.collageView = collageView;
	}

	/**
	 * Requires setCollageView first. The switch layout must be built before the bitmap is cleared
	 * so it copies the current bitmap and matrix. Passing null goes through ImageLayout's
	 * single-argument setImageBitmap, so the zoom limits follow that cell's free-move setting.
	 */
	public void clearLayout(ImageLayout imageLayout) {
		SwitchLedsLayout switchLayout = imageLayout.toSwitchLedsLayout();
		collageView.addSwitchLayout(switchLayout);
		imageLayout.setImageBitmap(null);
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public TouchController getTouchController() {
		return touchController;
	}

	public float getScale() {
		return scale;
	}

}
