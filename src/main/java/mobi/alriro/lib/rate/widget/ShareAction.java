/*
 * Callback the Share step of RateDialog runs when the user agrees.
 */
package mobi.alriro.lib.rate.widget;

public interface ShareAction {
	public void onShare();
}
