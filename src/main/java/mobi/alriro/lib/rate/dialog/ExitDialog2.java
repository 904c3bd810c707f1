/*
 * A two-button confirmation dialog whose title, button labels, typefaces and click handlers are
 * supplied by the caller. The views are looked up in onCreate, so the setters can be used only
 * after the dialog has been created, for instance after show(); called earlier, the fields are
 * still null.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

public class ExitDialog2 extends Dialog{

	private TextView titleText;
	private TextView okText;
	private TextView cancelText;
	
	private FrameLayout okButton;
	private FrameLayout cancelButton;
	
	public ExitDialog2(Context context) {
		super(context, R.style.dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);

		titleText = (TextView) findViewById(R.id.txt_exit_title);
		cancelText = (TextView) findViewById(R.id.txt_exit_cancel);
		okText = (TextView) findViewById(R.id.txt_exit_ok);
		okButton = (FrameLayout) findViewById(R.id.btn_exit_ok);
		cancelButton = (FrameLayout) findViewById(R.id.btn_exit_cancel);
		
		// Ripple drawables need API 21, so older devices keep the layout's own backgrounds.
		if(Build.VERSION.SDK_INT>=21){
			cancelButton.setBackgroundResource(R.drawable.ripple_bg);
			okButton.setBackgroundResource(R.drawable.ripple_bg);
		}
		

	}

	/**
	 * res is a string resource id, applied together with the given typeface.
	 */
	public void setTitleText(int res, Typeface typeface) {
		titleText.setText(res);
		titleText.setTypeface(typeface);
	}

	public void setOkButton(int res, Typeface typeface, View.OnClickListener l) {
		okText.setText(res);
		okText.setTypeface(typeface);
		okButton.setOnClickListener(l);
	}

	public void setCancelButton(int res, Typeface typeface, View.OnClickListener l) {
		cancelText.setText(res);
		cancelText.setTypeface(typeface);
		cancelButton.setOnClickListener(l);
	}
}
