/*
 * Sticker categories. VideoStickerManager maps every value except DIY and GIPHY to an asset
 * folder.
 */
package ir.velderex.editfilm.type;

import java.io.Serializable;

public enum StickerTypeEnum implements Serializable {

    RAINBOW,
    UNICORN,
    SUNGLASSES,
    EMOJI,
    FIRE,
    GIFCMOJI,
    GIFEMOJI,
    GIFLIGHT,
    GIFLOVEDAY,
    GIFTHUGLIFE,
    LOVEDAY1,
    LOVEDAY2,
    PMOJI,
    QMOJI,
    MOTHERSDAY,
    MOTHERSDAY_1,
    MOTHERSDAY_2,
    CHILDHOOD,
    FLAG,
    FOOTBALL,
    SOCIAL_IOCN,
    DIY,
    GIPHY,
    BIRTHDAY,
    TRAVEL

}
