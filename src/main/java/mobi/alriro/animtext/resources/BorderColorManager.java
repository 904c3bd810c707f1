/*
 * Offers border colors as an ordered list of TextColorRes entries: one leading NONE entry, then
 * one COLOR entry per palette value. Callers read the list by position, so it holds 28 entries and
 * palette value i sits at index i + 1. Every entry gets a null icon file name.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BorderColorManager implements WBManager {

	private List<TextColorRes> resList = new ArrayList<TextColorRes>();

	public BorderColorManager(Context context) {
		// Each string is parsed with Color.parseColor at construction. Because NONE takes index 0,
		// the trailing 1-based position numbers equal the list indices.
		int colors[] = { Color.parseColor("#FFFFFF"),// 1
				Color.parseColor("#FFA200"), // 2
				Color.parseColor("#FF6600"), // 3
				Color.parseColor("#FF4200"), // 4
				Color.parseColor("#EE2714"), // 5
				Color.parseColor("#6520E6"), // 6
				Color.parseColor("#9A46F9"), // 7
				Color.parseColor("#D35DFF"), // 8
				Color.parseColor("#C62BFF"), // 9
				Color.parseColor("#F56ADF"), // 10
				Color.parseColor("#FF85DC"), // 11
				Color.parseColor("#EE066D"), // 12
				Color.parseColor("#C61362"), // 13
				Color.parseColor("#0E32E5"), // 14
				Color.parseColor("#1F9DFF"), // 15
				Color.parseColor("#00C6FF"), // 16
				Color.parseColor("#20EAFF"), // 17
				Color.parseColor("#01FFED"), // 18
				Color.parseColor("#01FFB4"), // 19
				Color.parseColor("#1DEAAD"), // 20
				Color.parseColor("#BFF35B"), // 21
				Color.parseColor("#8AE64C"), // 22
				Color.parseColor("#3CD559"), // 23
				Color.parseColor("#20B872"), // 24
				Color.parseColor("#F3F3F3"), // 25
				Color.parseColor("#DEDEDE"), // 26
				Color.parseColor("#101010") // 27
		};
		this.colors = colors;
		// The NONE entry goes first and carries color -1 with no icon.
		TextColorRes txt = iniTextRes(context, null, -1,
				TextColorRes.ColorType.NONE);
		resList.add(txt);
		for (int i = 0; i < colors.length; i++) {
			txt = iniTextRes(context, null, colors[i],
					TextColorRes.ColorType.COLOR);
			resList.add(txt);
		}
	}

	int colors[];

	/**
	 * Each call makes a new TextColorRes bound to the given context. Every call in this class
	 * passes a null path.
	 */
	private TextColorRes iniTextRes(Context context, String path, int color,
			TextColorRes.ColorType type) {
		TextColorRes t = new TextColorRes();
		t.setContext(context);
		t.setColorType(type);
		t.setColor(color);
		t.setIconFileName(path);

		return t;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	/**
	 * Reads the list directly, so an idx outside 0..27 throws IndexOutOfBoundsException.
	 */
	@Override
	public WBRes getRes(int idx) {
		return resList.get(idx);

	}

	@Override
	public WBRes getRes(String key) {
		return null;
	}

	@Override
	public boolean isRes(String key) {
		return false;
	}
}
