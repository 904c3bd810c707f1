/*
 * Confirmation dialog with a title and OK/cancel buttons, using the app's dialog style and shared
 * typeface. Views are looked up in onCreate, so setTitleContext and setOnClickListener work only
 * after the dialog has been created, for example after show().
 */
package ir.velderex.editfilm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;

public class DraftBadDialog extends Dialog {

    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;
    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;


    public DraftBadDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_draft_bad);

        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);
        btn_exit_ok = (FrameLayout) findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout) findViewById(R.id.btn_exit_cancel);

        txt_exit_title.setTypeface(RightVideoApplication.TextFont);
        txt_exit_cancel.setTypeface(RightVideoApplication.TextFont);
        txt_exit_ok.setTypeface(RightVideoApplication.TextFont);
    }

    public void setTitleContext(String title) {
        txt_exit_title.setText(title);
    }

    /**
     * Both buttons share one listener, which tells them apart by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        btn_exit_ok.setOnClickListener(listener);
        btn_exit_cancel.setOnClickListener(listener);
    }
}
