/*
 * Stores a sticker's transform matrix together with the time it applies from. It converts this
 * state into a memento holding the nine matrix values, and back again.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;

/**
 * 类描述：   贴纸切换状态
 */

public class StickerShowState implements ObjectOriginator {
    public Matrix matrix;
    public long startTime;
    public boolean first;

    @Override
    public String toString() {
        return "StickerShowState{" +
                "startTime=" + startTime +
                '}';
    }

    /**
     * A null matrix leaves the memento's values unset. first is always saved as false, whatever
     * this object holds.
     */
    @Override
    public StickerShowStateMemento createMemento() {
        StickerShowStateMemento memento = new StickerShowStateMemento();
        memento.setStartTime(startTime);
        if (matrix != null) {
            float[] mat = new float[9];
            matrix.getValues(mat);
            memento.setMatValues(mat);
        }
        memento.setFirst(false);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof StickerShowStateMemento){
            StickerShowStateMemento stickerShowStateMemento = (StickerShowStateMemento) memento;
            startTime = stickerShowStateMemento.getStartTime();
            first = stickerShowStateMemento.isFirst();
            // A fresh Matrix is built on each restore, so a matrix object referenced elsewhere
            // before the restore is not changed by it.
            matrix = new Matrix();
            matrix.setValues(stickerShowStateMemento.getMatValues());
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
