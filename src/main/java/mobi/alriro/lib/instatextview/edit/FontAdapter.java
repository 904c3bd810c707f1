/*
 * Lists the editor's fonts, each row showing a sample text in one typeface from the shared list
 * returned by InstaTextView.getTfList. Tapping a row gives that typeface to the TextDrawer of the
 * attached TextFixedView, which lays its text out again and redraws, and moves the highlight to
 * the tapped row.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.alriro.lib.instatextview.textview.AppNames;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * The font list of the editor: a click sets the font on the edited text.
 */
public class FontAdapter extends BaseAdapter {

    private Context context;
    private List<Typeface> tfList;
    private String sampleText;
    private TextFixedView editText;
    /**
     * Position of the highlighted row; it is 0 until set, so the first font starts highlighted.
     */
    private int selection;

    public FontAdapter(Context context) {
        this.context = context;
        // This is the same list object InstaTextView keeps statically, so fonts added to it later
        // still show up in getCount.
        tfList = InstaTextView.getTfList();
        sampleText = AppNames.getAppName(context.getPackageName());
    }

    public void setEditText(TextFixedView editText) {
        this.editText = editText;
    }

    public void setSelection(int position) {
        selection = position;
        // Rebinds every visible row so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tfList.size();
    }

    @Override
    public Object getItem(int position) {
        return tfList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Only TextView rows are reused; their fixed style is set once, when they are created.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context, 50)));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setTextColor(0xFF4A4A4A);
        }
        // Text, typeface, highlight and click listener are set on every bind, since a reused row
        // still holds another position's values.
        textView.setText(sampleText);
        textView.setTypeface(tfList.get(position));
        textView.setBackgroundColor(position == selection ? 0x33FF3696 : Color.TRANSPARENT);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no editor attached, or no text under edit, a tap only moves the highlight.
                if (editText != null && editText.getTextDrawer() != null) {
                    editText.getTextDrawer().setTypeface(tfList.get(position));
                    editText.invalidate();
                }
                setSelection(position);
            }
        });
        return textView;
    }
}
