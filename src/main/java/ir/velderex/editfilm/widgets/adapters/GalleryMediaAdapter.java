/*
 * Binds a media-store Cursor to a grid of square thumbnails, each one quarter of the screen wide,
 * showing photos when the media type is 1 and videos otherwise, and tracks which items the user
 * has picked. Thumbnails come from the shared IconBitmapPool, and each ViewHolder remembers the
 * Uri it shows so a late callback cannot paint into a recycled cell. The selection list holds
 * MediaItems in pick order and its size is capped at mNumColumns. The PickerImageViews currently
 * marked are tracked so they can be renumbered or unmarked, and onMovedToScrapHeap drops recycled
 * views from that set. release() recycles the bitmaps of every holder created.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.utils.IconBitmapPool;
import ir.velderex.editfilm.widgets.MyPickerImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapCropListener;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.utils.MediaUtils;
import vn.tungdx.mediapicker.widget.PickerImageView;

public class GalleryMediaAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private
    RelativeLayout.LayoutParams mImageViewLayoutParams;
    private
    AbsListView.LayoutParams mGridViewLayoutParams;

    private OnSelectedClickListener selectedClickListener;

    private
    int  mItemHeight = 0;
    private
    int  mNumColumns = 0;

    private
    int  mMediaType;
    /**
     * Holds the picked items in pick order, and a cell's badge number is its 1-based index here;
     * the list given to the constructor is used directly, and null becomes an empty list.
     */
    private
    List<MediaItem>  mMediaListSelected;
    private
    MediaOptions  mMediaOptions;
    /**
     * Thumbnail views currently marked as selected, kept so later picks can renumber or unmark
     * them without rebinding the grid.
     */
    private
    List<PickerImageView> mPickerImageViewSelected = new ArrayList<PickerImageView>();
    private Handler handler = new Handler();
    private IconBitmapPool iconBitmapPool;
    /**
     * Every ViewHolder made in newView, walked by release() to recycle their bitmaps.
     */
    private List<ViewHolder> holderList;
    public GalleryMediaAdapter(Context context, Cursor c, int flags, int mediaType, int numColumns, MediaOptions mediaOptions) {
        this(context, c, flags, null, mediaType, numColumns, mediaOptions);
    }

    public GalleryMediaAdapter(Context context, Cursor c, int flags, List<MediaItem> mediaListSelected, int mediaType, int numColumns, MediaOptions mediaOptions) {
        super(context, c, flags);
        mMediaType      = mediaType;
        mMediaOptions   = mediaOptions;
        mMediaListSelected = mediaListSelected != null ? mediaListSelected : new ArrayList<MediaItem>();

        int size = DensityUtil.getScreenWidth(context) / 4;
        mImageViewLayoutParams  = new RelativeLayout.LayoutParams(size, size);
        mNumColumns             = numColumns;
        mGridViewLayoutParams   = new AbsListView.LayoutParams(size, size);

        iconBitmapPool = IconBitmapPool.getSingleton();

        this.holderList = new ArrayList<>();
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final Uri uri;
        // 1: image, otherwise video
        if (mMediaType == 1) {
            uri = MediaUtils.getPhotoUri(c);
        } else {
            uri = MediaUtils.getVideoUri(c);
        }

        // When the pool caches bitmaps only the reference is dropped; otherwise the old bitmap is
        // recycled through BitmapUtils before the placeholder goes in.
        if (iconBitmapPool.isCache()) {
            holder.imageView.setImageBitmap(null);
        } else {
            BitmapUtils.recycleImageView(holder.imageView);
        }
        holder.imageView.setImageResource(R.drawable.shape_gallery_default);
        // A reload is skipped only when the holder already shows this Uri and isShowBitmap() is
        // true.
        if (!uri.equals(holder.showUri) || !holder.imageView.isShowBitmap()) {
            holder.showUri = uri;
            if (iconBitmapPool.getBitmap(context, uri, new BitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    // The holder may be rebound to another Uri by the time the bitmap arrives, so
                    // it is drawn only if showUri still matches.
                    if (null != holder.showUri && holder.showUri.equals(uri) && null != bitmap && !bitmap.isRecycled()) {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }
            })) {
                // A true result from getBitmap triggers a full refresh of the grid.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        View view = View.inflate(mContext, R.layout.item_gallery_media, null);

        int padding = 4;
        view.setPadding(padding, padding, padding, padding);

        holder.imageView = (MyPickerImageView) view.findViewById(R.id.thumbnail);

        holder.selected = (FrameLayout) view.findViewById(R.id.layout_selected);

        holder.numSelected = (TextView) view.findViewById(R.id.num_selected);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        holder.imageView.setLayoutParams(rlp);
        holder.selected.setLayoutParams(rlp);

        view.setLayoutParams(mGridViewLayoutParams);

        // use setTag to keep the ViewHolder for GridView performance
        view.setTag(holder);

        // Recorded for release(); the list only grows until release() clears it.
        this.holderList.add(holder);

        return view;
    }

    public boolean hasSelected() {
        if (mMediaListSelected.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isSelected(Uri uri) {
        if (uri == null) {
            return false;
        }
        for (MediaItem item : mMediaListSelected) {
            // Compares by origin Uri, so any picked item with this Uri counts; a null Uri returns
            // false before the loop.
            if (item.getUriOrigin().equals(uri)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelected(MediaItem item) {
        return mMediaListSelected.contains(item);
    }

    public void setMediaSelected(MediaItem item) {
        // Under single-pick options this first drops any earlier pick, so the new item becomes the
        // only one.
        syncMediaSelectedAsOptions();
        if (!mMediaListSelected.contains(item)) {
            mMediaListSelected.add(item);
        }
    }

    public void updateMediaSelected(MediaItem item, PickerImageView pickerImageView) {
        // Tapping a picked item unpicks it and renumbers the other marked views by their position
        // in the list, e.g. with picks A, B, C and A removed, B becomes 1 and C becomes 2.
        if (mMediaListSelected.contains(item)) {
            mMediaListSelected.remove(item);
            pickerImageView.setSelected(false);
            ((MyPickerImageView)pickerImageView).setUri(null);
            mPickerImageViewSelected.remove(pickerImageView);

            for (PickerImageView piv : mPickerImageViewSelected) {
                MyPickerImageView mpiv = (MyPickerImageView) piv;
                Uri uri = mpiv.getUri();
                int j = 1;
                for (MediaItem mediaItem : mMediaListSelected) {
                    if (mediaItem.getUriOrigin().equals(uri)) {
                        mpiv.setNumber(j);
                        mpiv.invalidate();
                    }
                    j++;
                }
            }
        } else if (mMediaListSelected.size() < mNumColumns) {
            if (syncMediaSelectedAsOptions()) {
                for (PickerImageView pv : mPickerImageViewSelected) {
                    pv.setSelected(false);
                }
                mPickerImageViewSelected.clear();
            }

            mMediaListSelected.add(item);
            pickerImageView.setSelected(true);
            mPickerImageViewSelected.add(pickerImageView);
        } else if (mMediaListSelected.size() >= mNumColumns) {
            // At the limit the item is not added, and a toast is posted through the handler
            // instead.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            mContext,
                            "Please select " + mNumColumns + " photo only.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Show selected
        int selected = mMediaListSelected.indexOf(item) + 1;
        // The badge is the 1-based index of the item, so an item that is not in the list after
        // this call, whether just removed or refused at the limit, gets 0, and its Uri is still
        // recorded on the view.
        MyPickerImageView my = (MyPickerImageView) pickerImageView;
        my.setNumber(selected);
        my.setUri(item.getUriOrigin());
        my.invalidate();
    }

    public List<MediaItem> getMediaSelectedList() {
        return mMediaListSelected;
    }

    public void setMediaSelectedList(List<MediaItem> mediaListSelected) {
        this.mMediaListSelected = mediaListSelected;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the picks when the options forbid multiple photos (type 1) or multiple videos (type
     * 2) and returns true so callers can unmark views; any other type, or allowed multi-pick,
     * leaves the list alone and returns false.
     */
    private boolean syncMediaSelectedAsOptions() {
        switch (mMediaType) {
            case 1: // image
                if (!mMediaOptions.canSelectMultiPhoto()) {
                    mMediaListSelected.clear();
                    return true;
                }
                break;
            case 2: // video
                if (!mMediaOptions.canSelectMultiVideo()) {
                    mMediaListSelected.clear();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setMediaType(int mediaType) {
        this.mMediaType = mediaType;
    }

    public
    void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public
    int getNumColumns() {
        return mNumColumns;
    }

    public
    void setItemHeight(int height) {
        // An unchanged height returns early so the grid is not refreshed needlessly.
        if (height == mItemHeight) {
            return;
        }

        mItemHeight = height;

        mImageViewLayoutParams.height   = height;
        mImageViewLayoutParams.width    = height;
        notifyDataSetChanged();
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // A view leaving the screen will be rebound to other data, so it is dropped from the
        // marked set and later renumbering cannot touch it.
        PickerImageView pv = (PickerImageView) view.findViewById(R.id.thumbnail);

        mPickerImageViewSelected.remove(pv);
    }

    public void release() {
        mPickerImageViewSelected.clear();
        for (ViewHolder h : holderList) {
            BitmapUtils.recycleImageView(h.imageView);
        }
        this.holderList.clear();
    }

    public class ViewHolder {
        MyPickerImageView imageView;
        TextView numSelected;
        FrameLayout selected;
        Uri showUri;
    }

    public interface OnSelectedClickListener {
        void selectedClick(Uri uri);
    }

    // 释放List<MediaItem>
    public void releaseSelectedListAll(){
        if (mMediaListSelected!=null){
            mMediaListSelected.clear();
        }
        notifyDataSetChanged();
    }
    // 释放List<MediaItem>
    public void releaseSelectedList(Uri uri){
        if (mMediaListSelected!=null){
            // Walks backward so removing an index does not skip the next entry; every item with
            // this origin Uri is removed, then the grid is redrawn.
            for (int i = mMediaListSelected.size() - 1; i >= 0; i--) {
                if (mMediaListSelected.get(i).getUriOrigin().equals(uri)) {
                    mMediaListSelected.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnSelectedClickListener(OnSelectedClickListener selectedClickListener){
        this.selectedClickListener =selectedClickListener;
    }
}
