package ir.velderex.editfilm.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

/**
 * 项目中的交换数据类: the DIY sticker that CutoutActivity just made
 */
public class StickerSwap {

    public static List<ImgStickerRes> resList = new ArrayList<>();

}
