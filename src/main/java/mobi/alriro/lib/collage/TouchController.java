package mobi.alriro.lib.collage;

/**
 * The touch state shared by the cells of a collage.
 */
public class TouchController {
}
