/*
 * Shows the background choices from BgImageManager as a horizontal strip of fixed-width tiles,
 * each with a rounded-corner icon and a mask over the selected one. The selection lives in the
 * static seletPos, so every BgAdapter instance shares it and it outlives the adapter; resetPos
 * puts it back to 0. A tap updates seletPos, hands the chosen WBRes to the listener set by
 * setBgListener, redraws the old and new tiles and logs an analytics event with the background
 * name. Every created holder is kept so release can recycle the icon bitmaps.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.BgImageManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgHolder> {

    private BgImageManager bgManager;
    private Context context;
    public static int seletPos = 0;
    /**
     * Every holder ever created, kept only so release can recycle their image views.
     */
    private List<BgHolder> holderList;

    public BgAdapter(Context context) {
        this.context = context;
        bgManager = BgImageManager.getInstance(context);
        holderList = new ArrayList<>();
    }


    @Override
    public BgAdapter.BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so its layout params are set by hand on the next
        // lines: a fixed 90dp width and a wrapped height.
        View v = inflater.inflate(R.layout.item_bg_list, null, true);
        int width = DensityUtil.dipToPx(context, 90);
        v.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT));
        BgHolder holder = new BgHolder(v);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(BgHolder holder, final int position) {
        final WBRes res = bgManager.getRes(position);
        Bitmap bitmap = res.getIconBitmap();
        // The corner radius is about one fifteenth of the icon width; a 90px icon gives
        // Math.round(6.0) = 6px.
        int rounded = Math.round(0.06666667f * bitmap.getWidth());
        bitmap = BitmapUtils.roundCorners(bitmap, rounded);
        holder.image.setImageBitmap(bitmap);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing, not even the selection.
                if (bgListener != null) {
                    int oldPos = seletPos;
                    seletPos = position;
                    bgListener.onClick(res);
                    // Both the previous and the new tile are rebound so the mask moves; when they
                    // are the same position, that item is simply rebound twice.
                    notifyItemChanged(oldPos);
                    notifyItemChanged(position);

                    Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("background", res.getName()));
                }
            }
        });
        if (position == seletPos) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }
        // Holders are reused across positions, so every other item gets its margin reset to 0;
        // only the first tile gets the 10dp left inset.
        if (position == 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dipToPx(context, 10);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.leftMargin = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    private OnClickResListener bgListener;

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }


    public class BgHolder extends RecyclerView.ViewHolder {

        ImageView image, mask;


        public BgHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.icon_img);
            mask = itemView.findViewById(R.id.mask_img);

        }
    }

    /**
     * Recycles the bitmaps of all created holders and then forgets them, so the adapter holds no
     * holder references afterwards.
     */
    public void release() {
        for (BgHolder holder : holderList) {
            BitmapUtils.recycleImageView(holder.image);
        }
        holderList.clear();
    }

    public static void resetPos() {
        seletPos = 0;
    }
}
