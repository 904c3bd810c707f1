package mobi.alriro.lib.admob;

/**
 * Hands out the banner loaders (the activities cast the result to {@link AdmobNormalAd}).
 */
public class AdManager {

    public static Object getNormalAd() {
        return new AdmobNormalAd();
    }
}
