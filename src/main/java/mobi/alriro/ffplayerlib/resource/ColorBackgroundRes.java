/*
 * Holds a single ARGB color and a name for a solid background, and saves or restores both through
 * a memento.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 类描述：   纯色背景资源
 */

public class ColorBackgroundRes extends BackgroundRes {

    /**
     * Defaults to opaque white until setColor or a restored memento replaces it.
     */
    private int color = 0xFFFFFFFF;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    @Override
    public ObjectMemento createMemento() {
        ColorBackgroundMemento memento = new ColorBackgroundMemento();
        memento.setName(getName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types are ignored, leaving the name and color unchanged.
        if(memento instanceof ColorBackgroundMemento){
            ColorBackgroundMemento colorBackgroundMemento = (ColorBackgroundMemento) memento;
            setName(colorBackgroundMemento.getName());
            color = colorBackgroundMemento.getColor();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
