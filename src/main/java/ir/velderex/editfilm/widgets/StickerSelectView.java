/*
 * Hosts a sticker picker made of a ViewPager and a tab strip inflated from a layout, with pages
 * supplied by a StickerPagerAdapter built on the hosting activity's support FragmentManager. The
 * constructor loads the Giphy asset list, then builds the adapter and binds the pager and the
 * strip to it. A click listener given later is kept in a field and pushed to the adapter when one
 * exists. Add and remove calls go to the adapter, and removals are routed by the page currently
 * shown. dispose releases the strip, then detaches and clears the adapter.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.resources.GiphyAssetsManager;
import ir.velderex.editfilm.widgets.adapters.StickerPagerAdapter;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class StickerSelectView extends FrameLayout {
    ViewPager mPager;
    private static final int SELECT_STICKER_CODE = 3;
    private static final String SELECT_STICKER_KEY = "sticker_select_view_key";
    StickerPagerAdapter mStickerAdapter;
    private StickerPagerTabStrip tab;
    private ImageView stickerPathBtn;
    Context mContext;

    public StickerSelectView(Context context) {
        super(context);
        iniView(context);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    /**
     * Views are looked up only after inflating, and mContext is set before GiphyAssetsManager uses
     * it and before the adapter is built.
     */
    private void iniView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_selector_sticker, this, true);
        mPager = (ViewPager) findViewById(R.id.pager);
        tab = (StickerPagerTabStrip) findViewById(R.id.indicator);
        mContext = context;
        GiphyAssetsManager.getInstance(mContext).initListFromNative();
        setStickerAdapter();
    }

    /**
     * 获取上下文
     */
    private FragmentActivityTemplate getMyContext() {
        // The cast throws ClassCastException if the view lives in any context that is not a
        // FragmentActivityTemplate, since the adapter needs its support FragmentManager.
        return (FragmentActivityTemplate) this.getContext();
    }

    /**
     * The listener is detached before clearing, and the field is nulled afterwards; the stored
     * listener field itself is kept.
     */
    public void dispose(){
        tab.release();
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(null);
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
    }

    /**
     * 选择贴纸处理模块
     */
    private void setStickerAdapter() {
        // On the first call from iniView the field is still null, so nothing is cleared.
        if (mStickerAdapter != null) {
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
        mStickerAdapter = new StickerPagerAdapter(getMyContext().getSupportFragmentManager(), getMyContext());


        // When called from the constructor, listener is still null; setStickerOnClickListener
        // passes the real one on later.
        mStickerAdapter.setOnStickerItemClickListener(listener);
        mPager.setAdapter(mStickerAdapter);

        // The strip is bound after setAdapter, so it sees a pager that already has its adapter.
        tab.setViewPager(mPager);
    }


    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;

    /**
     * The listener reaches the adapter only if one exists; after dispose only the field changes.
     */
    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener l) {
        this.listener = l;
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(l);
        }
    }

    public void addDataDiySticker(){
        mStickerAdapter.addDataDiySticker();
    }
    public void addDataGiphySticker(){
        // Only refreshes the pager pages; no data is added here.
        mStickerAdapter.notifyDataSetChanged();
    }
    public void removeDataDiySticker(int index){
        // Page 1 removes from the DIY list and page 0 through removeDataDiphySticker; on any other
        // page nothing is removed.
        if (mPager.getCurrentItem()==1){
            mStickerAdapter.removeDataDiySticker(index);
            mStickerAdapter.notifyDataSetChanged();
        }
        if (mPager.getCurrentItem()==0){
            mStickerAdapter.removeDataDiphySticker(index);
            mStickerAdapter.notifyDataSetChanged();
        }
    }
}
