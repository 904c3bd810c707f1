/*
 * Builds, once per process, the touch bar's 31 effects as TouchAnimRes items, each pairing a
 * display name, an icon in the assets and the anim part class that plays it. A position in the
 * list is the position in the bar, with Rose at 0. Only the class is stored and no animation
 * object is made here, so whoever handles a pick must create the part from getaClass. Lookup is by
 * position only, since getRes(String) returns null and isRes returns false.
 */
package ir.velderex.editfilm.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.BalloonAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BlueFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BoneAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BubbleAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CarrotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorEggAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EighteenAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EmojisAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FeatherAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FlowerAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GiftAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GlassAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldDotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldSnowAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoodAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HazelnutAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.LeafAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthColorAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MusicNoteAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PetalAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PinkStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PurpleFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RedHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.StarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TickerTapeAnimPart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The touch effects of the touch bar: the animations a draft can restore (AbsTouchAnimPart's types),
 * Rose first as the bar's default; each icon is the effect's own first texture.
 */
public class TouchAnimManager implements WBManager {

    /**
     * Holds the first manager built; its list never changes afterwards.
     */
    private static TouchAnimManager animManager;

    private List<WBRes> resList;
    /**
     * Read by initAssetsItem, so it must be set before the first item is built, as the constructor
     * does.
     */
    private Context context;

    private TouchAnimManager(Context context) {
        this.context = context;
        resList = new ArrayList<>();
        // The order of these calls is the order in the bar; adding an effect means adding its part
        // class here and its icon under the assets' touchanim folder.
        resList.add(initAssetsItem("Rose", "touchanim/rose/touch01.png", RoseAnimPart.class));
        resList.add(initAssetsItem("Balloon", "touchanim/balloon/img_01.png", BalloonAnimPart.class));
        resList.add(initAssetsItem("Heart", "touchanim/heart/heart_01.png", HeartAnimPart.class));
        // The three fire effects share one folder and differ only by icon file and part class.
        resList.add(initAssetsItem("Fire", "touchanim/fire/tex_fire_flame.png", FireAnimPart.class));
        resList.add(initAssetsItem("Blue Fire", "touchanim/fire/tex_fire_flame_blue.png", BlueFireAnimPart.class));
        resList.add(initAssetsItem("Purple Fire", "touchanim/fire/tex_fire_flame_purple.png", PurpleFireAnimPart.class));
        resList.add(initAssetsItem("Petal", "touchanim/petal/img_01.png", PetalAnimPart.class));
        resList.add(initAssetsItem("Ticker Tape", "touchanim/ticker_tape/img_01.png", TickerTapeAnimPart.class));
        resList.add(initAssetsItem("Bubble", "touchanim/bubble/01.png", BubbleAnimPart.class));
        resList.add(initAssetsItem("Mouth", "touchanim/mouth/mouth.png", MouthAnimPart.class));
        resList.add(initAssetsItem("Star", "touchanim/star/01.png", StarAnimPart.class));
        resList.add(initAssetsItem("Bone", "touchanim/bone/01.png", BoneAnimPart.class));
        // Heart, Color Heart and Red Heart use different files from the same heart folder.
        resList.add(initAssetsItem("Color Heart", "touchanim/heart/heart_default.png", ColorHeartAnimPart.class));
        resList.add(initAssetsItem("Glass", "touchanim/glass/01.png", GlassAnimPart.class));
        resList.add(initAssetsItem("Feather", "touchanim/feather/01.png", FeatherAnimPart.class));
        resList.add(initAssetsItem("Hazelnut", "touchanim/hazelnut/01.png", HazelnutAnimPart.class));
        resList.add(initAssetsItem("Leaf", "touchanim/leaf/01.png", LeafAnimPart.class));
        resList.add(initAssetsItem("Red Heart", "touchanim/heart/heart_red.png", RedHeartAnimPart.class));
        resList.add(initAssetsItem("Eighteen", "touchanim/eighteen/01.png", EighteenAnimPart.class));
        resList.add(initAssetsItem("Color Star", "touchanim/colorstar/01.png", ColorStarAnimPart.class));
        resList.add(initAssetsItem("Gold Snow", "touchanim/goldsnow/01.png", GoldSnowAnimPart.class));
        // Gold Dot takes its icon from the colorstar folder rather than from a folder of its own.
        resList.add(initAssetsItem("Gold Dot", "touchanim/colorstar/03.png", GoldDotAnimPart.class));
        resList.add(initAssetsItem("Color Mouth", "touchanim/mouth_color/201.png", MouthColorAnimPart.class));
        resList.add(initAssetsItem("Gift", "touchanim/gift/301.png", GiftAnimPart.class));
        resList.add(initAssetsItem("Emojis", "touchanim/amojis/01.png", EmojisAnimPart.class));
        resList.add(initAssetsItem("Carrot", "touchanim/carrot/01.png", CarrotAnimPart.class));
        resList.add(initAssetsItem("Color Egg", "touchanim/coloregg/01.png", ColorEggAnimPart.class));
        resList.add(initAssetsItem("Flower", "touchanim/flower/01.png", FlowerAnimPart.class));
        resList.add(initAssetsItem("Good", "touchanim/good/img_good.png", GoodAnimPart.class));
        resList.add(initAssetsItem("Pink Star", "touchanim/pinkstar/01.png", PinkStarAnimPart.class));
        resList.add(initAssetsItem("Music Note", "touchanim/music_note/01.png", MusicNoteAnimPart.class));
    }

    /**
     * The context from the first call is kept for the manager's whole life; later callers'
     * contexts are ignored.
     */
    public static TouchAnimManager getInstance(Context context) {
        if (animManager == null) {
            animManager = new TouchAnimManager(context);
        }
        return animManager;
    }

    /**
     * The raw Class is stored as given; nothing checks that it is an anim part type.
     */
    private TouchAnimRes initAssetsItem(String name, String iconFileName, Class animPartClass) {
        TouchAnimRes item = new TouchAnimRes();
        item.setContext(context);
        item.setName(name);
        item.setaClass(animPartClass);
        item.setIconFileName(iconFileName);
        // Icons are read from the assets by path.
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        // Throws for any index outside 0 to 30.
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }
}
