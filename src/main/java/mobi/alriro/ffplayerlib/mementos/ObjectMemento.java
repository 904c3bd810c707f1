/*
 * Base class for the mementos in this package, carrying the originatorMark that ties a saved state
 * back to the object that produced it.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

public abstract class ObjectMemento implements Serializable{

	private static final long serialVersionUID = 1L;
	protected long originatorMark;
	
	/**
	 * Matches on mark equality alone, so any two originators with the same mark count as the same.
	 */
	public boolean contains(ObjectOriginator objectOriginator){
		return objectOriginator.getOriginatorMark()==originatorMark;
	}
	public long getOriginatorMark() {
		return originatorMark;
	}

	public void setOriginatorMark(long originatorMark) {
		this.originatorMark = originatorMark;
	}
}
