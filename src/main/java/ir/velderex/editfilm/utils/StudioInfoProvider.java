/*
 * Lists and deletes the videos stored under the save folder on external storage (named by
 * PlayerGlobals.saveDirName), using the media store through VideoListLoader.
 */
package ir.velderex.editfilm.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.core.VideoListLoader;
import mobi.alriro.ffplayerlib.player.PlayerGlobals;

/**
 * The videos this app has saved ("studio"): the media store's videos in the save folder, newest first.
 */
public class StudioInfoProvider {
    private Context context;

    public StudioInfoProvider(Context context) {
        this.context = context;
    }

    private static String getSaveDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PlayerGlobals.saveDirName;
    }

    public List<VideoInfo> getList() {
        // The LIKE pattern "<dir>/%" matches files directly in the save folder and in any of its
        // subfolders.
        List<VideoInfo> list = new VideoListLoader(context).queryVideos(
                MediaStore.Video.Media.DATA + " like '" + getSaveDir() + "/%'");
        // A null result becomes an empty list so that callers can iterate without a check.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public boolean deleteVideoItemInfo(VideoInfo info) {
        // The media store row is removed first; the return value reports only whether the file
        // itself was deleted.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{info.getPath()});
        return new File(info.getPath()).delete();
    }
}
