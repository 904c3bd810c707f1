package mobi.alriro.lib.admob;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner: puts an AdView for the given ad unit into the container and requests an ad; the caller
 * follows the outcome through {@link #getAdView()}'s listener.
 */
public class AdmobNormalAd {

    private AdView adView;

    public void showAd(Activity activity, FrameLayout container, String adUnitId) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public AdView getAdView() {
        return adView;
    }
}
