/*
 * Stores one sticker display state: a start time, a float array of image transform matrix values
 * and a first flag, each kept as set.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 *贴纸显示状态
 */
public class StickerShowStateMemento extends ObjectMemento{
	private static final long serialVersionUID = 1L;
	private long startTime;
	// 图片变化的矩阵
	private float[] matValues;
	private boolean first;
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public float[] getMatValues() {
		return matValues;
	}
	/**
	 * The array reference is stored, not copied, so later changes to the caller's array show up
	 * here.
	 */
	public void setMatValues(float[] matValues) {
		this.matValues = matValues;
	}
	public boolean isFirst() {
		return first;
	}
	public void setFirst(boolean first) {
		this.first = first;
	}
	
	
}
