/*
 * Shows the WBManager's entries as TextColorRes swatches, drawn in one of three ways according to
 * colour type: a plain colour fill, the resource's blur icon, or a grey swatch with a padded
 * "none" image. At the selected position, COLOR items show mask and every other type shows
 * blurMask. A tap reports the resource and moves the selection only while a listener is set.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.animtext.R;

import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorHolder> {

    private WBManager manager;
    private Context context;
    private OnColorTextColorListener listener;

    public TextColorAdapter(Context context,WBManager manager){
        this.context=context;
        this.manager=manager;
    }

    public class ColorHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public View mask;
        public View blurMask;
        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.item_image);
            mask=itemView.findViewById(R.id.item_mask);
            blurMask=itemView.findViewById(R.id.item_blur_mask);
            // Seven equal columns share the screen width minus 54dp, using integer division. For
            // example, a 1080px screen at density 3 gives 54dp = 162px and (1080 - 162) / 7 =
            // 131px per item; the height is a fixed 49dp.
            int itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 54f)) / 7;
            int itemHeight=DensityUtil.dp2px(context,49f);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth,itemHeight));
        }
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.item_text_color,null,true);
        return new ColorHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder colorHolder, final int i) {
        // The cast requires every entry of the manager to be a TextColorRes.
        final TextColorRes res= (TextColorRes) manager.getRes(i);
        BitmapUtils.recycleImageView(colorHolder.imageView);

        // Holders are reused, so padding and background are reset first. Without this, a holder
        // last bound to a NONE item would keep its 4dp padding and grey fill when bound to a COLOR
        // item.
        colorHolder.imageView.setPadding(0,0,0,0);
        colorHolder.imageView.setBackground(null);
        if(res.getColorType()== TextColorRes.ColorType.COLOR){
            colorHolder.imageView.setBackgroundColor(res.getColor());
        }else if(res.getColorType()== TextColorRes.ColorType.BLUR){
            colorHolder.imageView.setImageBitmap(res.getIconBitmap());
        }else if(res.getColorType()== TextColorRes.ColorType.NONE){
            // NONE items get a grey fill under a raw bitmap that is inset by 4dp on every side.
            colorHolder.imageView.setBackgroundColor(Color.parseColor("#636363"));
            colorHolder.imageView.setImageBitmap(BitmapUtils.loadRawBitmap(context.getResources(),R.mipmap.img_text_shadow_none));
            int dp=DensityUtil.dp2px(context,4f);
            colorHolder.imageView.setPadding(dp,dp,dp,dp);
        }
        // At the selected position exactly one mask is visible, chosen by colour type; at every
        // other position both masks are hidden.
        if(i==selectPos){
            if(res.getColorType()==TextColorRes.ColorType.COLOR){
                colorHolder.mask.setVisibility(View.VISIBLE);
                colorHolder.blurMask.setVisibility(View.GONE);
            }else {
                colorHolder.blurMask.setVisibility(View.VISIBLE);
                colorHolder.mask.setVisibility(View.GONE);
            }
        }else {
            colorHolder.mask.setVisibility(View.GONE);
            colorHolder.blurMask.setVisibility(View.GONE);
        }

        colorHolder.imageView.setOnClickListener(view -> {
            // Without a listener a tap does nothing, and the selection does not move either.
            if(listener!=null){
                listener.onClickColor(res);
                setSelectPos(i);
            }

        });
    }
    /**
     * Defaults to 0, so the first swatch is marked until another is chosen.
     */
    private int selectPos;
    /**
     * Rebinds the new position first and then the old one; only these two items change.
     */
    public void setSelectPos(int selectPos) {
        int lastPos=this.selectPos;
        this.selectPos = selectPos;
        notifyItemChanged(this.selectPos);
        notifyItemChanged(lastPos);
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setListener(OnColorTextColorListener listener) {
        this.listener = listener;
    }

    public interface OnColorTextColorListener{
        void onClickColor(TextColorRes res);
    }
}
