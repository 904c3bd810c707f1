/*
 * Keeps one shared catalog of fifteen text texture images stored as assets and serves them by
 * index through WBManager. The first getInstance call constructs it and fills the list from tt_1
 * to tt_15 in order. Positions 0 to 6 use files 01.jpg to 07.jpg, and positions 7 to 14 use
 * text_01.jpg to text_08.jpg.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class TextTextureManager implements WBManager {

	private List <TextureRes> resList;
	private Context context;
	/**
	 * Holds the single instance, so only the context from the first getInstance call reaches the
	 * items.
	 */
	private static TextTextureManager bgImageManager;

	private TextTextureManager(Context context) {
		this.context= context;

		resList = new ArrayList<TextureRes>();

		resList.add(initAssetItem("tt_1","text/text_texture/01.jpg"));
		resList.add(initAssetItem("tt_2","text/text_texture/02.jpg"));
		resList.add(initAssetItem("tt_3","text/text_texture/03.jpg"));
		resList.add(initAssetItem("tt_4","text/text_texture/04.jpg"));
		resList.add(initAssetItem("tt_5","text/text_texture/05.jpg"));
		resList.add(initAssetItem("tt_6","text/text_texture/06.jpg"));
		resList.add(initAssetItem("tt_7","text/text_texture/07.jpg"));
		resList.add(initAssetItem("tt_8","text/text_texture/text_01.jpg"));
		resList.add(initAssetItem("tt_9","text/text_texture/text_02.jpg"));
		resList.add(initAssetItem("tt_10","text/text_texture/text_03.jpg"));
		resList.add(initAssetItem("tt_11","text/text_texture/text_04.jpg"));
		resList.add(initAssetItem("tt_12","text/text_texture/text_05.jpg"));
		resList.add(initAssetItem("tt_13","text/text_texture/text_06.jpg"));
		resList.add(initAssetItem("tt_14","text/text_texture/text_07.jpg"));
		resList.add(initAssetItem("tt_15","text/text_texture/text_08.jpg"));
	}

	public static TextTextureManager getInstance(Context context) {
		if (bgImageManager == null) {
			bgImageManager = new TextTextureManager(context);
		}

		return bgImageManager;
	}

	/**
	 * Sets the context, the asset path and location type ASSERT on a new TextureRes.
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
		// Valid positions are 0 to 14; any other position throws IndexOutOfBoundsException from
		// the list.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns null for every name, and isRes answers false for every name, so lookups work by
		// position only.
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

}
