package mobi.alriro.lib.filter.gpu.util;

/**
 * Quarter turns applied to the input image when it is drawn.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
