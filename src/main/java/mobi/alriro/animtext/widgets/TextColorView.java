/*
 * A panel with three tab buttons (text, shadow, border) over a single seven-column grid. Each tab
 * swaps in its own TextColorAdapter, and each adapter is backed by its own color manager. A pick
 * in a grid goes to the listener method for that tab. iniColorState preselects the cell in each
 * adapter that matches a sticker's current colors. When the panel is shorter than 180 dp,
 * onSizeChanged shrinks the labels' top margins.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.animtext.R;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.UITextFont;
import mobi.alriro.animtext.resources.BorderColorManager;
import mobi.alriro.animtext.resources.ShadowColorManager;
import mobi.alriro.animtext.resources.TextColorManager;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.animtext.widgets.adapter.TextColorAdapter;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class TextColorView extends FrameLayout {
	/**
	 * These three views act as tabs; each click handler leaves exactly one of them selected.
	 */
	private View textButton;
	private View shadowButton;
	private View borderButton;
	private TextView tText;
	private TextView sText;
	private TextView bText;
	private RecyclerView recyclerView;
	private TextColorAdapter textAdapter;
	private TextColorAdapter shadowAdapter;
	private TextColorAdapter borderAdapter;
	private TextColorManager textManager;
	private BorderColorManager borderManager;
	private ShadowColorManager shadowManager;
	/**
	 * Used to defer the label margin change out of onSizeChanged.
	 */
	private Handler handler = new Handler();;
	private ChangeTextColorListener listener;
	
	/**
	 * Each method receives the resource picked in the matching tab's grid.
	 */
	public interface ChangeTextColorListener {
		void onChangeText(TextColorRes res);
		void onChangeShadow(TextColorRes res);
		void onChangeBorder(TextColorRes res);
	}

	public TextColorView(@NonNull Context context) {
		super(context);
		iniView();
	}

	public TextColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}
	
	private void iniView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.view_text_color, this, true);
		
		textButton = findViewById(R.id.btn_color_text);
		shadowButton = findViewById(R.id.btn_color_shadow);
		borderButton = findViewById(R.id.btn_color_border);
		tText = (TextView) findViewById(R.id.txt_color_text);
		sText = (TextView) findViewById(R.id.txt_color_shadow);
		bText = (TextView) findViewById(R.id.txt_color_border);
		tText.setTypeface(UITextFont.UIFont);
		sText.setTypeface(UITextFont.UIFont);
		bText.setTypeface(UITextFont.UIFont);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
				
		// create manager
		textManager = new TextColorManager(getContext());
		borderManager = new BorderColorManager(getContext());
		shadowManager = new ShadowColorManager(getContext());
		// set click listener
		textButton.setOnClickListener(v-> {
			textButton.setSelected(true);
			shadowButton.setSelected(false);
			borderButton.setSelected(false);
			tText.setTextColor(Color.parseColor("#FF4A4A4A"));
			sText.setTextColor(Color.parseColor("#FF9B9B9B"));
			bText.setTextColor(Color.parseColor("#FF9B9B9B"));
			recyclerView.setAdapter(null);
			recyclerView.setAdapter(textAdapter);
		});
		shadowButton.setOnClickListener(v->{
			textButton.setSelected(false);
			shadowButton.setSelected(true);
			borderButton.setSelected(false);
			tText.setTextColor(Color.parseColor("#FF9B9B9B"));
			sText.setTextColor(Color.parseColor("#FF4A4A4A"));
			bText.setTextColor(Color.parseColor("#FF9B9B9B"));
			recyclerView.setAdapter(null);
			recyclerView.setAdapter(shadowAdapter);
		});
		borderButton.setOnClickListener(v->{
			textButton.setSelected(false);
			shadowButton.setSelected(false);
			borderButton.setSelected(true);
			tText.setTextColor(Color.parseColor("#FF9B9B9B"));
			sText.setTextColor(Color.parseColor("#FF9B9B9B"));
			bText.setTextColor(Color.parseColor("#FF4A4A4A"));
			recyclerView.setAdapter(null);
			recyclerView.setAdapter(borderAdapter);
		});
		// The text tab starts selected, which matches the text adapter set as the default at the
		// end of this method.
		textButton.setSelected(true);
		// set recycler view
		GridLayoutManager manager = new GridLayoutManager(getContext(), 7);
		recyclerView.setLayoutManager(manager);
		// create text color adapter
		textAdapter = new TextColorAdapter(getContext(), textManager);
		// The listener is checked at each pick, so picks made before setListener is called are
		// dropped.
		textAdapter.setListener(res -> {
			if(listener !=null) {
				listener.onChangeText(res);
			}
		});
		shadowAdapter = new TextColorAdapter(getContext(), shadowManager);
		shadowAdapter.setListener(res -> {
			if(listener !=null)	listener.onChangeShadow(res);
		});
		borderAdapter = new TextColorAdapter(getContext(), borderManager);
		borderAdapter.setListener(res -> {
			if(listener !=null)	listener.onChangeBorder(res);
		});
		// 默认显示文字颜色
		recyclerView.setAdapter(textAdapter);
	}
	
	/**
	 * This casts to LinearLayout.LayoutParams, so it requires each label to sit in a LinearLayout.
	 * It sets the top margin to 1 dp.
	 */
	private void minScreenText(TextView textView){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		params.topMargin = DensityUtil.dip2px(getContext(), 1f);
		textView.setLayoutParams(params);
	}
	
	/**根据对象初始化颜色*/
	public void iniColorState(AnimTextSticker sticker){
		int textColor = sticker.getTextColor();
		for (int i = 0; i < textManager.getCount(); i++) {
			TextColorRes textRes = (TextColorRes) textManager.getRes(i);
			if(textRes.getColor()==textColor){
				textAdapter.setSelectPos(i);
				break;
			}
		}
		
		int shadowColor = sticker.getShadowColor();
		if(sticker.getShadowAlign() !=TextDrawer.SHADOWALIGN.NONE){
			for (int i = 0; i < shadowManager.getCount(); i++) {
				TextColorRes shadowRes = (TextColorRes) shadowManager.getRes(i);
				if(shadowRes.getColor()==shadowColor){
					shadowAdapter.setSelectPos(i);
					break;
				}
			}
		}else{
			shadowAdapter.setSelectPos(14);
		}
		
		if(sticker.isUseBorder()){
			int borderColor = sticker.getBorderColor();
			for (int i = 0; i < borderManager.getCount(); i++) {
				TextColorRes borderRes = (TextColorRes) borderManager.getRes(i);
				if(borderRes.getColor()==borderColor){
					borderAdapter.setSelectPos(i);
					break;
				}
			}
		}else{
			borderAdapter.setSelectPos(0);
		}
	     
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The margin change is posted so it runs after the current size callback rather than
		// inside it. It happens only below 180 dp, and it is never reverted if the view grows
		// later.
		if (h<DensityUtil.dip2px(getContext(), 180)) {
			handler.post(() -> {
				minScreenText(tText);
				minScreenText(sText);
				minScreenText(bText);
			});
		} 
	}
	
	//=============public-Method======================
	
	public void setListener(ChangeTextColorListener listener) {
		this.listener = listener;
	}
	
}
