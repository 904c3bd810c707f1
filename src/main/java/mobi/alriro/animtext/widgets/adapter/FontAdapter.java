/*
 * Lists the typefaces returned by InstaTextView.getTfList(), showing the app name in each
 * typeface, and masks the selected index. The list is fetched once in the constructor, and the
 * item count follows its size. A tap reads the row index from the view's tag, hands it to the
 * optional listener and then moves the selection, which rebinds the old and the new rows.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.animtext.R;

import java.util.List;

import mobi.alriro.lib.instatextview.textview.AppNames;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {
    private Context mContext;
    private List<Typeface> tfList;
    private String appName;
    /**
     * Starts at 0, so the first font is masked until another row is chosen.
     */
    private int selectionItem=0;

    public FontAdapter(Context context) {
        mContext = context;
        this.tfList = InstaTextView.getTfList();
        // Derived from the package name; every row uses this same text as its sample.
        appName = AppNames.getAppName(context.getPackageName());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_font_list, null);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        // Text, typeface and click handling are set only when i falls inside tfList, while the
        // mask state below is updated for every row.
        if (tfList.size() > i) {
            holder.textView1.setText(appName);
            holder.textView1.setTypeface(tfList.get(i));
            // The tag is rewritten on each bind, so a reused view reports the index it is showing
            // now rather than the one it was created for.
            holder.textView1.setTag(i);
            holder.textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos= (int) v.getTag();
                    if(onItemPositionListener!=null){
                        onItemPositionListener.onClickItem(pos);
                    }
                    setSelection(pos);
                }
            });
        }
        if(selectionItem==i){
            holder.mask.setVisibility(View.VISIBLE);
        }else {
            holder.mask.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id identifies a row position rather than a particular font.
        return position;
    }

    @Override
    public int getItemCount() {
        return tfList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView textView1;
        public View mask;

        public Holder(@NonNull View itemView) {
            super(itemView);
            textView1 = itemView.findViewById(R.id.text_view);
            mask=itemView.findViewById(R.id.mask_view);
            // Rows fill the parent's width and have a fixed height of 60dp.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(mContext, 60f)));
        }
    }
    /**
     * Only the previous and the new rows are rebound. For example, moving from 0 to 3 hides the
     * mask on row 0 and shows it on row 3.
     */
    public void setSelection(int pos){
        int lastPos=selectionItem;
        this.selectionItem=pos;
        notifyItemChanged(lastPos);
        notifyItemChanged(selectionItem);
    }

    public void setOnItemPositionListener(OnItemPositionListener onItemPositionListener) {
        this.onItemPositionListener = onItemPositionListener;
    }

    private OnItemPositionListener onItemPositionListener;

    public interface OnItemPositionListener{
        void onClickItem(int pos);
    }
}
