package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysUtilLibTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void densityConvertsAndRounds() {
        assertEquals(20, DensityUtil.dip2px(context, 10));
        assertEquals(3, DensityUtil.dpToPx(context, 1.3f));
        assertEquals(3, DensityUtil.dp2px(context, 1.3f));
        assertEquals(3, DensityUtil.dipToPx(context, 1.3f));
        assertEquals(16, DensityUtil.px2dip(context, 31));
        assertEquals(720, DensityUtil.getScreenWidth(context));
        assertEquals(360, DensityUtil.getScreenWidthDp(context));
        assertFalse(DeviceInfo.isTablet(context));
        RuntimeEnvironment.setQualifiers("+large");
        assertTrue(DeviceInfo.isTablet(context));
    }

    @Test
    public void preferencesAreAbsentUntilStored() {
        assertNull(PrefUtils.getValue(context, "rate_pics", "keyusecount"));
        PrefUtils.setValue(context, "rate_pics", "keyusecount", "3");
        assertEquals("3", PrefUtils.getValue(context, "rate_pics", "keyusecount"));

        // VideoBottomView shows its "new" dot while the stored code differs from 5..8
        int absent = PreferencesUtil.getInt(context, "Tag", "new_touch_material");
        assertTrue(absent < 5 || absent > 8);
        PreferencesUtil.putInt(context, "Tag", "new_touch_material", 5);
        assertEquals(5, PreferencesUtil.getInt(context, "Tag", "new_touch_material"));
    }

    @Test
    public void adsStayUnlessRemovedAndNeedANetwork() {
        assertFalse(NetworkUtil.isAdRemoved(context));
        assertTrue(NetworkUtil.isNetworkAvailable(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(context));
    }
}
