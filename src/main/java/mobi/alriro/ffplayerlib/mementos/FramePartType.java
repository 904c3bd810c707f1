/*
 * Names the kinds of frame part as constants; adding or reordering constants changes each one's
 * ordinal.
 */
package mobi.alriro.ffplayerlib.mementos;

public enum FramePartType 
{
    GIF_FRAME,
    MONOCH_GIF_FRAME,
    DROP_GIF_FRAME,
    MOM_FRAME,
    RABBIT_FRAME,
    HAT_FRAME,
    LIGHT_FRAME,
    STAR_FRAME,
    RAIN_FRAME,
    RAINBOW_BIG_FRAME,
    RAIN_BOW_SMALL_FRAME,
    WATER_FRAME,
    MOTHER_LOVE_FRAME,
    LOVIE_FRAME
}
