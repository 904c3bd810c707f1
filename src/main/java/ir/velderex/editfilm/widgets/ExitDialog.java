/*
 * Builds the exit confirmation dialog from dialog_video_exit and applies the application's shared
 * TextFont to its four text views. When SysConfig.isChina is set, it also fixes the title at 200
 * dp wide and centres it. The view fields are bound only in onCreate, which Dialog runs when the
 * dialog is created or first shown. So setOnClickListener must come after that.
 */
package ir.velderex.editfilm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.activity.SysConfig;
import ir.velderex.editfilm.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class ExitDialog extends Dialog {

    private TextView exitReminderText;
    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;

    public ExitDialog(Context context){
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_exit);
        exitReminderText = (TextView) findViewById(R.id.txt_exit_reminder);
        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);
        btn_exit_ok = (FrameLayout) findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout) findViewById(R.id.btn_exit_cancel);

        exitReminderText.setTypeface(RightVideoApplication.TextFont);
        txt_exit_title.setTypeface(RightVideoApplication.TextFont);
        txt_exit_cancel.setTypeface(RightVideoApplication.TextFont);
        txt_exit_ok.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina){
            LinearLayout.LayoutParams exparams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(getContext(),200), ViewGroup.LayoutParams.WRAP_CONTENT);
            exparams.gravity= Gravity.CENTER;
            txt_exit_title.setLayoutParams(exparams);
        }
    }


    /**
     * One listener serves both the confirm and the cancel button, so it has to tell them apart by
     * the clicked view, for example by its id.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        btn_exit_ok.setOnClickListener(listener);
        btn_exit_cancel.setOnClickListener(listener);
    }
}
