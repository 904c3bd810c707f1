/*
 * Headless support fragment that checks a set of runtime permissions, asks for the missing ones
 * and reports the answer to its host activity through PermissionsListener. attach reuses the
 * fragment found by tag or adds a new one; then setRequestedPermissions and checkPermissions run,
 * and the answer arrives later in onRequestPermissionsResult.
 */
package ir.velderex.editfilm.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks for the runtime permissions (Android M and later) and reports back to its activity.
 */
public class PermissionsHelper extends Fragment {
    private static final String TAG = "PermissionsHelper";
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 10;

    /**
     * Empty by default, in which case checkPermissions returns true at once.
     */
    private String[] mRequestedPermissions = new String[0];

    public interface PermissionsListener {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] failedPermissions);
    }

    /**
     * API level 23, where runtime permission requests begin.
     */
    public static boolean isMorHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The bound makes the host a listener at compile time. Finding by tag keeps one helper per
     * activity, and commitNow attaches it before returning, so getActivity can be used right away.
     */
    public static <A extends FragmentActivity & PermissionsListener> PermissionsHelper attach(A activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsHelper helper = (PermissionsHelper) fm.findFragmentByTag(TAG);
        if (helper == null) {
            helper = new PermissionsHelper();
            fm.beginTransaction().add(helper, TAG).commitNow();
        }
        return helper;
    }

    public void setRequestedPermissions(String... permissions) {
        mRequestedPermissions = permissions;
    }

    /**
     * @return true when every permission is granted; otherwise they are requested and the listener gets the answer
     */
    public boolean checkPermissions() {
        List<String> missing = new ArrayList<>();
        // Only the permissions not yet granted are requested.
        for (String permission : mRequestedPermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || !(getActivity() instanceof PermissionsListener)) {
            return;
        }
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result, or with one other than granted, counts
            // as failed.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failed.add(permissions[i]);
            }
        }
        PermissionsListener listener = (PermissionsListener) getActivity();
        if (failed.isEmpty()) {
            listener.onPermissionsSatisfied();
        } else {
            listener.onPermissionsFailed(failed.toArray(new String[failed.size()]));
        }
    }
}
