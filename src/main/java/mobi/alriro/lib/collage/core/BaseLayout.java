package mobi.alriro.lib.collage.core;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal divider between the rows of a collage: the cells above it and below it. CollageGroup, the
 * vertical divider, keeps the cells left and right of it in the same two lists.
 */
public class BaseLayout implements CollageItem {

    private String name;
    private RectF locationRect = new RectF();
    private List<ImageLayout> topLayouts = new ArrayList<>();
    private List<ImageLayout> bottomLayouts = new ArrayList<>();

    public BaseLayout(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ImageLayout> getTopLayouts() {
        return topLayouts;
    }

    public List<ImageLayout> getBottomLayouts() {
        return bottomLayouts;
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
