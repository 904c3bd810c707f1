/*
 * Full-screen text editing panel: it inflates a layout holding a text field, a bottom bar of
 * keyboard, font, color, setting and finish buttons, and three option panes. Each tab listener
 * first calls invalidViews to hide every pane, clear the selections and close the soft keyboard,
 * then shows its own pane and marks its button and image selected. editText loads a TextDrawer
 * into the field and opens the keyboard; finishEditText and cancelEdit hand control back to the
 * attached InstaTextView. onSizeChanged takes the height lost to the keyboard as the size of the
 * option area, and treats a return to full height as a cancel.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.EditColorView;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.instatextview.textview.SettingView;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class EditTextView extends FrameLayout {
	
	private FrameLayout editLayout;
	private FrameLayout listLayout;
	private FontAdapter fontAdapter;
	private TextFixedView editText;
	private InputMethodManager imm;
	private ListView fontList;
	private EditColorView editColorView;
	private SettingView settingView;
	private View keyButton;
	private View typefaceButton;
	private View colorButton;
	private View settingButton;
	private View finishButton;
	private SelectorImageView keyImage;
	private SelectorImageView typefaceImage;
	private SelectorImageView colorImage;
	private SelectorImageView settingImage;
	private SelectorImageView finishImage;
	/**
	 * Created on the constructing thread; runnables posted to it run on that thread's queue.
	 */
	private Handler handler = new Handler();
	View rootLayout;
	/**
	 * True while the keyboard is meant to be open; onSizeChanged resizes the layouts only when
	 * this is set.
	 */
	private boolean showInputFlag = true;
	private RelativeLayout colorLayout;
	private RelativeLayout settingLayout;
	/**
	 * Height seen at the first size change, taken as the height without a keyboard; the keyboard
	 * height is this minus the current height.
	 */
	private int topViewHeight = 0;
	/**
	 * Set after the first keyboard-driven resize, so that first pass can never trigger cancelEdit.
	 */
	private boolean onCreateFlag = false;
	private InstaTextView instaTextView;

	/**
	 * Always returns true, so touches on the panel are consumed and never reach the views beneath
	 * it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}

	public EditTextView(Context context) {
		super(context);
		iniView();
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	public EditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniView();
	}
	
	/**
	 * Runs from every constructor. The panes must be looked up in iniColor and iniSetting before
	 * any click, because invalidViews hides colorLayout and settingLayout.
	 */
	private void iniView(){
		LayoutInflater layoutInflater
		  = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		rootLayout = layoutInflater.inflate(R.layout.edit_text_view, null);
		
		editLayout = (FrameLayout) rootLayout.findViewById(R.id.edit_layout);
		listLayout = (FrameLayout) rootLayout.findViewById(R.id.list_layout);
		
		keyButton = (View) rootLayout.findViewById(R.id.bottom_key);
		typefaceButton = (View) rootLayout.findViewById(R.id.bottom_typeface);
		colorButton = (View) rootLayout.findViewById(R.id.bottom_color);
		settingButton = (View) rootLayout.findViewById(R.id.bottom_setting);
		finishButton = (View) rootLayout.findViewById(R.id.bottom_finish);
		
		fontList = (ListView) rootLayout.findViewById(R.id.font_list_view);
		editText = (TextFixedView) rootLayout.findViewById(R.id.editText1);
		
		keyImage = (SelectorImageView) rootLayout.findViewById(R.id.image_key);
		keyImage.setImgPath("text/text_ui/img_keyboard.png");
		// Without the click effect, the pressed path equals the normal path, so pressing shows no
		// change; the same pattern repeats for each tab image.
		if(InstaTextView.isEditButtonClickEffect())
			keyImage.setImgPressedPath("text/text_ui/img_keyboard_pressed.png");
		else
			keyImage.setImgPressedPath("text/text_ui/img_keyboard.png");
		keyImage.loadImage();
		
		typefaceImage = (SelectorImageView) rootLayout.findViewById(R.id.image_typeface);
		typefaceImage.setImgPath("text/text_ui/img_text.png");
		if(InstaTextView.isEditButtonClickEffect())
			typefaceImage.setImgPressedPath("text/text_ui/img_text_pressed.png");
		else
			typefaceImage.setImgPressedPath("text/text_ui/img_text.png");
		typefaceImage.loadImage();
		
		colorImage = (SelectorImageView) rootLayout.findViewById(R.id.image_color);
		colorImage.setImgPath("text/text_ui/img_color.png");
		if(InstaTextView.isEditButtonClickEffect())
			colorImage.setImgPressedPath("text/text_ui/img_color_pressed.png");
		else
			colorImage.setImgPressedPath("text/text_ui/img_color.png");
		colorImage.loadImage();
		
		settingImage = (SelectorImageView) rootLayout.findViewById(R.id.image_setting);
		settingImage.setImgPath("text/text_ui/img_edit.png");
		if(InstaTextView.isEditButtonClickEffect())
			settingImage.setImgPressedPath("text/text_ui/img_edit_pressed.png");
		else
			settingImage.setImgPressedPath("text/text_ui/img_edit.png");
		settingImage.loadImage();
		
		finishImage = (SelectorImageView) rootLayout.findViewById(R.id.image_finish);
		finishImage.setImgPath("text/text_ui/img_confirm.png");
		if(InstaTextView.isEditButtonClickEffect())
			finishImage.setImgPressedPath("text/text_ui/img_confirm_pressed.png");
		else
			finishImage.setImgPressedPath("text/text_ui/img_confirm.png");
		finishImage.loadImage();
		finishImage.setTouchFlag(false);//当点击是不改变图片,只有选择时才改变图片
		
		imm = (InputMethodManager) editText.getContext().getSystemService(
				getContext().INPUT_METHOD_SERVICE);
		
		OnClickListener key = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected skips the switch but still logs the
				// click.
				if(!keyButton.isSelected()){
					invalidViews();
					
					// invalidViews hides the keyboard, so it has to run before showSoftInput; in
					// the reverse order the keyboard would close right after opening.
					imm.showSoftInput(editText, 0);
					showInputFlag = true;
					
					keyButton.setSelected(true);
					imageSelect(keyImage);
                    if(!editText.isShowCaretFlag())
                    editText.setShowCaretFlag(true);
				}

                // The click is reported whenever flurryAgentListener is set, including repeat
                // clicks on the selected tab.
                if(InstaTextView.flurryAgentListener!=null){
                    Map<String,String > params=new HashMap<String, String>();
                    params.put("editButton", "key");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget",params);
                }
			}
		};
		OnClickListener typeface = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!typefaceButton.isSelected()){
					invalidViews();
					
					fontList.setVisibility(View.VISIBLE);
					typefaceButton.setSelected(true);
					imageSelect(typefaceImage);
					if(editText.isShowCaretFlag())
						editText.setShowCaretFlag(false);
				}

                if(InstaTextView.flurryAgentListener!=null){
                    Map<String,String > params=new HashMap<String, String>();
                    params.put("editButton", "Font");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget",params);
                }
			}
		};
		OnClickListener finish = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands back the drawer currently held by the text field.
				finishEditText(editText.getTextDrawer());
			}
		};
		OnClickListener setting = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!settingButton.isSelected()){
					invalidViews();
					settingLayout.setVisibility(View.VISIBLE);
					settingButton.setSelected(true);
					imageSelect(settingImage);
					if(editText.isShowCaretFlag())
						editText.setShowCaretFlag(false);
				}

                if(InstaTextView.flurryAgentListener!=null){
                    Map<String,String > params=new HashMap<String, String>();
                    params.put("editButton", "setting");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget",params);
                }
			}
		};
		OnClickListener color = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!colorButton.isSelected()){
					invalidViews();
					colorLayout.setVisibility(View.VISIBLE);
					colorButton.setSelected(true);
					imageSelect(colorImage);
					if(editText.isShowCaretFlag())
						editText.setShowCaretFlag(false);
				}
                if(InstaTextView.flurryAgentListener!=null){
                    Map<String,String > params=new HashMap<String, String>();
                    params.put("editButton", "color");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget",params);
                }
			}
		};
		keyButton.setOnClickListener(key);
		typefaceButton.setOnClickListener(typeface);
		finishButton.setOnClickListener(finish);
		colorButton.setOnClickListener(color);
		settingButton.setOnClickListener(setting);
		
		// The images get the same listeners as their buttons, so a tap on the icon or on the area
		// around it acts the same.
		keyImage.setOnClickListener(key);
		typefaceImage.setOnClickListener(typeface);
		finishImage.setOnClickListener(finish);
		colorImage.setOnClickListener(color);
		settingImage.setOnClickListener(setting);
		
		// The edit area starts at full screen size; onSizeChanged shrinks it when the keyboard
		// takes space.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()), DensityUtil.getScreenHeight(getContext()));
		editLayout.setLayoutParams(llParams);
		iniColor();
		iniFont();
		iniSetting();


        // With the click effect on, the keyboard image starts out selected, matching the keyboard
        // being the initial input mode.
        if(InstaTextView.isEditButtonClickEffect()){
            imageSelect(keyImage);
        }

		if(InstaTextView.getEditSelectRectVisibility()==View.GONE){
			setSelectRectVisibility(View.GONE);
		}
        // The inflated tree is attached only after every child has been wired.
        addView(rootLayout);
	}
	
	/**
	 * Clears the four tab images and selects one; the finish image is not in this set and is
	 * cleared by invalidViews instead.
	 */
	private void imageSelect(SelectorImageView selectImage){
		keyImage.setSelected(false);
		typefaceImage.setSelected(false);
		colorImage.setSelected(false);
		settingImage.setSelected(false);
		selectImage.setSelected(true);
	}
	
	/**
	 * Posts the change to the handler's queue, so it takes effect after the work currently
	 * running.
	 */
	private void showView(final View view){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void iniFont(){
		fontAdapter = new FontAdapter(getContext());
		fontAdapter.setEditText(editText);
		fontList.setAdapter(fontAdapter);
	}
	
	/**
	 * The text field is registered as the color listener, so picks made in EditColorView reach it.
	 */
	private void iniColor(){
		colorLayout = (RelativeLayout) rootLayout.findViewById(R.id.bg_layout);
		editColorView = (EditColorView) rootLayout.findViewById(R.id.edit_color_view);
		editColorView.setColorListener(editText);
	}
	
	private void iniSetting(){
		settingLayout = (RelativeLayout) rootLayout.findViewById(R.id.setting_layout);
		settingView = (SettingView) rootLayout.findViewById(R.id.edit_setting_view);
		settingView.setTextFixedView(editText);
	}
	
	/**
	 * Resets to a state with no pane visible, no tab selected and the keyboard closed.
	 */
	private void invalidViews(){
		fontList.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		settingLayout.setVisibility(View.GONE);
		
		keyButton.setSelected(false);
		typefaceButton.setSelected(false);
		colorButton.setSelected(false);
		settingButton.setSelected(false);
		finishImage.setSelected(false);
		
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		showInputFlag = false;
	}
	
	/**
	 * Syncs the font list, color pane and setting pane with the current drawer, so it must follow
	 * setTextDrawer.
	 */
	private void iniData(){
		fontAdapter.setSelection(editText.getTextDrawer().getTypefaceIndex());
		editColorView.iniData();
		settingView.iniData();
	}

	/**
	 * Example: the first call at height 1920 sets topViewHeight to 1920; when the keyboard brings
	 * the height to 1100, editLayout becomes 1100 tall and listLayout gets the 820 pixels hidden
	 * under the keyboard, where the option panes show. The work is posted to the handler so the
	 * layout params change after this callback returns.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		if(topViewHeight == 0){
			topViewHeight = h;
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(imm != null){
					// Acts only while the keyboard is expected and the input method reports itself
					// active.
					if(showInputFlag && imm.isActive()){
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(w, h);
						editLayout.setLayoutParams(llParams);
						
						int height = topViewHeight-h;
						// A later return to full height (height 0) while the panel is visible is
						// treated as the keyboard being dismissed, which cancels editing.
						if(onCreateFlag){
							if(getVisibility() == View.VISIBLE){
								if(height == 0)
									cancelEdit();
							}
						}
						if(!onCreateFlag)
							onCreateFlag = true;
						LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(w, height);
						listLayout.setLayoutParams(listParams);
					}
				}
			}
		});
		
	}
	
	/**
	 * A null drawer is ignored. Focus is requested before showSoftInput so the keyboard has a
	 * focused target.
	 */
	public void editText(TextDrawer textDrawer){
		if(textDrawer != null){
			editText.setTextDrawer(textDrawer);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			
			invalidViews();
			imm.showSoftInput(editText, 0);
			showInputFlag = true;
			
			// Only the button is marked here; the tab images keep whatever selection they last
			// had.
			keyButton.setSelected(true);
			
			iniData();
			if(!editText.isShowCaretFlag())
				editText.setShowCaretFlag(true);

			// Copies the drawer's shadow setting onto the field.
			editText.setPaintShadowLayer(textDrawer.getPaintShadowLayer());
			invalidate();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			editText.loadImage();
			loadImage();
		}
		else if(visibility == View.INVISIBLE){
			editText.dispose();
			settingView.loadImage();
			keyImage.releaseImage();
			typefaceImage.releaseImage();
			colorImage.releaseImage();
			settingImage.releaseImage();
			finishImage.releaseImage();
		}
	}
	/**
	 * Hides or shows the selection frames behind the four tab icons.
	 */
	private void setSelectRectVisibility(int visibility){
		rootLayout.findViewById(R.id.image_key_select).setVisibility(visibility);
		rootLayout.findViewById(R.id.image_typeface_select).setVisibility(visibility);
		rootLayout.findViewById(R.id.image_color_select).setVisibility(visibility);
		rootLayout.findViewById(R.id.image_setting_select).setVisibility(visibility);
	}
	public void loadImage(){
		settingView.loadImage();
	}
	
	/**
	 * The image's drawable must be a BitmapDrawable or null, since it is cast without a check. The
	 * bitmap is recycled only when it is not already recycled, and the image is then cleared.
	 */
	public void releaseImage(ImageView image){
		if(image != null){
			BitmapDrawable bitmapDrawable = (BitmapDrawable)image.getDrawable();
			if(bitmapDrawable != null){
				image.setBackgroundResource(0);
				bitmapDrawable.setCallback(null);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
				image.setImageBitmap(null);
			}
			System.gc();
		}
	}

	/**
	 * The field's drawer is cleared before the drawer is handed on. With no InstaTextView
	 * attached, the panel is only reset.
	 */
	public void finishEditText(TextDrawer textDrawer){
		editText.setTextDrawer(null);
		invalidViews();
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
	 * Does nothing when no InstaTextView is attached; callFinishEditText runs before cancelEdit.
	 */
	public void cancelEdit(){
		if(instaTextView != null){
			instaTextView.callFinishEditText();
			instaTextView.cancelEdit();
		}
	}
}
