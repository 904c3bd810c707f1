package mobi.alriro.lib.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobNormalAdTest {

    @Test
    public void bannerGoesIntoContainerAndReportsFailureToListenerSetAfterShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        final int[] failed = {0};
        final boolean[] loaded = {false};

        // as ShareActivity/PicActivity/GalleryPicActivity do: show first, then set the listener
        AdmobNormalAd ad = (AdmobNormalAd) AdManager.getNormalAd();
        ad.showAd(activity, container, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ad.getAdView().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                failed[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, container.getChildCount());
        assertSame(ad.getAdView(), container.getChildAt(0));
        assertEquals(1, failed[0]);
        assertFalse(loaded[0]);
    }
}
