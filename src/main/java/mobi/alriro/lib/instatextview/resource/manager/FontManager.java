/*
 * Holds one shared, ordered catalog of font resources, each a FontRes that points at a font file
 * under text_fonts in assets. getInstance creates the instance on first use, and its constructor
 * runs initManagerLibrary to fill the list, so the list is complete before any caller gets the
 * manager. Callers reach fonts by position through getRes(int) or by exact name through
 * getRes(String), and they map a FontRes back to its position with indexOf.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.resource.WBRes;

public class FontManager implements WBManager {
	/**
	 * The order of this list defines the positions used by getRes(int) and indexOf. The field is
	 * package-visible, so other classes in this package can reach it directly.
	 */
	List<FontRes> resList = new ArrayList<FontRes>();
	/**
	 * Read by initAssetItem, which passes it to each FontRes it creates.
	 */
	private Context context;
	private static FontManager fontManager = null;

	private FontManager() {
		initManagerLibrary();
	}

	public static FontManager getInstance() {
		if (fontManager == null) {
			fontManager = new FontManager();
		}

		return fontManager;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Appends 36 entries and clears nothing, so each further call adds another copy of every font
	 * after the existing ones. Position 0 is "Default" with an empty file name, and position 1 is
	 * Filxgirl.
	 */
	public void initManagerLibrary() {

		resList.add(initAssetItem("Default", ""));
		resList.add(initAssetItem("Filxgirl", "text_fonts/Filxgirl.TTF"));
		resList.add(initAssetItem("Sail-Regular", "text_fonts/Sail-Regular.otf"));
		resList.add(initAssetItem("danielbd", "text_fonts/danielbd.ttf"));
		resList.add(initAssetItem("PUSAB", "text_fonts/PUSAB.otf"));
		resList.add(initAssetItem("Adventure", "text_fonts/Adventure.otf"));
		resList.add(initAssetItem("Alittlesunshine", "text_fonts/Alittlesunshine.ttf"));
		resList.add(initAssetItem("arabic02", "text_fonts/arabic02.ttf"));
		resList.add(initAssetItem("arabic03", "text_fonts/arabic03.ttf"));
		resList.add(initAssetItem("Budmojiggler", "text_fonts/budmojiggler.ttf"));
		resList.add(initAssetItem("ClaireHandRegular", "text_fonts/ClaireHandRegular.ttf"));
		resList.add(initAssetItem("CoffeeAtMidnightDemo", "text_fonts/CoffeeAtMidnightDemo.ttf"));
		resList.add(initAssetItem("daddysgirl", "text_fonts/daddysgirl.ttf"));
		resList.add(initAssetItem("DutchTulipsDemo", "text_fonts/DutchTulipsDemo.ttf"));
		resList.add(initAssetItem("MRFLemonberrySans", "text_fonts/MRFLemonberrySans.otf"));
		resList.add(initAssetItem("MyBigHeartDemo", "text_fonts/MyBigHeartDemo.ttf"));
		resList.add(initAssetItem("PineappleDemo", "text_fonts/PineappleDemo.ttf"));
		resList.add(initAssetItem("Simplicity", "text_fonts/simplicity.ttf"));
		resList.add(initAssetItem("Walter", "text_fonts/Walter.ttf"));
		resList.add(initAssetItem("SEASRN", "text_fonts/SEASRN.ttf"));
		resList.add(initAssetItem("Gotham-Book.otf", "text_fonts/Gotham-Book.otf"));
		resList.add(initAssetItem("Blackout", "text_fonts/Blackout.ttf"));
		resList.add(initAssetItem("GeosansLight", "text_fonts/GeosansLight.ttf"));
		resList.add(initAssetItem("Intro", "text_fonts/Intro.otf"));
		resList.add(initAssetItem("JennaSue", "text_fonts/JennaSue.ttf"));
		
		resList.add(initAssetItem("Langdon", "text_fonts/Langdon.otf"));
		resList.add(initAssetItem("NuptialScriptLTStd", "text_fonts/NuptialScriptLTStd.otf"));
		resList.add(initAssetItem("Ostrich", "text_fonts/Ostrich.ttf"));
		resList.add(initAssetItem("Bubble", "text_fonts/bubble.ttf"));
		
		resList.add(initAssetItem("LOVERBOY", "text_fonts/LOVERBOY.TTF"));
		resList.add(initAssetItem("BILLD", "text_fonts/BILLD.TTF"));
		resList.add(initAssetItem("Denne_Shuffle", "text_fonts/Denne_Shuffle.ttf"));
		resList.add(initAssetItem("Fonarto_XT", "text_fonts/Fonarto_XT.otf"));
		resList.add(initAssetItem("MidnightConstellations", "text_fonts/MidnightConstellations.ttf"));
		resList.add(initAssetItem("OhMyGodStars", "text_fonts/OhMyGodStars.ttf"));
		resList.add(initAssetItem("Too_Freakin_Cute_Demo", "text_fonts/Too_Freakin_Cute_Demo.ttf"));
	}

	protected FontRes initAssetItem(String name, String filename) {
		FontRes res = new FontRes();
		res.setContext(context);
		res.setName(name);
		res.setFontFileName(filename);
		res.setLocationType(WBRes.LocationType.ASSERT);

		return res;
	}

	/**
	 * Works like the two-argument form but also sets the FontRes text add height from addheight.
	 */
	protected FontRes initAssetItem(String name, String filename, int addheight) {
		FontRes res = new FontRes();
		res.setContext(context);
		res.setName(name);
		res.setFontFileName(filename);
		res.setLocationType(WBRes.LocationType.ASSERT);
		res.setTextAddHeight(addheight);
		return res;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public FontRes getRes(int position) {
		// Returns FontRes rather than WBRes, so callers need no cast; positions outside 0 to
		// getCount() minus 1 throw IndexOutOfBoundsException.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		// Scans the list in order and compares each entry's name with equals, so matching is exact
		// and case-sensitive and the first match wins. For example, "Walter" returns the entry at
		// position 18, while "walter" or a null name returns null. One entry is named
		// "Gotham-Book.otf", extension included.
		FontRes res = null;
		for (int i = 0; i < resList.size(); i++) {
			res = resList.get(i);
			if (res.getName().equals(name)) {
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		// Answers false for every name, whatever the list holds.
		return false;
	}

	public int indexOf(FontRes res) {
		// Delegates to List.indexOf, so the match follows FontRes.equals, and a resource that is
		// absent gives -1.
		return resList.indexOf(res);
	}

}
