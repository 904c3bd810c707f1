package mobi.alriro.lib.collage.core;

import android.graphics.Path;

/**
 * A shape of a ShapePathImageLayout and the side (a Gravity constant) it sits on.
 */
public class PathItem {

    private Path path;
    private int gravity;

    public PathItem(Path path, int gravity) {
        this.path = path;
        this.gravity = gravity;
    }

    public Path getPath() {
        return path;
    }

    public int getGravity() {
        return gravity;
    }
}
