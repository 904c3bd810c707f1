/*
 * Queries the media store for external audio flagged as music, sorted by title, and turns each row
 * into a MusicRes carrying its title, artist, duration and file path. It returns null both when
 * the query fails and when no rows come back, so callers must check for null rather than for an
 * empty list.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The device's songs, from the media store (null when there are none).
 */
public class MusicInfoProvider {
    private Context context;

    public MusicInfoProvider(Context context) {
        this.context = context;
    }

    public List<MusicRes> getList() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return null;
        }
        // Created lazily on the first row, which is why an empty result is null and not an empty
        // list.
        List<MusicRes> list = null;
        try {
            while (cursor.moveToNext()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                MusicRes res = new MusicRes();
                res.setContext(context);
                res.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                // The display name reuses the song title.
                res.setName(res.getMusicName());
                res.setMusicAuthor(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                res.setMusicTotalTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                res.setMusicNativePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                list.add(res);
            }
        } finally {
            // Runs even when getColumnIndexOrThrow throws for a missing column, so the cursor is
            // always closed.
            cursor.close();
        }
        return list;
    }
}
