/*
 * A FrameLayout that inflates its own rating card into itself when constructed, with back and rate
 * buttons whose click handlers callers attach. All five texts get a font loaded from the app's
 * assets, and setReviewTypeface can then replace the rate label's font. The view fields are filled
 * in the constructor, so the setters can be used right after creation.
 */
package mobi.alriro.lib.rate.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

/**
 * 评分Layout
 * 
 *
 */
public class RateLayout extends FrameLayout {
	private TextView appNameText;
	private TextView rateText;
	private TextView contentText1;
	private TextView contentText2;
	private TextView loverText;

	private FrameLayout backButton;
	private FrameLayout rateButton;

	private RelativeLayout rootLayout;

	public RateLayout(Context context) {
		this(context, null);
	}

	public RateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the inflated views become children of this layout, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.layout_rate, this, true);
		rootLayout = (RelativeLayout) findViewById(R.id.rate_layout);
		rateButton = (FrameLayout) findViewById(R.id.btn_rate_rate);
		backButton = (FrameLayout) findViewById(R.id.btn_rate_back);
		appNameText = (TextView) findViewById(R.id.txt_rate_appname);
		rateText = (TextView) findViewById(R.id.txt_rate_rate);
		contentText1 = (TextView) findViewById(R.id.txt_rate_content1);
		contentText2 = (TextView) findViewById(R.id.txt_rate_content2);
		loverText = (TextView) findViewById(R.id.txt_rate_lover);

		// Loaded again for each instance from the assets folder; createFromAsset throws if the
		// file is missing.
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
				"font/DINPro-Medium.otf");
		appNameText.setTypeface(typeface);
		rateText.setTypeface(typeface);
		contentText1.setTypeface(typeface);
		contentText2.setTypeface(typeface);
		loverText.setTypeface(typeface);

	}

	public void setAppName(int res) {
		appNameText.setText(res);
	}

	public void setAppName(String res) {
		appNameText.setText(res);
	}

	public void setReviewTypeface(Typeface typeface) {
		rateText.setTypeface(typeface);
	}

	public void setBackOnClickListner(View.OnClickListener l) {
		backButton.setOnClickListener(l);
	}

	public void setRateOnClickListner(View.OnClickListener l) {
		rateButton.setOnClickListener(l);
	}

	/**
	 * Returns 0 until the layout has been measured and laid out.
	 */
	public float getRateLayoutHeight() {
		return rootLayout.getHeight();
	}

}
