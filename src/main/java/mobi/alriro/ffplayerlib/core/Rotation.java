/*
 * Four quarter-turn rotation steps, from 0 to 270 degrees.
 */
package mobi.alriro.ffplayerlib.core;

public enum Rotation {
    ROTATE_0,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270
}
