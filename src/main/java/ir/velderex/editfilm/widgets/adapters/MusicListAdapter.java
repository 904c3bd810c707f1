/*
 * Binds each item of a MusicManager to a tile with an icon, a name and a selection mask, and
 * reports a tapped item to an OnMusicListener. The selected position is a static field, so every
 * instance shares it and it outlives any one adapter. A tap moves it, redraws the old and new
 * rows, then calls the listener. Every holder created is kept so that release can recycle all
 * their icons in one pass.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.resources.MusicManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * The music bar's list: icon and name of each MusicManager item, a mask on the selected one.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {
    /**
     * Static, so it is shared by all instances. It starts at 0, so the first item shows the mask
     * until another item is tapped.
     */
    public static int selectPos = 0;
    private Context context;
    private MusicManager musicManager;
    /**
     * Grows with every holder created and is only emptied by release.
     */
    private List<MusicHolder> holderList;
    private OnMusicListener listener;

    public interface OnMusicListener {
        void onMusic(MusicRes res);
    }

    public MusicListAdapter(Context context, MusicManager musicManager) {
        this.context = context;
        this.musicManager = musicManager;
        holderList = new ArrayList<>();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params are set by hand: width wraps the content
        // and height fills the list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_touch_list, null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MusicHolder holder = new MusicHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, final int position) {
        final MusicRes res = (MusicRes) musicManager.getRes(position);
        // Runs on reused holders too, before the new icon bitmap is set.
        BitmapUtils.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getMusicName());
        holder.name.setTypeface(RightVideoApplication.TextFont);
        // INVISIBLE rather than GONE keeps the mask's space in the layout.
        holder.mask.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is also notified so its mask is hidden. Tapping the selected item
                // again redraws that row twice and still calls the listener.
                int oldPos = selectPos;
                selectPos = position;
                notifyItemChanged(oldPos);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onMusic(res);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicManager.getCount();
    }

    public void setOnMusicListener(OnMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles the icon of every holder ever created, including those still attached to the list,
     * then forgets them.
     */
    public void release() {
        for (MusicHolder holder : holderList) {
            BitmapUtils.recycleImageView(holder.icon);
        }
        holderList.clear();
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        ImageView icon, mask;
        TextView name;

        public MusicHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon_img);
            mask = (ImageView) view.findViewById(R.id.mask_img);
            name = (TextView) view.findViewById(R.id.touch_name);
        }
    }
}
