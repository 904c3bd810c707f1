/*
 * Value pair of a GPU filter type and a time, with public fields set by the constructor and
 * Serializable through Java object streams.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * 标记滤镜的变化
 */
public class FilterItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public GPUFilterType filterType;
	public long time;
	public FilterItem(GPUFilterType filterType, long time) {
		this.filterType = filterType;
		this.time = time;
	}
}
