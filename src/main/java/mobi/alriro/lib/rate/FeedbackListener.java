package mobi.alriro.lib.rate;

/**
 * 反馈界面回调
 */
public interface FeedbackListener {
	/**
	 * 开始反馈
	 */
	public void startFeedback();
}
