/*
 * Lays out video parts as a horizontal strip of thumbnail cells between two blank cells, each half
 * the screen wide, so the first and last parts can be scrolled to the middle of the screen.
 * Adapter position p shows part p - 1. Each PartHolder keeps that index in its position field, and
 * click handling reads it from there. selectIndex highlights one part and moving dims every part;
 * changing either redraws the whole list. Holders are collected so that release can recycle their
 * images.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.velderex.editfilm.widgets.PartShowHandler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * The parts of a video as thumbnail strips, between two half-screen filler cells (positions 0 and last).
 */
public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position 0 and the last position are FILLER; every position between them is PART.
     */
    private static final int FILLER = 0;
    private static final int PART = 1;

    private Context context;
    private List<PartShowHandler> partShowList;
    private OnItemClickListener listener;
    private List<PartHolder> holders = new ArrayList<>();
    /**
     * -1 means no part is selected.
     */
    private int selectIndex = -1;
    private boolean moving;

    public interface OnItemClickListener {
        void onItemClick(PartHolder holder, VideoPart part, int index);
    }

    public PartAdapter(Context context, List<PartShowHandler> partShowList) {
        this.context = context;
        this.partShowList = partShowList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 parts the count is 5: positions 0 and 4 are fillers and 1 to 3 are parts. An
        // empty list gives 2 fillers and no parts.
        return position == 0 || position == getItemCount() - 1 ? FILLER : PART;
    }

    @Override
    public int getItemCount() {
        return partShowList.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FILLER) {
            View filler = new View(context);
            // Half the screen width, so the first part's left edge and the last part's right edge
            // can reach the screen centre.
            filler.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.getScreenWidth(context) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(filler) {
            };
        }
        PartHolder holder = new PartHolder(new ImageView(context));
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof PartHolder)) {
            return;
        }
        final PartHolder holder = (PartHolder) viewHolder;
        // Skips the leading filler: adapter position 1 maps to part 0.
        final int index = position - 1;
        final PartShowHandler handler = partShowList.get(index);
        // The click listener reads this field at click time, so a rebound holder reports its
        // current part and not the one it was first bound to.
        holder.position = index;
        // Each cell's width comes from its own handler, so cell widths differ from part to part.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(handler.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        BitmapUtils.recycleImageView(holder.image);
        Bitmap thumb = handler.getThumbBitmap();
        holder.image.setImageBitmap(thumb);
        holder.image.setSelected(index == selectIndex);
        // The colour fills only the 3 dp padding around the image, so it draws a border around the
        // selected part; 0 leaves the cell transparent.
        holder.image.setBackgroundColor(index == selectIndex ? 0xFFFF3696 : 0);
        holder.image.setAlpha(moving ? 0.6f : 1f);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged redraws every cell, which also clears the previous
                // highlight.
                selectIndex = holder.position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(holder, partShowList.get(holder.position).getVideoPart(), holder.position);
                }
            }
        });
    }

    /** selects the first part; its holder, or null when it is not shown */
    public PartHolder clickFirstPart() {
        selectIndex = 0;
        notifyDataSetChanged();
        for (PartHolder holder : holders) {
            // Only a holder bound to part 0 and currently laid out at adapter position 1 counts.
            // The highlight itself appears on the next layout pass, because notifyDataSetChanged
            // only schedules the rebind.
            if (holder.position == 0 && holder.getLayoutPosition() == 1) {
                return holder;
            }
        }
        return null;
    }

    public void hideSeletPart() {
        selectIndex = -1;
        notifyDataSetChanged();
    }

    public void showMovePart() {
        moving = true;
        notifyDataSetChanged();
    }

    public void hideMovePart() {
        moving = false;
        notifyDataSetChanged();
    }

    /**
     * Only the on-screen cells move; partShowList keeps its order here, so a later rebind shows
     * the parts in list order. The positions are adapter positions, which include the leading
     * filler.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    /** a swiped part is not deleted here: it is put back in place */
    public void onItemDismiss(int position) {
        notifyItemChanged(position);
    }

    /**
     * Recycles the images of every part holder created, including those on screen, then forgets
     * them.
     */
    public void release() {
        for (PartHolder holder : holders) {
            BitmapUtils.recycleImageView(holder.image);
        }
        holders.clear();
    }

    public class PartHolder extends RecyclerView.ViewHolder {
        /**
         * Part index, meaning adapter position minus one, rewritten on every bind.
         */
        public int position;
        ImageView image;

        public PartHolder(ImageView itemView) {
            super(itemView);
            image = itemView;
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // 3 dp of padding on all sides leaves room for the selection colour set in
            // onBindViewHolder.
            int pad = DensityUtil.dip2px(context, 3);
            image.setPadding(pad, pad, pad, pad);
        }
    }
}
