/*
 * Shows one thumbnail per ShapeManager entry and reports clicks through ItemClickListener. Each
 * bound item is tagged with its WBRes so handlers can read the shape from the view. A click first
 * notifies the listener and then moves the selection. That refreshes both the old and the new
 * item.
 */
package mobi.alriro.cutoutlayout.widget.shape;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.shape.ShapeManager;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {

    private Context context;
    private ShapeManager shapeManager;
    /**
     * Starts at 0, so the first item counts as selected before any click.
     */
    private int selectedPosition = 0;

    private ItemClickListener itemClickListener;

    public ShapeAdapter(Context context){
        this.context=context;
        shapeManager=ShapeManager.getInstance(context);
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the item's RecyclerView params are set by hand: 80 dp wide
        // and matching the list's height.
        View rootView=inflater.inflate(R.layout.item_shape,null,true);
        rootView.setLayoutParams(new RecyclerView.LayoutParams(
                DensityUtil.dpToPx(context,80),
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ShapeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ShapeViewHolder shapeViewHolder, final int position) {
        WBRes shapeRes=shapeManager.getRes(position);
        shapeViewHolder.thumbImage.setImageBitmap(shapeRes.getIconBitmap());
        // Storing the resource on the view lets a click handler get the shape from the view alone.
        shapeViewHolder.itemView.setTag(shapeRes);
        shapeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time, and the listener runs before the
                // selection moves.
                itemClickListener.itemClick(shapeViewHolder.itemView,position);
                setSelectedPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shapeManager.getCount();
    }

    /**
     * Both the old and the new position are notified so each one rebinds. Picking the current item
     * again notifies the same position twice.
     */
    public void setSelectedPosition(int position){
        int currentSelectedPosition=selectedPosition;
        selectedPosition=position;
        notifyItemChanged(currentSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    /**
     * Receives the clicked item view and its adapter position.
     */
    public interface ItemClickListener{
        void itemClick(View view, int position);
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder{

        private ImageView thumbImage;
        private ImageView selectImage;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            thumbImage=(ImageView)itemView.findViewById(R.id.img_res);
            selectImage=(ImageView)itemView.findViewById(R.id.img_select);
        }
    }
}
