package mobi.alriro.ffplayerlib.core;

/**
 * 媒体源基类 (MediaSource / MediaAudioSource)
 */
public abstract class BaseMedia {

	/** 音频 FIFO 的读取标记 (释放后为 -1) */
	public abstract int getChannels();

	/** 解码状态: 音频读取循环在 3, 1 或 -1 时停止 */
	public int getDecodeState() {
		return getChannels();
	}
}
