/*
 * Abstract base for timeline parts. It declares the clone, duplicate and memento operations and
 * resolves a length in milliseconds from two fields.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 时间线片段基类 (VideoPart / AudioPart): 片段时长 (ms) 与备忘录
 */
public abstract class VideoPartBase implements ObjectOriginator, Cloneable {

	/** 播放时长 (ms), VideoPart 按帧计算 */
	protected double duration;
	/** 片段长度 (ms), AudioPart 按起止时间计算 */
	protected double lengthInTime;

	@Override
	public abstract Object clone();

	public abstract VideoPartBase duplicate();

	@Override
	public abstract ObjectMemento createMemento();

	@Override
	public abstract void restoreFromMemento(ObjectMemento memento);

	@Override
	public abstract long getOriginatorMark();

	/**
	 * A positive duration wins; otherwise lengthInTime is used. Duration 0 with lengthInTime 2500
	 * gives 2500. All three getters return this same value.
	 */
	public double getDuration() {
		return duration > 0 ? duration : lengthInTime;
	}

	public double getPartDuration() {
		return getDuration();
	}

	public double getLengthInTime() {
		return getDuration();
	}
}
