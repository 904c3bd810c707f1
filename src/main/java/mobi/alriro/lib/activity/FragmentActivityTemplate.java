/*
 * Shows a single modal progress dialog for long work and hides it again. The dialog is created
 * lazily, then reused by later show calls, and it is dismissed when the activity is destroyed.
 */
package mobi.alriro.lib.activity;

import android.app.ProgressDialog;

/**
 * Activity template with a modal progress dialog.
 */
public class FragmentActivityTemplate extends BaseActivity {

    private ProgressDialog processDialog;

    public void showProcessDialog() {
        // Skips showing a window for an activity that is already going away.
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled by the back key or by touches outside it, so only
        // dismissProcessDialog closes it.
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            processDialog.setCancelable(false);
            processDialog.setCanceledOnTouchOutside(false);
        }
        if (!processDialog.isShowing()) {
            processDialog.show();
        }
    }

    public void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses before super.onDestroy, so the dialog window does not outlive the activity.
        dismissProcessDialog();
        super.onDestroy();
    }
}
