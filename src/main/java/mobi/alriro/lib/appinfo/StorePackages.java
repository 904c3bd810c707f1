package mobi.alriro.lib.appinfo;

/**
 * Packages of the apps that videos are shared to.
 */
public class StorePackages {

    public static final String instagram = "com.instagram.android";
    public static final String whatsapp = "com.whatsapp";
    public static final String messenger = "com.facebook.orca";
    /** The YouTube share target. */
    public static final String playStore = "com.google.android.youtube";
}
