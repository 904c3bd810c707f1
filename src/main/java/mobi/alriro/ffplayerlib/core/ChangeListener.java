package mobi.alriro.ffplayerlib.core;

/**
 * Callback given the part being replaced and its replacement.
 */
public interface ChangeListener {
	public void onChange(VideoPart oldPart, VideoPart newPart);
}
