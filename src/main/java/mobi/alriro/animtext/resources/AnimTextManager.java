/*
 * Builds a fixed, ordered catalogue of ten text-animation choices. Each choice is an AnimTextRes
 * that pairs a display name and an asset icon path with the AnimText subclass behind the effect.
 * Callers walk the catalogue by position through getCount and getRes(int), so the order in the
 * constructor is the order they see. Only the first entry's name comes from a string resource; the
 * other nine are literals.
 */
package mobi.alriro.animtext.resources;

import android.content.Context;

import com.example.animtext.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.FaderAnimText;
import mobi.alriro.animtext.FallAnimText;
import mobi.alriro.animtext.HorTranAnimText;
import mobi.alriro.animtext.HypercolorAnimText;
import mobi.alriro.animtext.JumpAnimText;
import mobi.alriro.animtext.PopUpAnimText;
import mobi.alriro.animtext.RevealAnimText;
import mobi.alriro.animtext.SkewAnimText;
import mobi.alriro.animtext.VerTranAnimText;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class AnimTextManager implements WBManager {

	private List<AnimTextRes> resList = new ArrayList<AnimTextRes>();

	/**
	 * iniAnimTextRes attaches this context to every entry, so it must be assigned before the first
	 * iniAnimTextRes call, as the constructor's first line does.
	 */
	private Context context;

	public AnimTextManager(Context context) {
		this.context = context;

		// Index 0 is the no-effect choice backed by DefaultAnimText. Inserting or reordering
		// entries shifts every index a caller may have stored.
		resList.add(iniAnimTextRes(context.getString(R.string.none),
				"animtext/anim_icons/img_text_effect_00.png",
				DefaultAnimText.class));

		resList.add(iniAnimTextRes("Color",
				"animtext/anim_icons/img_text_effect_07.png",
				HypercolorAnimText.class));

		resList.add(iniAnimTextRes("Pop Up",
				"animtext/anim_icons/img_text_effect_08.png",
				PopUpAnimText.class));

		resList.add(iniAnimTextRes("Skew",
				"animtext/anim_icons/img_text_effect_09.png",
				SkewAnimText.class));

		resList.add(iniAnimTextRes("Fader",
				"animtext/anim_icons/img_text_effect_01.png",
				FaderAnimText.class));

		resList.add(iniAnimTextRes("Fall",
				"animtext/anim_icons/img_text_effect_02.png",
				FallAnimText.class));

		resList.add(iniAnimTextRes("HorTran",
				"animtext/anim_icons/img_text_effect_03.png",
				HorTranAnimText.class));

		resList.add(iniAnimTextRes("VerTran",
				"animtext/anim_icons/img_text_effect_04.png",
				VerTranAnimText.class));

		resList.add(iniAnimTextRes("Jump",
				"animtext/anim_icons/img_text_effect_05.png",
				JumpAnimText.class));

		resList.add(iniAnimTextRes("Reveal",
				"animtext/anim_icons/img_text_effect_06.png",
				RevealAnimText.class));

	}

	/**
	 * Marks each icon with LocationType.ASSERT and uses iconName as given. For example, the Color
	 * entry gets animtext/anim_icons/img_text_effect_07.png.
	 */
	private AnimTextRes iniAnimTextRes(String name, String iconName,
			Class<? extends AnimText> cls) {
		AnimTextRes animTextRes = new AnimTextRes();
		animTextRes.setName(name);
		animTextRes.setContext(context);
		animTextRes.setAnimClass(cls);
		animTextRes.setIconType(WBRes.LocationType.ASSERT);
		animTextRes.setIconFileName(iconName);

		return animTextRes;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	/**
	 * Reads the list directly, so an idx outside 0..9 throws IndexOutOfBoundsException.
	 */
	@Override
	public WBRes getRes(int idx) {
		return resList.get(idx);
	}

	/**
	 * Key lookup has no data behind it: this always returns null and isRes always returns false,
	 * so entries are reachable only by index.
	 */
	@Override
	public WBRes getRes(String key) {
		return null;
	}

	@Override
	public boolean isRes(String key) {
		return false;
	}

}
