/*
 * Tracks, in the "rate_pics" preference store, how often tryShowRate has been called and what the
 * user chose, and decides from that whether to show a rating dialog. Each call to tryShowRate
 * raises the stored counter. Once the counter reaches the threshold, it builds a Like-mode
 * RateDialog only while neither "liked" nor "notLiked" is set. The dialog is held in one static
 * field shared by every method, and rateApp, sendFeedback and postponeRate record a choice and
 * then clear it through dismissDialog. All values are stored as strings and parsed back when read.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.content.Context;

import mobi.alriro.lib.intent.AppIntents;
import mobi.alriro.lib.rate.dialog.RateDialog;
import mobi.alriro.lib.rate.dialog.RateDialog.DialogMode;
import mobi.alriro.lib.sysutillib.PrefUtils;

/**
 * 评分管理器
 * 
 *
 */
public class RateManager {

	/**
	 * Count the stored counter must reach before a dialog is considered. Example: with 5 and a
	 * fresh store, the fifth call is the first that can show it.
	 */
	private static int threshold = 5;
	/**
	 * Dialog built by the last qualifying tryShowRate call, or null when none is pending.
	 */
	private static RateDialog dialog;

	/**
	 * 设置阀值
	 * 
	 * @param t
	 */
	public static void setThreshold(int t) {
		threshold = t;
	}

	/**
	 * 尝试显示评分
	 * 
	 * @param context
	 * @param l
	 * @return
	 */
	public static boolean tryShowRate(Context context, FeedbackListener l) {
		String key = "keyusecount";
		String keyValue = PrefUtils.getValue(context, "rate_pics", key);
		if (keyValue == null) {
			keyValue = "0";
		}
		// A missing value counts as 0, and an unparsable one leaves keyint at 0, so the count
		// restarts at 1.
		int keyint = 0;
		try {
			keyint = Integer.valueOf(keyValue);
		} catch (Exception e) {
		}
		keyint++;
		// The raised count is saved before the threshold check, so every call advances it even
		// when no dialog appears.
		PrefUtils.setValue(context, "rate_pics", key, String.valueOf(keyint));
		if (keyint >= threshold) {
			// A stored "notLiked" answer stops the dialog for good, whatever the count.
			if (isNotLiked(context)) {
				dialog = null;
				return false;
			}
			if (!isLiked(context)) {
				dialog = new RateDialog(context, DialogMode.Like, l);
			} else {
				if (!isRated(context)) {
					dialog = null;
				} else {
					dialog = null;
				}
			}

			if(dialog!=null){
				// The dialog is shown only for an Activity context, and any exception from show is
				// printed and swallowed.
				if(context instanceof Activity){
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returns true whenever a dialog was built, even if it was not actually shown.
				return true;
			}

		}
		return false;

	}

	/**
	 * With no pending dialog this only resets the field to null.
	 */
	public static void dismissDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = null;
	}

	/**
	 * 是否点赞过
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLiked(Context context) {
		String key = "liked";
		String keyValue = PrefUtils.getValue(context, "rate_pics", key);
		// A missing key is written back as "false" on first read; isNotLiked and isRated do the
		// same.
		if (keyValue == null) {
			keyValue = "false";
			PrefUtils.setValue(context, "rate_pics", key, keyValue);
		}
		// Boolean.valueOf gives true only for "true", ignoring case.
		return Boolean.valueOf(keyValue);
	}

	/**
	 * 保存点赞的
	 * 
	 * @param context
	 */
	public static void setLiked(Context context) {
		String key = "liked";
		String keyValue = "true";
		PrefUtils.setValue(context, "rate_pics", key, keyValue);
	}

	/**
	 * 是否点非赞过
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNotLiked(Context context) {
		String key = "notLiked";
		String keyValue = PrefUtils.getValue(context, "rate_pics", key);
		if (keyValue == null) {
			keyValue = "false";
			PrefUtils.setValue(context, "rate_pics", key, keyValue);
		}
		return Boolean.valueOf(keyValue);
	}

	/**
	 * 保存点非赞的
	 * 
	 * @param context
	 */
	public static void setNotLiked(Context context) {
		String key = "notLiked";
		String keyValue = "true";
		PrefUtils.setValue(context, "rate_pics", key, keyValue);
	}

	/**
	 * 是否评论过
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRated(Context context) {
		boolean res = false;
		String key = "rated";
		String keyValue = PrefUtils.getValue(context, "rate_pics", key);
		if (keyValue == null) {
			keyValue = "false";
			PrefUtils.setValue(context, "rate_pics", key, keyValue);
		}
		res = Boolean.valueOf(keyValue);
		if (res)
			return true;
		return false;
	}

	/**
	 * 评论app
	 * 
	 * @param context
	 */
	public static void rateApp(Context context) {
		String key = "rated";
		String keyValue = "true";
		// Marks the app as rated before opening the store page for this package name.
		PrefUtils.setValue(context, "rate_pics", key, keyValue);
		AppIntents.openMarket(context, context.getPackageName());
		dismissDialog();
	}

	/**
	 * 反馈
	 * 
	 * @param context
	 */
	public static void sendFeedback(Context context, FeedbackListener l) {
		String key = "feedbacked";
		String keyValue = "true";
		PrefUtils.setValue(context, "rate_pics", key, keyValue);
		// l must not be null; the listener runs before the dialog is dismissed.
		l.startFeedback();
		dismissDialog();
	}

	/**
	 * 稍候
	 * 
	 * @param context
	 */
	public static void postponeRate(Context context) {
		String key = "latered";
		String keyValue = "true";
		PrefUtils.setValue(context, "rate_pics", key, keyValue);
		dismissDialog();
	}

}
