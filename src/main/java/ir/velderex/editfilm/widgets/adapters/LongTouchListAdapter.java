/*
 * Shows the WBRes items of a WBManager as an icon and a name, and turns raw touches into a
 * press-and-hold gesture for an OnItemTouchListener. The down time and the long-click flag live on
 * the adapter, so all rows share them. Holding past 200 ms sends itemLongClick and shows the
 * selected mark. Release or cancel sends itemUp and hides the mark. A release before the hold
 * fired shows the remind view for one second. Created holders are kept so that release can recycle
 * their icon bitmaps.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.widgets.OnItemTouchListener;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class LongTouchListAdapter extends RecyclerView.Adapter<LongTouchListAdapter.MyHolder> {

    private Context mContext;
    private WBManager itemMananger;
    /**
     * Touch state shared by every row; only one gesture at a time is tracked correctly.
     */
    private long touhDownTime;
    private boolean isLongClicking=false;

    private OnItemTouchListener touchListener;

    private List<MyHolder> holderList;
    public LongTouchListAdapter(Context mContext, WBManager itemMananger){
        this.mContext=mContext;
        this.itemMananger =itemMananger ;
        holderList = new ArrayList<MyHolder>();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=((LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.layout_filter_item,null,true);
        RecyclerView.LayoutParams params=new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        MyHolder myHolder=new MyHolder(view);

        holderList.add(myHolder);

        return myHolder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // The previous icon bitmap of a reused holder is recycled before the new one is set.
        BitmapUtils.recycleImageView(holder.item);

        final WBRes res= itemMananger.getRes(position);
        holder.item.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getName());
        holder.name.setTypeface(RightVideoApplication.TextFont);

        holder.itemView.setTag(res);

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A new press records its start time and arms the long-click check below.
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    touhDownTime= System.currentTimeMillis();
                    isLongClicking=true;
                }else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                    if (touchListener!=null){
                        touchListener.itemUp();
                        // A flag still set at release means the 200 ms hold never fired, so this
                        // was a short tap; the remind view is shown and hidden again 1000 ms later
                        // through a Handler on the current thread's looper.
                        if (isLongClicking){
                            holder.remind.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.remind.setVisibility(View.INVISIBLE);
                                }
                            },1000);
                            isLongClicking=false;
                        }
                        holder.selected.setVisibility(View.GONE);
                    }
                }

                // The threshold is checked only when a touch event arrives: down at t and move at
                // t+150 do nothing, a move at t+250 fires itemLongClick once, and clearing the
                // flag keeps later moves from firing it again.
                if (isLongClicking){
                    if (System.currentTimeMillis()-touhDownTime>200){
                        isLongClicking=false;
                        touchListener.itemLongClick(position);
                        holder.selected.setVisibility(View.VISIBLE);
                    }
                }

                // Consuming every event keeps this view receiving the rest of the gesture,
                // including move, up and cancel.
                return true;
            }
        });
    }
    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    /**
     * Recycles the icon of every holder ever created and forgets them; afterwards new bindings can
     * still create holders.
     */
    public void release(){
        for (MyHolder holder:
             holderList) {
            BitmapUtils.recycleImageView(holder.item);
        }
        holderList.clear();
    }

    public void setOnItemTouchListener(OnItemTouchListener touchListener){
        this.touchListener=touchListener;
    }

    /**
     * Holds the icon, selected mark, remind view and name views of one row.
     */
    class MyHolder extends RecyclerView.ViewHolder{
        private ImageView item,selected,remind;
        private TextView name;
        public MyHolder(View itemView) {
            super(itemView);
            item=(ImageView)itemView.findViewById(R.id.effect_item);
            selected=(ImageView)itemView.findViewById(R.id.effect_selected);
            name=(TextView)itemView.findViewById(R.id.effect_name);
            remind=(ImageView)itemView.findViewById(R.id.effect_remind);
        }
    }
}
