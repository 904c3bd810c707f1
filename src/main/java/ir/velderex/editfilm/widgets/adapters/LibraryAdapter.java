/*
 * Lists the music tracks supplied by MusicInfoProvider, which are loaded once in the constructor,
 * below a header row at position 0. Each track row shows its name, an mm:ss duration and a marker
 * that is set on the one selected row. Clicking a track reports the track and its position, then
 * moves the selection. Clicking the header calls the no-argument onClick.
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MusicRes> resList;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Adapter position of the selected row, -1 for none; the track itself is at selectedPos - 1 in
     * resList.
     */
    private int selectedPos = -1;

    private static final int HEAD_HOLDER = 0;
    private static final int NORMAL_HOLDER = 1;

    private SimpleDateFormat formatter;

    public LibraryAdapter(Context context) {
        this.context = context;
        resList = new MusicInfoProvider(context).getList();
        // The duration is formatted as milliseconds in GMT so that the local time zone cannot
        // shift it; 125000 ms shows as 02:05. Only minutes and seconds are shown, so a track's
        // whole hours are not displayed.
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL_HOLDER) {
            // With a null root, the attach flag has no effect and the view is not attached
            // anywhere.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_library_item, null, true);
            return new Holder(view);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, null, true);
            // The header row is full width and 74dp tall.
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 74.0F)));
            return new HeadHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof Holder) {
            if (resList == null) return;
            // Position 0 is the header, so position 1 maps to the first track.
            final MusicRes res = resList.get(position - 1);

            Holder holder2 = ((Holder) holder);
            holder2.name.setText(res.getMusicName());
            holder2.time.setText(formatter.format(res.getMusicTotalTime()));

            // Only the row whose position matches selectedPos shows the pressed marker; each other
            // row gets the plain marker, which also clears a reused view.
            if (selectedPos == position && position != 0) {
                holder2.selected.setImageResource(R.mipmap.img_mymusic_point_pressed);
            } else {
                holder2.selected.setImageResource(R.mipmap.img_mymusic_point);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(res, position);
                        // The selection moves only when a listener is set; with no listener,
                        // clicks change nothing.
                        update(position);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so the header is hidden as well.
        if (resList != null)
            return resList.size() + 1;
        return 0;
    }

    class Holder extends RecyclerView.ViewHolder {

        private ImageView selected;
        private TextView time;
        private TextView name;

        Holder(View itemView) {
            super(itemView);
            selected = (ImageView) itemView.findViewById(R.id.img_selected_music);
            name = (TextView) itemView.findViewById(R.id.txt_music_name);
            time = (TextView) itemView.findViewById(R.id.txt_music_time);
            name.setTypeface(RightVideoApplication.TextFont);
            time.setTypeface(RightVideoApplication.TextFont);

        }

    }

    class HeadHolder extends RecyclerView.ViewHolder {

        public HeadHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onClick(MusicRes res, int position);

        void onClick();
    }

    /**
     * Rebinds the old and the new selected rows: choosing 4 after 2 redraws row 2 without its
     * marker and row 4 with it.
     */
    public void update(int position) {
        int last = selectedPos;
        selectedPos = position;
        notifyItemChanged(last);
        notifyItemChanged(selectedPos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return HEAD_HOLDER;
        return NORMAL_HOLDER;
    }
}
