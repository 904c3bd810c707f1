/*
 * Runs a full-screen editing overlay for a TextDrawer: it inflates a layout holding a
 * TextFixedView editor, left and right dot toggles and a finish button, and passes results to an
 * attached InstaTextView. editText(...) loads a drawer, focuses the editor, opens the soft
 * keyboard and selects the matching dot; the dot listeners swap the drawer's imager drawable and
 * left-dot flag. onSizeChanged watches for the keyboard closing by comparing each new height with
 * the first height recorded, and cancels the edit when they match. showInputFlag ties these
 * together: editText sets it, finishEditText clears it, and onSizeChanged only acts while it is
 * set.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.Imager;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class FoodEditTextView extends FrameLayout{
	View rootLayout;
	
	/**
	 * Holds the drawer last changed by a dot listener; each click reloads it from editText, so it
	 * never outlives the latest click.
	 */
	private TextDrawer curTextDrawer;
	
	private InputMethodManager imm;
	
	private FrameLayout editLayout;
	private TextFixedView editText;
	private View leftDotBtn;
	private View rightDotBtn;
	private View finishButton;
	private ImageView leftDotImage;
	private ImageView rightDotImage;
	private SelectorImageView finishImage;

	private InstaTextView instaTextView;
	/**
	 * Posted work runs after the current call returns, so layout changes and keyboard checks
	 * happen outside onSizeChanged itself.
	 */
	private Handler handler = new Handler();

	// 标记编辑框是否显示,用于处理editText显示和隐藏时软键盘的变化不一样的情况，
	//onSizeChanged方法里面的回调，编辑框可见时和编辑框消失时，软键盘的消失变化动作不一样。
	private boolean showInputFlag = true;

	// 顶部的View的高度
	private int topViewHeight = 0;

	/**
	 * Stays false until the first qualifying resize has run, so the initial layout pass never
	 * cancels the edit.
	 */
	private boolean onCreateFlag = false;
	
	public FoodEditTextView(Context context) {
		super(context);
		iniView();
	}

	public FoodEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}
	
	public FoodEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniView();
	}
	
	/**
	 * Always returns true so touches on the overlay are consumed and do not reach views
	 * underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
	
	private void iniView(){
		
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added to this view at the end, so the XML root's layout
		// params are not applied.
		rootLayout = mInflater.inflate(R.layout.food_edit_text_view, null);
		editLayout = (FrameLayout) rootLayout.findViewById(R.id.edit_layout);
		leftDotBtn = rootLayout.findViewById(R.id.bottom_left_dot);
		rightDotBtn = rootLayout.findViewById(R.id.bottom_right_dot);
		finishButton = rootLayout.findViewById(R.id.bottom_finish);
		editText = (TextFixedView) rootLayout.findViewById(R.id.editText1);
		leftDotImage = (ImageView) rootLayout.findViewById(R.id.image_left_dot);
		rightDotImage = (ImageView) rootLayout.findViewById(R.id.image_right_dot);
		finishImage = (SelectorImageView) rootLayout.findViewById(R.id.image_finish);
		finishImage.setImgPath("text/text_ui/tag_ok.png");
		finishImage.setImgPressedPath("text/text_ui/tag_ok_pressed.png");
		finishImage.loadImage();
		finishImage.setTouchFlag(false);

		imm =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		OnClickListener leftListener = new OnClickListener() {
			public void onClick(View v) {

				// Clicking the dot that is already selected does nothing, so the drawer is not
				// rebuilt on repeat clicks.
				if(!leftDotImage.isSelected())
				{
					setLeftDotSelected();
					curTextDrawer = editText.getTextDrawer();
					// Existing imager drawables are cleared first so only the chosen side's dot
					// remains; the left dot uses the second slot, the right one the fourth.
					curTextDrawer.cleanImagerDrawable();
					final Imager.LeftDrawable leftDrawable = new Imager.LeftDrawable(curTextDrawer,getResources().getDrawable(R.drawable.shape_dot_white),new RectF(-10, -0.5f, 0.4f, 1));
					curTextDrawer.setImagerDrawable(null, leftDrawable, null, null, null);
					curTextDrawer.setLeftDot(true);
					editText.setTextDrawer(curTextDrawer);
				}

			}
		};

		OnClickListener rightListener = new OnClickListener() {
			public void onClick(View v) {
				if(!rightDotImage.isSelected())
				{
					setRightDotSelected();
					curTextDrawer = editText.getTextDrawer();
					curTextDrawer.cleanImagerDrawable();
					final Imager.RightDrawable rightDrawable = new Imager.RightDrawable(curTextDrawer,getResources().getDrawable(R.drawable.shape_dot_white),new RectF(10, -0.5f, 0.4f, 1));
					curTextDrawer.setImagerDrawable(null,null, null, rightDrawable, null);
					curTextDrawer.setLeftDot(false);
					editText.setTextDrawer(curTextDrawer);
				}

			}
		};

		OnClickListener finishListener = new OnClickListener() {
			public void onClick(View v) {
				finishEditText(editText.getTextDrawer());
			}
		};
		leftDotBtn.setOnClickListener(leftListener);
		rightDotBtn.setOnClickListener(rightListener);
		finishButton.setOnClickListener(finishListener);
		leftDotImage.setOnClickListener(leftListener);
		rightDotImage.setOnClickListener(rightListener);
		finishImage.setOnClickListener(finishListener);
		
		// Sizes the edit area to the full screen at first; onSizeChanged later replaces these
		// params with the view's actual size.
		LinearLayout.LayoutParams params
		= new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()), DensityUtil.getScreenHeight(getContext()));

		editLayout.setLayoutParams(params);

		this.addView(rootLayout);
	}
	
	private void showView(final View view){
		handler.post(new Runnable() {

			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	
	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {

		// The first height becomes the keyboard-closed reference: e.g. first h=1920, keyboard
		// opens at h=1100 giving differH=820, and when it closes h=1920 gives differH=0.
		if (topViewHeight == 0) {
			topViewHeight = h;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {

				if (imm != null) {

					// 监听键盘的隐藏
					if (showInputFlag && imm.isActive()) {

						LinearLayout.LayoutParams params
								= new LinearLayout.LayoutParams(w, h);

						editLayout.setLayoutParams(params);

						final int differH = topViewHeight - h;

						// The first qualifying call only sets the flag; later ones cancel when the
						// view is visible and back at full height, meaning the keyboard was hidden
						// without finish.
						if(onCreateFlag) {
							if (getVisibility() == View.VISIBLE && differH == 0) {

								cancelEdit();
							}
						}
						if(!onCreateFlag)
						onCreateFlag = true;
					}
				}
			}
		});

	}
	
	/**
	 * A null drawer is ignored. Focus is requested before showSoftInput because the keyboard
	 * attaches to the focused view; a drawer without a left dot selects the right one.
	 */
	public void editText(TextDrawer textDrawer){
		if (textDrawer == null) {
			return;
		}
		editText.setTextDrawer(textDrawer);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		imm.showSoftInput(editText, 0);
		showInputFlag = true;
		editText.setPaintShadowLayer(TextDrawer.SHADOWALIGN.FOODTEXT);
		if(editText.getTextDrawer().isLeftDot())
		{
			setLeftDotSelected();
		}else{
			setRightDotSelected();
		}
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			editText.loadImage();
		}else if(visibility == View.INVISIBLE){
			editText.dispose();
			finishImage.releaseImage();
		}
	}
	
	/**
	 * Recycles the bitmap behind the view's drawable, clears its callback and image, then requests
	 * a garbage collection; a null view is ignored.
	 */
	public void releaseImage(ImageView v){
		if(v != null){
			Drawable d = v.getDrawable();
			if(d != null){
				BitmapDrawable bitmapDrawable =  (BitmapDrawable)d;
				v.setBackgroundResource(0);
				bitmapDrawable.setCallback(null);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
				v.setImageBitmap(null);
			}
			System.gc();
		}
	}

	/**
	 * showInputFlag is cleared before the keyboard's resize callback runs, so that resize does not
	 * also trigger cancelEdit; the passed drawer is then handed to instaTextView.
	 */
	public void finishEditText(TextDrawer textDrawer){

		editText.setTextDrawer(null);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		showInputFlag = false;
		if(instaTextView != null){
			instaTextView.finishEditText(textDrawer);
			instaTextView.callFinishEditText();
		}
	}
	
	public InstaTextView getInstaTextView() {
		return instaTextView;
	}

	public void setInstaTextView(InstaTextView instaTextView) {
		this.instaTextView = instaTextView;
	}
	
	/**
	 * Tells instaTextView the edit has ended, then cancels it; without an attached view nothing
	 * happens.
	 */
	public void cancelEdit(){
		if (instaTextView != null) {
			instaTextView.callFinishEditText();
			instaTextView.cancelEdit();
		}
	}

	/**
	 * Keeps exactly one of the two dot images selected.
	 */
	private void setLeftDotSelected(){
		leftDotImage.setSelected(true);
		rightDotImage.setSelected(false);
	}

	private void setRightDotSelected(){
		leftDotImage.setSelected(false);
		rightDotImage.setSelected(true);
	}

}
