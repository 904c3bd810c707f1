/*
 * Builds, once per process, the music bar's entries as MusicRes items: "None" at index 0, "My
 * Music" at 1, then one per file in the assets' "music" folder. Each bundled song is opened at its
 * copied path to read its length, so those copies must exist before the first getInstance call.
 * Lookup is by position only, since getRes(String) returns null.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;
import android.util.Log;

import ir.velderex.editfilm.activity.HomeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaAudioSource;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The music bar: "None" (no music), "My Music" (the device's songs) and every song bundled in the
 * assets' music folder, which HomeActivity copies to HomeActivity.dir.
 */
public class MusicManager implements WBManager {
    private static final String MUSIC_DIR = "music";
    private static MusicManager musicManager;
    private List<MusicRes> resList;

    private MusicManager(Context context) {
        resList = new ArrayList<>();
        resList.add(initItem(context, "None"));
        resList.add(initItem(context, "My Music"));
        try {
            String[] fileNames = context.getAssets().list(MUSIC_DIR);
            for (String fileName : fileNames) {
                // The last extension is dropped for the display name: "a.b.mp3" gives "a.b", and a
                // name without a dot stays whole.
                String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
                MusicRes res = initItem(context, name);
                res.setMusicAssetsPath(MUSIC_DIR + "/" + fileName);
                // HomeActivity.dir and the file name are joined directly, with no separator added.
                res.setMusicNativePath(HomeActivity.dir + fileName);
                res.setStartTime(0);
                MediaAudioSource source = new MediaAudioSource();
                source.open(res.getMusicNativePath());
                // The length is in whole seconds, truncated: 185400 ms gives 185.
                res.setMusicTotalTime(source.getDurationMs() / 1000);
                source.release();
                resList.add(res);
            }
        } catch (IOException e) {
            Log.e("MusicManager", "no bundled music", e);
        }
    }

    public static MusicManager getInstance(Context context) {
        // The first caller's context is the one kept.
        if (musicManager == null) {
            musicManager = new MusicManager(context);
        }
        return musicManager;
    }

    private static MusicRes initItem(Context context, String name) {
        MusicRes res = new MusicRes();
        res.setContext(context);
        res.setName(name);
        res.setMusicName(name);
        return res;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }
}
