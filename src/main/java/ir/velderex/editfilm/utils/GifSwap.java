/*
 * Holds one static list of gif sticker resources that any part of the app can read or replace.
 */
package ir.velderex.editfilm.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;

/**
 * 项目中的交换数据类
 */
public class GifSwap  {

    public static List<GifStickerRes> resList = new ArrayList<>();


}
