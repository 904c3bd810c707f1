package mobi.alriro.lib.collage;

/**
 * Extra data a collage cell keeps with its image.
 */
public class ImageExtras {
}
