package mobi.alriro.ffplayerlib.core;

/**
 * Interface that defines a "start" & "end" time range.
 */
public interface TimeRange {

	/**
	 * Interface that defines the start time.
	 * <p>
	 * return The start time of the time range.
	 */
	public long getStartTime();

	/**
	 * Interface that defines the end time.
	 * 
	 * return The end time of the time range.
	 */
	public long getEndTime();

	/**
	 * Returns true if "timeUs" is in the time range, otherwise returns false.
	 * 
	 * timeUs
	 *            The time to check if it is in the time
	 *            range.
	 * return True if "timeUs" is in the time range, otherwise false.
	 */
	public boolean contains(long timeUs);
}
