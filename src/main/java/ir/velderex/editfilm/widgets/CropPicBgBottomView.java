/*
 * Bottom panel that shows a horizontal strip of background resources from BgAdapter. It reports
 * the tapped WBRes to a single registered listener. The adapter is created once, when the view is
 * built. release and the static resetPos only delegate to the adapter, and resetPos acts on the
 * adapter class rather than on this instance.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.widgets.adapters.BgAdapter;
import ir.velderex.editfilm.widgets.adapters.OnClickResListener;

import mobi.alriro.lib.resource.WBRes;

public class CropPicBgBottomView extends FrameLayout {
    private RecyclerView bgRecyclerView;
    private BgAdapter bgAdapter;

    /**
     * Read at click time, so a listener set after construction still receives clicks. With none
     * set, taps are ignored.
     */
    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void itemClick(WBRes res);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CropPicBgBottomView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crop_pic_bottom_bg, this, true);
        bgRecyclerView = (RecyclerView) findViewById(R.id.bg_recyclerview);
        bgAdapter = new BgAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        bgRecyclerView.setLayoutManager(linearLayoutManager);
        bgRecyclerView.setAdapter(bgAdapter);
        bgAdapter.setBgListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes wbRes) {
                if (listener != null) {
                    listener.itemClick(wbRes);
                }
            }
        });
    }

    /**
     * Delegates to the adapter's release. The adapter stays attached to the list afterwards.
     */
    public void release() {
        bgAdapter.release();
    }

    public static void resetPos() {
        BgAdapter.resetPos();
    }
}
