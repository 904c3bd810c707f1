/*
 * Keeps one shared catalog of twelve background texture images stored as assets and hands them out
 * by index through the WBManager interface. The first getInstance call builds the instance, and
 * its constructor fills the list in order from bt_1 to bt_12, so position 0 is text_01.jpg and
 * position 11 is text_12.jpg.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgTextureManager implements WBManager {

	private List <TextureRes> resList;
	private Context context;
	/**
	 * Holds the single instance; once it is set, getInstance returns it and ignores the context
	 * passed in later calls.
	 */
	private static BgTextureManager bgImageManager;

	private BgTextureManager(Context context) {
		this.context= context;

		resList = new ArrayList<TextureRes>();
		resList.add(initAssetItem("bt_1","text/bg_texture/text_01.jpg"));
		resList.add(initAssetItem("bt_2","text/bg_texture/text_02.jpg"));
		resList.add(initAssetItem("bt_3","text/bg_texture/text_03.jpg"));
		resList.add(initAssetItem("bt_4","text/bg_texture/text_04.jpg"));
		resList.add(initAssetItem("bt_5","text/bg_texture/text_05.jpg"));
		resList.add(initAssetItem("bt_6","text/bg_texture/text_06.jpg"));
		resList.add(initAssetItem("bt_7","text/bg_texture/text_07.jpg"));
		resList.add(initAssetItem("bt_8","text/bg_texture/text_08.jpg"));
		resList.add(initAssetItem("bt_9","text/bg_texture/text_09.jpg"));
		resList.add(initAssetItem("bt_10","text/bg_texture/text_10.jpg"));
		resList.add(initAssetItem("bt_11","text/bg_texture/text_11.jpg"));
		resList.add(initAssetItem("bt_12","text/bg_texture/text_12.jpg"));

	}

	public static BgTextureManager getInstance(Context context) {
		
		if (bgImageManager == null) {
			bgImageManager = new BgTextureManager(context);
		}

		return bgImageManager;
	}

	/**
	 * Each item gets the manager's context and its file path, tagged with location type ASSERT.
	 */
	protected TextureRes initAssetItem(String name,String filename) {
		TextureRes res = new TextureRes();
		res.setContext(context);
		res.setImageFileName(filename);
		res.setImageType(WBRes.LocationType.ASSERT);
		return res;
	}
	
	
	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// Positions run from 0 to getCount() minus 1; any other position makes the list throw
		// IndexOutOfBoundsException.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		// No name lookup is done here: every name gives null, and isRes below answers false for
		// every name.
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

}
