/*
 * Offers shadow choices as one list of TextColorRes entries in three groups. The first 14 are BLUR
 * entries, each with its own asset icon, followed by one NONE entry and then 21 plain COLOR
 * entries. Callers index the list by position, so getCount returns 36 and the groups sit at 0–13,
 * 14 and 15–35. Every entry is marked with LocationType.ASSERT, including those with no icon file.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ShadowColorManager implements WBManager {

	private List<TextColorRes> resList = new ArrayList<TextColorRes>();

	public ShadowColorManager(Context context) {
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
				Color.parseColor("#1F9DFF"), // 14
				Color.parseColor("#20EAFF"), // 15
				Color.parseColor("#BFF35B"), // 16
				Color.parseColor("#8AE64C"), // 17
				Color.parseColor("#20B872"), // 18
				Color.parseColor("#DEDEDE"), // 19
				Color.parseColor("#101010"), // 20
				Color.parseColor("#20B872") // 21
		};
		this.colors = colors;

		// name and colors_2 are paired by index, so both must keep 14 elements or the BLUR loop
		// reads past the end of name.
		String[] name = { "img_text_light_01.png", "img_text_light_02.png",
				"img_text_light_03.png", "img_text_light_04.png",
				"img_text_light_05.png", "img_text_light_06.png",
				"img_text_light_07.png", "img_text_light_08.png",
				"img_text_light_09.png", "img_text_light_10.png",
				"img_text_light_11.png", "img_text_light_12.png",
				"img_text_light_13.png", "img_text_light_14.png" };

		int colors_2[] = new int[14];
		colors_2[0] = 0xff1a1a1a;
		colors_2[1] = Color.WHITE;
		colors_2[2] = 0xffff07b8;
		colors_2[3] = 0xff9000ae;
		colors_2[4] = 0xfffff800;
		colors_2[5] = 0xffead638;
		colors_2[6] = 0xff2df297;
		colors_2[7] = 0xff149900;
		colors_2[8] = 0xffee2714;
		colors_2[9] = 0xffff0000;
		colors_2[10] = 0xff20eaff;
		colors_2[11] = 0xff00ffd3;
		colors_2[12] = 0xff6520e6;
		colors_2[13] = 0xff5a06f6;

		TextColorRes txt;
		// Index i gets the icon "animtext/shadow_color/" + name[i]. For example, i = 0 gives
		// animtext/shadow_color/img_text_light_01.png with colors_2[0].
		for (int i = 0; i < colors_2.length; i++) {
			txt = iniTextRes(context, "animtext/shadow_color/" + name[i],
					colors_2[i], TextColorRes.ColorType.BLUR);
			resList.add(txt);
		}

		// Added after the BLUR group, so NONE sits at index 14 here rather than at 0 as in the
		// border list.
		txt = iniTextRes(context, null, -1,
				TextColorRes.ColorType.NONE);
		resList.add(txt);
		// Palette position n from the trailing comments lands at list index 14 + n; for example,
		// position 1 goes to index 15.
		for (int i = 0; i < colors.length; i++) {
			txt = iniTextRes(context, null, colors[i],
					TextColorRes.ColorType.COLOR);
			resList.add(txt);
		}
	}

	int colors[];

	private TextColorRes iniTextRes(Context context, String path, int color,
			TextColorRes.ColorType type) {
		TextColorRes t = new TextColorRes();
		t.setContext(context);
		t.setColorType(type);
		t.setColor(color);
		t.setIconType(WBRes.LocationType.ASSERT);
		t.setIconFileName(path);

		return t;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	/**
	 * Reads the list directly, so an idx outside 0..35 throws IndexOutOfBoundsException.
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
