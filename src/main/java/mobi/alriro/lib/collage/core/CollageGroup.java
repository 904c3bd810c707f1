package mobi.alriro.lib.collage.core;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical divider between the columns of a collage: the cells left and right of it.
 */
public class CollageGroup implements CollageItem {

    private String name;
    private RectF locationRect = new RectF();
    private List<ImageLayout> leftLayouts = new ArrayList<>();
    private List<ImageLayout> rightLayouts = new ArrayList<>();

    public CollageGroup(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ImageLayout> getLeftLayouts() {
        return leftLayouts;
    }

    public List<ImageLayout> getRightLayouts() {
        return rightLayouts;
    }

    @Override
    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
    }

    @Override
    public void copyLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    @Override
    public void moveLeft(float offsetX) {
        locationRect.left += offsetX;
    }

    @Override
    public void moveRight(float offsetX) {
        locationRect.right += offsetX;
    }

    @Override
    public void moveTop(float offsetY) {
        locationRect.top += offsetY;
    }

    @Override
    public void moveBottom(float offsetY) {
        locationRect.bottom += offsetY;
    }
}
