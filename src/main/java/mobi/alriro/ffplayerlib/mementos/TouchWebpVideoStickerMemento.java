/*
 * Memento for a touch sticker backed by a WebP file path; restoring builds a new
 * TouchWebpVideoSticker from that path using the context held in SharedState.sharedContext.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

public class TouchWebpVideoStickerMemento extends TouchVideoStickerMemento {
	private static final long serialVersionUID = 1L;
	private String path;

	@Override
	public VideoSticker createVideoSticker() {
		return new TouchWebpVideoSticker(SharedState.sharedContext, path);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
