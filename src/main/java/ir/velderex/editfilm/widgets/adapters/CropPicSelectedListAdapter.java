/*
 * Lists the picture parts of a crop job as tiles, followed by one trailing add tile, so the item
 * count is always the list size plus one. Thumbnails come asynchronously from the shared
 * IconBitmapPool, and each tile shows its length as minutes, seconds and milliseconds. A single
 * selection is held in seletPos, where -1 means none; taps select a part, while long presses and
 * delete taps first clear the selection and report that before their own callback. The list
 * belongs to the caller, who changes it first and then calls addData or removeData to refresh the
 * views.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.IconBitmapPool;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.lib.bitmap.BitmapCropListener;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class CropPicSelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * These are view type codes; getItemViewType returns only these two, so the null return in
     * onCreateViewHolder is never reached.
     */
    private static int PART_HOLDER = 1;
    private static int ADD_PART_HOLDER = 2;
    private List<PicPart> picPartList;
    /**
     * Adapter position of the selected part, or -1 when nothing is selected.
     */
    private int seletPos = -1;
    private SimpleDateFormat formatter;
    private IconBitmapPool iconBitmapPool;

    public CropPicSelectedListAdapter(Context context, List<PicPart> partList) {
        this.mContext = context;
        formatter = new SimpleDateFormat("mm:ss.S");
        // Formatting in GMT makes the value read as an elapsed duration rather than a clock time
        // shifted by the local zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        iconBitmapPool = IconBitmapPool.getSingleton();
        this.picPartList = partList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PART_HOLDER) {
            View view = View.inflate(mContext, R.layout.view_crop_pic_selected_item, null);
            return new SelectedListHolder(view);
        } else if (viewType == ADD_PART_HOLDER) {
            View view = View.inflate(mContext, R.layout.item_add_pic_list, null);
            return new AddPartHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectedListHolder) {
            final SelectedListHolder partHolder = (SelectedListHolder) holder;
            final int position1 = position;
            // A null entry is skipped entirely, and its tile gets no bitmap, listeners or text.
            if (picPartList.get(position) == null) {
                return;
            }

            // When the pool reports caching, the old bitmap is only detached; otherwise it is
            // recycled before the new one is requested.
            if (iconBitmapPool.isCache()) {
                partHolder.icon.setImageBitmap(null);
            } else {
                BitmapUtils.recycleImageView(partHolder.icon);
            }

            // The bitmap arrives in the callback, which ignores null or already recycled results;
            // the last argument is 100 when RightVideoApplication.isLowPhone is set and 190
            // otherwise.
            iconBitmapPool.getBitmap(mContext, picPartList.get(position).getUri(), new BitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    partHolder.icon.setImageBitmap(bitmap);
                }
            }, RightVideoApplication.isLowPhone ? 100 : 190);
            partHolder.position = position1;

            if (partHolder.icon != null) {
                partHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Selecting a different part redraws the old one (if any) and the new
                            // one before notifying. For example, with seletPos at 2, a tap on part
                            // 5 rebinds items 2 and 5 and reports 5. Tapping the part that is
                            // already selected only reports it again.
                            if (position1 != seletPos) {
                                int old = seletPos;
                                seletPos = position1;
                                if (old >= 0) {
                                    notifyItemChanged(old);
                                }
                                notifyItemChanged(position1);
                                itemClickListener.onItemClickSelected(position1);
                            } else {
                                itemClickListener.onItemClickSelected(position1);
                            }
                        }
                    }
                });

                partHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press drops any selection first, so the listener sees
                        // onItemClickNoSelected before onItemLongClick.
                        if (itemClickListener != null && seletPos >= 0) {
                            int old = seletPos;
                            seletPos = -1;
                            notifyItemChanged(old);
                            itemClickListener.onItemClickNoSelected();
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onItemLongClick(partHolder, position1);
                        }
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        // Returning false leaves the long press unconsumed, so the view can still
                        // deliver a click when the finger lifts.
                        return false;
                    }
                });
            }
            partHolder.timeTxt.setText(formatterTime(picPartList.get(position1).getLengthInTime()));

            // The mask is hidden with GONE rather than INVISIBLE, so it takes no space when not
            // shown.
            if (position1 == seletPos) {
                partHolder.imageMask.setVisibility(View.VISIBLE);
            } else {
                partHolder.imageMask.setVisibility(View.GONE);
            }

            if (partHolder.delete != null) {
                partHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting clears any selection first and reports that, then passes the
                        // position to onDelButtonClick; the list itself is not changed here.
                        if (itemClickListener != null && seletPos >= 0) {
                            int old = seletPos;
                            seletPos = -1;
                            notifyItemChanged(old);
                            itemClickListener.onItemClickNoSelected();
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onDelButtonClick(position1);
                        }
                    }
                });
            }
        } else if (holder instanceof AddPartHolder) {
            AddPartHolder addPartHolder = (AddPartHolder) holder;
            addPartHolder.btnAddPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onAddPicClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the add tile; with an empty list, position 0 is that tile.
        if (position == getItemCount() - 1) {
            return ADD_PART_HOLDER;
        } else {
            return PART_HOLDER;
        }
    }

    @Override
    public int getItemCount() {
        return picPartList.size() + 1;
    }

    public static class AddPartHolder extends RecyclerView.ViewHolder {
        private ImageView btnAddPic;

        public AddPartHolder(View itemView) {
            super(itemView);
            btnAddPic = (ImageView) itemView.findViewById(R.id.btn_crop_pic_add);
        }

    }

    public static class SelectedListHolder extends RecyclerView.ViewHolder {
        private IgnoreRecycleImageView icon;
        private TextView timeTxt;
        private ImageView delete;
        private ImageView imageMask;
        public ImageView imageGary;

        /**
         * Set on every bind to the adapter position this holder last showed.
         */
        public int position;

        public SelectedListHolder(View itemView) {
            super(itemView);
            icon = (IgnoreRecycleImageView) itemView.findViewById(R.id.bg_icon_image);
            delete = (ImageView) itemView.findViewById(R.id.item_delete);
            imageMask = (ImageView) itemView.findViewById(R.id.image_mask);
            imageGary = (ImageView) itemView.findViewById(R.id.image_gray);
            timeTxt = (TextView) itemView.findViewById(R.id.item_time_txt);
        }
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onAddPicClick();

        void onItemClickSelected(int position);

        void onItemClickNoSelected();

        void onDelButtonClick(int position);

        void onItemLongClick(SelectedListHolder partHolder, int position);
    }

    /**
     * Only sends the notification; the part must already be inserted into the shared list at this
     * position.
     */
    public void addData(int position) {
        notifyItemInserted(position);
    }

    /**
     * The part must already be removed from the list. Rebinding from this position onward
     * refreshes the positions captured by each tile's listeners. For example, removing index 1
     * leaves a size of 4, so items 1 through 4 rebind, the last of them being the add tile.
     */
    public void removeData(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, picPartList.size());
    }

    /**
     * DateFormat reads the double as milliseconds; 65300.0 gives 01:05.300 and 5000.0 gives
     * 00:05.0.
     */
    public String formatterTime(double time) {
        return formatter.format(time);
    }

   /**
    * Sets the selection without any notification, so the caller must refresh the affected items.
    */
   public void setSeletPos(int seletPos) {
        this.seletPos = seletPos;
    }
}
