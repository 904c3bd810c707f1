/*
 * Checks the launcher screen under the app's own Application. The static application context is
 * set, the layout holds a LoopImg, the start and video buttons open the video gallery, and another
 * button shows HomeInsDialog. The other two tests go through the PermissionsHelper fragment: a
 * refused storage permission finishes the activity, and already granted permissions leave it open.
 */
package ir.velderex.editfilm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;
import ir.velderex.editfilm.utils.LoopImg;
import ir.velderex.editfilm.utils.PermissionsHelper;
import ir.velderex.editfilm.widgets.HomeInsDialog;

/**
 * The start job: the launcher screen under the app's own Application, its layout, and its permission answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

    /**
     * Finds the PermissionsHelper among the activity's fragments, or returns null when there is
     * none; the refusal test asserts that it is present.
     */
    private PermissionsHelper permissionsHelper(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PermissionsHelper) {
                return (PermissionsHelper) f;
            }
        }
        return null;
    }

    @After
    public void leaveApp() throws Exception {
        PicFlowTest.leave();
    }

    @Test
    public void startsWithItsLayoutAndOpensTheVideoGallery() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The static context is non-null only if the app's own Application class ran.
        assertNotNull(RightVideoApplication.context);
        assertTrue(activity.findViewById(R.id.loop_bg) instanceof LoopImg);
        // img_start is tapped first, then the video button, and only then is an activity expected
        // to start.
        PicFlowTest.tap(activity.findViewById(R.id.img_start));
        PicFlowTest.tap(activity.findViewById(R.id.btn_home_video));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryVideoActivity.class.getName(), next.getComponent().getClassName());
        PicFlowTest.tap(activity.findViewById(R.id.open_google));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeInsDialog);
    }

    @Test
    public void refusedStoragePermissionClosesTheApp() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        PermissionsHelper helper = permissionsHelper(activity);
        assertNotNull(helper);
        // No permission is granted by default here, so the check fails and a request is pending.
        assertFalse(helper.checkPermissions());

        // Answers the pending request with storage denied.
        helper.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsNeedNoRequest() {
        // Both permissions the helper checks are granted before start, so checkPermissions passes
        // and the activity keeps running.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(permissionsHelper(activity).checkPermissions());
        assertFalse(activity.isFinishing());
    }
}
