/*
 * Shows each resource of an AnimTextManager as a fixed-width item with its name and icon, marks
 * one selected position with a mask view, and reports taps to an optional listener. Every holder
 * the adapter creates is kept in a list so that release() can recycle all of their image bitmaps
 * in one pass. A tap first hands the tapped resource to the listener and then moves the selection,
 * which rebinds only the old and the new positions.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.animtext.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.UITextFont;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class AnimTextAdapter extends RecyclerView.Adapter<AnimTextAdapter.AnimTextHolder> {

    /**
     * Holds every holder ever created, including those not bound at the moment, and is emptied
     * only by release().
     */
    private List<AnimTextHolder> holders=new ArrayList<>();
    private OnClickAnimTextListener listener;
    private Context context;
    private AnimTextManager manager;

    public AnimTextAdapter(Context context,AnimTextManager manager) {
        this.context = context;
        this.manager=manager;
    }

    @NonNull
    @Override
    public AnimTextHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.item_anim_text_list,null,true);
        AnimTextHolder animTextHolder=new AnimTextHolder(v);
        holders.add(animTextHolder);
        return animTextHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AnimTextHolder animTextHolder, final int i) {
        // Holders are reused across positions, so the bitmap from an earlier bind is recycled
        // before the new icon is set.
        BitmapUtils.recycleImageView(animTextHolder.imageView);
        // The cast requires the manager to return an AnimTextRes for every index below getCount().
        final AnimTextRes res= (AnimTextRes) manager.getRes(i);
        animTextHolder.textView.setText(res.getName());
        animTextHolder.imageView.setImageBitmap(res.getIconBitmap());
        animTextHolder.imageView.setOnClickListener(view -> {
            // The listener field is read when the tap happens, so a listener set after binding
            // still receives the tap.
            if(listener!=null){
                listener.onClickItem(res);
            }
            setSelectPos(i);
        });
        if(selectPos==i){
            animTextHolder.maskView.setVisibility(View.VISIBLE);
        }else {
            animTextHolder.maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults to 0, so the first item shows its mask until another item is chosen.
     */
    private int selectPos;

    /**
     * Rebinds only the two affected items. For example, moving from 2 to 5 rebinds item 2, which
     * hides its mask, and item 5, which shows it. If the same position is chosen again, that item
     * is simply rebound twice.
     */
    public void setSelectPos(int selectPos) {
        int lastPos=this.selectPos;
        this.selectPos = selectPos;
        notifyItemChanged(lastPos);
        notifyItemChanged(this.selectPos);
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * Recycles the image bitmaps of all holders this adapter created and then forgets them, so a
     * second call finds nothing to recycle.
     */
    public void release(){
        for(AnimTextHolder holder:holders){
            BitmapUtils.recycleImageView(holder.imageView);
        }
        holders.clear();
    }

    public void setListener(OnClickAnimTextListener listener) {
        this.listener = listener;
    }

    public class AnimTextHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView textView;
        public View maskView;
        public AnimTextHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.image_view);
            textView=itemView.findViewById(R.id.text_view);
            maskView=itemView.findViewById(R.id.mask_view);
            textView.setTypeface(UITextFont.UIFont);
            // Each item is 85dp wide, converted to pixels, and as tall as its content; the
            // typeface is set once per holder because holders are reused.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(context, 85f), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    public interface OnClickAnimTextListener{
        void onClickItem(AnimTextRes res);
    }
}
