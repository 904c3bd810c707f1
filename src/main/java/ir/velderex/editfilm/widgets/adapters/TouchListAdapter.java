/*
 * Shows the touch animation resources held by the TouchAnimManager singleton as icons with names,
 * one per position up to the manager's count. Every holder created is kept in holderList, so
 * release can recycle all their icon bitmaps at once. A single selection, seletPos, starts at 0
 * and puts a mask over the chosen item. It moves only while a click listener is set, and that
 * listener also receives the tapped resource.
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
import ir.velderex.editfilm.resources.TouchAnimManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;

public class TouchListAdapter extends RecyclerView.Adapter<TouchListAdapter.TouchHolder>{
    private TouchAnimManager animManager;
    private Context context;
    /**
     * Holds every holder ever created, not just the visible ones. Only release empties it.
     */
    private List<TouchHolder>holderList;
    /**
     * Defaults to 0, so the first item shows the mask before any tap.
     */
    private int seletPos;

    public TouchListAdapter(Context context){
        this.context=context;
        animManager=TouchAnimManager.getInstance(context);
        holderList=new ArrayList<>();
    }

    @Override
    public TouchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.item_touch_list,null,true);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT));
        TouchHolder touchHolder=new TouchHolder(view);
        holderList.add(touchHolder);
        return touchHolder;
    }


    @Override
    public void onBindViewHolder(TouchHolder holder, final int position) {
        final WBRes wbRes=animManager.getRes(position);
        //recycle the bitmap previously shown in this icon
        BitmapUtils.recycleImageView(holder.icon);

        holder.icon.setImageBitmap(wbRes.getIconBitmap());
        holder.name.setText(wbRes.getName());
        holder.name.setTypeface(RightVideoApplication.TextFont);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // The listener is told before the old and new rows are redrawn. With no
                    // listener set, taps change nothing.
                    int clickPos=seletPos;
                    seletPos=position;
                    listener.onClick(wbRes);
                    notifyItemChanged(clickPos);
                    notifyItemChanged(position);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the mask's space in the layout, so an item's size does
        // not change when it is selected.
        if (position == seletPos) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return animManager.getCount();
    }

    private OnClickResListener listener;
    public void setListener(OnClickResListener listener){
        this.listener=listener;
    }

    /**
     * Recycles the icon of each holder ever created and then forgets them, so call it once the
     * list is no longer shown.
     */
    public void release(){
        for(TouchHolder holder:holderList){
            BitmapUtils.recycleImageView(holder.icon);
        }
        holderList.clear();
    }


    public class TouchHolder extends RecyclerView.ViewHolder{
        ImageView icon,mask;
        TextView name;

        public TouchHolder(View view){
            super(view);
            icon=(ImageView)view.findViewById(R.id.icon_img);
            mask= (ImageView) view.findViewById(R.id.mask_img);
            name=(TextView) view.findViewById(R.id.touch_name);
        }
    }
}
