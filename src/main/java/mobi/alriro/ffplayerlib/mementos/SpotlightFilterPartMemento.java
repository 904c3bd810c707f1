/*
 * Extends the filter part state kept by FilterPartMemento with one more value, a spotlight
 * interval time.
 */
package mobi.alriro.ffplayerlib.mementos;

public class SpotlightFilterPartMemento extends FilterPartMemento {
	private static final long serialVersionUID = 1L;
	private long intervalTime;

	public long getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}
}
