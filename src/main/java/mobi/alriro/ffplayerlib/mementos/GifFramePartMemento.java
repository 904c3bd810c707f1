/*
 * Adds a GIF file path to the frame part state kept by FramePartMemento.
 */
package mobi.alriro.ffplayerlib.mementos;

public class GifFramePartMemento extends FramePartMemento {
	private static final long serialVersionUID = 1L;
	private String gifPath;

	public String getGifPath() {
		return gifPath;
	}

	public void setGifPath(String gifPath) {
		this.gifPath = gifPath;
	}
}
