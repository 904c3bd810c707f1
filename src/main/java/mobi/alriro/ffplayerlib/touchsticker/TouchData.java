/*
 * Serializable record of one touch sample: time plus x and y.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import java.io.Serializable;

public class TouchData implements Serializable{
	private static final long serialVersionUID = 1L;
	long time;
	float x;
	float y;
}
