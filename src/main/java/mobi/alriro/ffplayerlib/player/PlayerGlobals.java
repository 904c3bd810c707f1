/*
 * Static fields shared by the player: an Android context and the export directory name.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * 播放器全局参数
 */
public class PlayerGlobals {
    public static Context context;

    /** 导出视频的保存目录 (外部存储下) */
    public static String saveDirName;
}
