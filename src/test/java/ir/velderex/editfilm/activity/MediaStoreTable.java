package ir.velderex.editfilm.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The tests' media store (videos, photos and songs): one real table, so that each screen's own projection,
 * selection and order pick the rows, and its deletes take them away.
 */
public class MediaStoreTable extends ContentProvider {
    /**
     * Static so the static helpers reach the database of whichever instance Robolectric made; each
     * setUp replaces it.
     */
    static SQLiteDatabase db;

    /** an empty media store in place of the device's */
    static void setUp() {
        // Registering makes a new instance and calls onCreate, so each call starts from an empty
        // in-memory table.
        Robolectric.setupContentProvider(MediaStoreTable.class, MediaStore.AUTHORITY);
    }

    /** one row: the columns named, comma-separated, and their values */
    static void add(String columns, Object... values) {
        // One placeholder per value, e.g. three values give "?, ?, ?"; the values must match the
        // columns named and number at least one.
        db.execSQL("insert into m (" + columns + ") values (?" + ", ?".repeat(values.length - 1) + ")", values);
    }

    /** a video as the media store lists it, taken in the order of its id */
    static void addVideo(int id, String path, long duration) {
        // datetaken is stored as text, so ordering by it follows the ids only while they have the
        // same number of digits.
        add("_id, title, _display_name, mime_type, _data, datetaken, duration, _size", id, "t", "n", "video/mp4", path,
                "" + id, duration, 1);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table m (_id integer, title text, album text, artist text, _display_name text,"
                + " mime_type text, _data text, datetaken text, date_added integer, duration integer,"
                + " _size integer, is_music integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The uri is ignored: every media uri reads this one table.
        return db.query("m", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("m", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
