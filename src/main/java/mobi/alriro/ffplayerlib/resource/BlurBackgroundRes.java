/*
 * Holds a blur radius and a name for a blur-style background and carries both through a memento.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BlurBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 类描述：   毛玻璃效果
 */
public class BlurBackgroundRes extends BackgroundRes {
    /**
     * There is no setter, so only restoreFromMemento changes this value, and it stays 0 until a
     * memento is restored.
     */
    private int blurRadius;

    public int getBlurRadius() {
        return blurRadius;
    }

    @Override
    public ObjectMemento createMemento() {
        BlurBackgroundMemento memento = new BlurBackgroundMemento();
        memento.setBlurRadius(blurRadius);
        memento.setName(getName());
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types are ignored, leaving the name and radius unchanged.
        if(memento instanceof BlurBackgroundMemento){
            BlurBackgroundMemento blurBackgroundMemento = (BlurBackgroundMemento) memento;
            setName(blurBackgroundMemento.getName());
            blurRadius = blurBackgroundMemento.getBlurRadius();
        }
    }


    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
