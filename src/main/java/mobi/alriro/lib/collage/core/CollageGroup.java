package mobi.alriro.lib.collage.core;

import java.util.List;

/**
 * The vertical divider between the columns of a collage: the cells left and right of it.
 */
public class CollageGroup extends BaseLayout {

    public CollageGroup(String name) {
        super(name);
    }

    public List<ImageLayout> getLeftLayouts() {
        return getTopLayouts();
    }

    public List<ImageLayout> getRightLayouts() {
        return getBottomLayouts();
    }
}
