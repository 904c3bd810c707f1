/*
 * A multi-step rating dialog that moves through the Like, Rate, Suggest and Share modes as its two
 * buttons are pressed, updating its texts and images in place through refreshContent. The left
 * button answers no: from Like it switches to Suggest and records notLiked, and in the other modes
 * it closes after any RateManager action. The right button answers yes: from Like it records liked
 * and moves on, and in later modes it rates, sends feedback or shares before closing. Choices are
 * kept through RateManager's static methods, which also dismiss RateManager's own dialog
 * reference.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import mobi.alriro.lib.rate.FeedbackListener;
import mobi.alriro.lib.rate.R;
import mobi.alriro.lib.rate.RateManager;
import mobi.alriro.lib.rate.widget.ShareAction;

public class RateDialog extends Dialog {

	private ImageView rateImage;
	private ImageView feedbackImage;
	private ImageView shareImage;
	private TextView tipsText;
	private TextView leftButtonText;
	private TextView rightButtonText;

	/**
	 * Current step, changed by the click listeners and read by refreshContent.
	 */
	private DialogMode mode = DialogMode.Like;
	/**
	 * With true, a yes in Like mode moves on to Rate; with false, it records liked and closes.
	 */
	private boolean rateFirst = true;
	private boolean suggested=false;
	private Context context;
	private FeedbackListener feedbackListener;
	private ShareAction shareAction;

	/**
	 * 对话框模式
	 * 
	 * 
	 */
	public enum DialogMode {
		Like, Rate, Suggest, Share
	}

	public RateDialog(Context context, DialogMode mode,
			FeedbackListener feedbackListener) {
		this(context, mode, feedbackListener, null);
	}

	public RateDialog(Context context, DialogMode mode,
			FeedbackListener feedbackListener, ShareAction shareAction) {
		super(context, R.style.dialog);
		this.context = context;
		this.mode = mode;
		this.feedbackListener = feedbackListener;
		this.shareAction = shareAction;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rate);

		rateImage = (ImageView) findViewById(R.id.img_rate);
		feedbackImage = (ImageView) findViewById(R.id.img_feedback);
		shareImage = (ImageView) findViewById(R.id.img_memda);
		tipsText = (TextView) findViewById(R.id.tips);
		leftButtonText = (TextView) findViewById(R.id.leftbuttonText);
		rightButtonText = (TextView) findViewById(R.id.rightbuttonText);
		findViewById(R.id.leftbutton).setOnClickListener(
				new LeftClickListener());
		findViewById(R.id.rightbutton).setOnClickListener(
				new RightClickListener());

		// Runs after the views are found, since refreshContent writes to them.
		refreshContent();
		// Back presses and outside touches do not close the dialog; only the buttons do.
		setCancelable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Each mode updates only the views it names, and the rest keep their previous state. Example:
	 * Like sets the tip and images but leaves the button labels from the layout.
	 */
	private void refreshContent() {
		if (mode == DialogMode.Like) {
			tipsText.setText(R.string.rate_like);
			shareImage.setVisibility(View.INVISIBLE);
			feedbackImage.setVisibility(View.INVISIBLE);
			rateImage.setVisibility(View.VISIBLE);
		}
		if (mode == DialogMode.Rate) {
			rateImage.setVisibility(View.INVISIBLE);
			shareImage.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.rate_5stars);
			leftButtonText.setText(R.string.rate_5stars_left);
			rightButtonText.setText(R.string.star_rating);
		}
		if (mode == DialogMode.Suggest) {
			rateImage.setVisibility(View.INVISIBLE);
			feedbackImage.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.rate_suggest);
			leftButtonText.setText(R.string.rate_suggest_left);
			rightButtonText.setText(R.string.rate_suggest_right);
		}
		if (mode == DialogMode.Share) {
			tipsText.setText(R.string.rate_share_remind);
			leftButtonText.setText(R.string.rate_share_left);
			rightButtonText.setText(R.string.rate_share_right);
		}

	}

	private class LeftClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The return keeps the dialog open on the Suggest step; without it, the Suggest branch
			// below would close it at once.
			if (mode == DialogMode.Like) {
				mode = DialogMode.Suggest;
				refreshContent();

				RateManager.setNotLiked(context);

				return;
			} else if (mode == DialogMode.Rate) {
				// postponeRate already dismisses RateManager's dialog, and cancel also closes this
				// instance if it was created elsewhere.
				RateManager.postponeRate(context);
				cancel();

			}

			if (mode == DialogMode.Suggest) {
				cancel();
				RateManager.dismissDialog();
			}

			if (mode == DialogMode.Share) {
				cancel();
			}

		}
	}

	private class RightClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mode == DialogMode.Like) {
				if (suggested) {
					// Chooses Share or Rate with equal odds.
					if (new Random().nextInt(2) == 0) {
						mode = DialogMode.Share;
					} else {
						mode = DialogMode.Rate;
					}
					refreshContent();
					RateManager.setLiked(context);
				} else {
					if (rateFirst) {
						mode = DialogMode.Rate;
						refreshContent();
						RateManager.setLiked(context);
					} else {
						RateManager.setLiked(context);
						cancel();
						RateManager.dismissDialog();
					}

				}

				// Stops the Rate, Suggest and Share branches below from acting on the mode just
				// set.
				return;
			} else if (mode == DialogMode.Rate) {
				RateManager.rateApp(context);
				cancel();
			}
			if (mode == DialogMode.Suggest) {
				RateManager.sendFeedback(context, feedbackListener);
				cancel();
			}
			if (mode == DialogMode.Share) {
				shareAction.onShare();
				// Sharing stores notLiked, so tryShowRate no longer offers the dialog.
				RateManager.setNotLiked(context);
				cancel();
			}

		}
	}

}
