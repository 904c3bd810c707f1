/*
 * Supplies the pages of a sticker picker pager. Position 0 is a GIF grid, position 1 holds
 * user-made stickers, and every other position comes from a sticker group in StickerMenuManager.
 * getItem builds each page, gives it the click listener and records it in fragmentList at its
 * index, so the DIY and GIF update methods and clearAll can reach it later. The page count and the
 * tab icons both come from the menu manager at the same index. Returning POSITION_NONE makes every
 * refresh rebuild the pages through getItem.
 */
package ir.velderex.editfilm.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.resources.DiyStickerAssetsManager;
import ir.velderex.editfilm.resources.GiphyAssetsManager;
import ir.velderex.editfilm.resources.StickerGroupRes;
import ir.velderex.editfilm.resources.StickerMenuManager;
import ir.velderex.editfilm.resources.VideoStickerManager;
import ir.velderex.editfilm.type.StickerTypeEnum;
import ir.velderex.editfilm.widgets.DiyStickerSelectGridFragment;
import ir.velderex.editfilm.widgets.GiphySelectGridFragment;
import ir.velderex.editfilm.widgets.StickerPagerTabStrip;
import ir.velderex.editfilm.widgets.StickerSelectGridFragment;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentStatePagerAdapter implements StickerPagerTabStrip.IconTabProvider {

	protected Context mContext;
	private StickerMenuManager menuManager;
	private List<Fragment> fragmentList;
	/**
	 * The page most recently built by getItem, which is not necessarily the page on screen.
	 */
	Fragment currentFragment;
	StickerSelectGridFragment.OnStickerIconItemClickListener listener;
	private FragmentManager mFragmentManager;

	public StickerPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
		this.mFragmentManager = fm;
		menuManager = StickerMenuManager.getInstance(RightVideoApplication.context);
		fragmentList = new ArrayList<Fragment>();
	}

	/**
	 * Stores the listener for pages built later and also applies it to the most recently built
	 * page if that is a DIY or sticker grid; an existing GIF page is not updated here.
	 */
	public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
		this.listener = listener;
		if(currentFragment!=null){
			if(currentFragment instanceof DiyStickerSelectGridFragment) {
				((DiyStickerSelectGridFragment)currentFragment).setOnTemplateIconItemClickListener(listener);
			}else if(currentFragment instanceof StickerSelectGridFragment) {
				((StickerSelectGridFragment)currentFragment).setOnTemplateIconItemClickListener(listener);
			}
		}
	}

	@Override
	public Fragment getItem(int i) {

		if(i==0){
			new GiphyAssetsManager(mContext, StickerTypeEnum.GIPHY);
			currentFragment = new GiphySelectGridFragment();
			((GiphySelectGridFragment)currentFragment).initData(GiphyAssetsManager.getInstance(mContext));
			((GiphySelectGridFragment)currentFragment).setOnTemplateIconItemClickListener(listener);
		}else if (i == 1) {
			DiyStickerAssetsManager diyStickerAssetsManager = new DiyStickerAssetsManager(mContext, StickerTypeEnum.DIY);
			currentFragment = new DiyStickerSelectGridFragment();
			((DiyStickerSelectGridFragment)currentFragment).initData(diyStickerAssetsManager);
			((DiyStickerSelectGridFragment)currentFragment).setOnTemplateIconItemClickListener(listener);
		} else {
			// Menu entries share the pager's indexes, so entries 0 and 1 supply only tab icons for
			// the GIF and DIY pages, and groups start at index 2.
			StickerGroupRes stickerGroupRes = (StickerGroupRes) menuManager.getRes(i);
			VideoStickerManager sticker = stickerGroupRes.getStickerManager();
			currentFragment = new StickerSelectGridFragment();
			((StickerSelectGridFragment)currentFragment).initData(sticker);
			((StickerSelectGridFragment)currentFragment).setOnTemplateIconItemClickListener(listener);
		}
		// Pads with nulls so set(i) works when pages are built out of order; a first call with i =
		// 3 adds four nulls and then fills index 3.
		while (fragmentList.size() <= i) {
			fragmentList.add(null);
		}
		fragmentList.set(i, currentFragment);
		return currentFragment;
	}

	@Override
	public int getCount() {
		return menuManager.getCount();
	}
	/**
	 * Frees the bitmaps of each recorded page and then drops the list. The add and remove methods
	 * below read that list, so they must not run after this.
	 */
	public void clearAll(){
		if(fragmentList!=null) {
			for (Fragment fragment : fragmentList) {
				if (fragment instanceof DiyStickerSelectGridFragment) {
					((DiyStickerSelectGridFragment) fragment).clearBitmapMemory();
				} else if (fragment instanceof StickerSelectGridFragment) {
					((StickerSelectGridFragment) fragment).clearBitmapMemory();
				} else if (fragment instanceof GiphySelectGridFragment) {
					((GiphySelectGridFragment) fragment).clearBitmapMemory();
				}
			}
		}
		fragmentList = null;

	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// Makes the pager discard and rebuild every page on notifyDataSetChanged, which resets
		// fragmentList entries through getItem.
		return POSITION_NONE;
	}

	@Override
	public Bitmap getPageIconResBitmap(int position) {
		return menuManager.getRes(position).getIconBitmap();
	}

	//update diy data;
	public void addDataDiySticker(){
		// Index 1 holds the DIY page; the call is forwarded only if that page has been built.
		if(fragmentList.get(1) instanceof  DiyStickerSelectGridFragment ){
			((DiyStickerSelectGridFragment)fragmentList.get(1)).addDataDiySticker();
		}

	}

	public void removeDataDiySticker(int position){
		if(fragmentList.get(1) instanceof  DiyStickerSelectGridFragment ){
			((DiyStickerSelectGridFragment)fragmentList.get(1)).removeDataDiySticker(position);
		}
	}

	/**
	 * Index 0 holds the GIF page; the removal is forwarded only if that page has been built.
	 */
	public void removeDataDiphySticker(int position){
		if(fragmentList.get(0) instanceof  GiphySelectGridFragment ){
			((GiphySelectGridFragment)fragmentList.get(0)).removeDataGiphySticker(position);
		}
	}

}
