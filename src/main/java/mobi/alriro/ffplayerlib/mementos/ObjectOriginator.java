/*
 * Contract for objects that save into and restore from an ObjectMemento and are identified by a
 * mark.
 */
package mobi.alriro.ffplayerlib.mementos;

public interface ObjectOriginator {

	public ObjectMemento createMemento();

	public void restoreFromMemento(ObjectMemento dm);

	public long getOriginatorMark();
}
