/*
 * Queries MediaStore for images larger than 100000 bytes, optionally only those directly inside
 * one folder, and shows them newest first in a grid through GalleryMediaAdapter. A CursorLoader
 * runs the query. The first result builds the adapter with the options, limit and preselection
 * from the arguments; later results only swap the cursor. A tap rebuilds a MediaItem from the
 * cursor row, updates the adapter's selection and reports to the host, which must implement
 * MediaSelectedListener.
 */
package ir.velderex.editfilm.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.adapters.GalleryMediaAdapter;

import java.util.ArrayList;
import java.util.Collections;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.MediaSelectedListener;
import vn.tungdx.mediapicker.utils.MediaUtils;
import vn.tungdx.mediapicker.widget.PickerImageView;

/**
 * One page of the photo picker: the device's photos of one folder ("all" for every folder), newest first.
 * Each tap is handed to the host activity (a MediaSelectedListener) as a list of that one photo.
 */
public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private static final String KEY_OPTIONS = "media_options";
    private static final String KEY_FOLDER = "folder_path";
    private static final String KEY_MAX = "max_select";
    private static final String KEY_SELECTED = "media_selected";

    private GridView gridView;
    private GalleryMediaAdapter adapter;
    private MediaSelectedListener mediaSelectedListener;

    /**
     * Everything goes into the arguments bundle, so a fragment the system recreates gets the same
     * folder, limit and selection back.
     */
    public static GalleryFragment newInstance(MediaOptions options, String folderPath, int maxSelect, ArrayList<MediaItem> selected) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_OPTIONS, options);
        args.putString(KEY_FOLDER, folderPath);
        args.putInt(KEY_MAX, maxSelect);
        args.putParcelableArrayList(KEY_SELECTED, selected);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement MediaSelectedListener.
        mediaSelectedListener = (MediaSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        // initLoader reuses an existing loader with id 0 instead of running the query again.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String folder = getArguments().getString(KEY_FOLDER);
        String selection = MediaStore.Images.ImageColumns.SIZE + ">?";
        String[] selectionArgs = {"100000"};
        if (!"all".equals(folder)) {
            // The LIKE/NOT LIKE pair keeps files directly in the folder and drops its subfolders:
            // for "/sdcard/DCIM" it keeps "/sdcard/DCIM/a.jpg" but not
            // "/sdcard/DCIM/Camera/b.jpg".
            selection += " AND " + MediaStore.Images.ImageColumns.DATA + " LIKE ? AND "
                    + MediaStore.Images.ImageColumns.DATA + " NOT LIKE ?";
            // Rebuilt because the extended selection has three placeholders instead of one.
            selectionArgs = new String[]{"100000", folder + "/%", folder + "/%/%"};
        }
        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first load builds the adapter. Later reloads, such as after a MediaStore
        // change, keep the adapter and its selection and just swap the cursor.
        if (adapter == null) {
            Bundle args = getArguments();
            // the 7-argument constructor ignores its list: the selection is set afterwards
            adapter = new GalleryMediaAdapter(getActivity(), cursor, 0, null, 1, args.getInt(KEY_MAX),
                    (MediaOptions) args.getParcelable(KEY_OPTIONS));
            ArrayList<MediaItem> selected = args.getParcelableArrayList(KEY_SELECTED);
            adapter.setMediaSelectedList(selected != null ? selected : new ArrayList<MediaItem>());
            gridView.setRecyclerListener(adapter);
            gridView.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close its cursor, so the adapter must let go of it; the null
        // check covers a reset before any load has finished.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // moveToPosition returns false for a position outside the cursor, e.g. after a swap has
        // shortened it.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        MediaItem item = new MediaItem(MediaItem.PHOTO, MediaUtils.getPhotoUri(cursor));
        adapter.updateMediaSelected(item, (PickerImageView) view.findViewById(R.id.thumbnail));
        // The adapter's selection is still updated when there is no listener; only the report is
        // skipped.
        if (mediaSelectedListener == null) {
            return;
        }
        if (adapter.hasSelected()) {
            // the host appends what it gets: hand on the tapped photo only
            mediaSelectedListener.onHasSelected(new ArrayList<>(Collections.singletonList(item)));
            adapter.releaseSelectedListAll();
        } else {
            mediaSelectedListener.onHasNoSelected();
        }
    }

    public void release() {
        if (adapter != null) {
            adapter.release();
            adapter.swapCursor(null);
        }
    }
}
