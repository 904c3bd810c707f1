/*
 * Builds a confirm dialog with a title and OK and cancel buttons from the dialog_instagram layout.
 * Its text views are looked up in onCreate, which Dialog runs on the first show(), so the setters
 * only work after the dialog has been shown.
 */
package ir.velderex.editfilm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.velderex.editfilm.R;

public class HomeInsDialog extends Dialog {
    private TextView txt_exit_title,txt_exit_cancel,txt_exit_ok;


    public HomeInsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram);
        txt_exit_title=(TextView)findViewById(R.id.txt_exit_title);
        txt_exit_cancel=(TextView)findViewById(R.id.txt_exit_cancel);
         txt_exit_ok=(TextView)findViewById(R.id.txt_exit_ok);
    }
    public void setExitTitle(int exitTitle, Typeface typeface){
        txt_exit_title.setText(exitTitle);
        txt_exit_title.setTypeface(typeface);
    }
    /**
     * Each setter takes a string resource id, a typeface and a click handler; the dialog does not
     * dismiss itself, so the handler must do it.
     */
    public void setBtnOkListener(int exitOk, Typeface typeface, View.OnClickListener onClickListener){
        txt_exit_ok.setText(exitOk);
        txt_exit_ok.setTypeface(typeface);
        txt_exit_ok.setOnClickListener(onClickListener);
    }
    public void setBtnCancelListener(int exitOk, Typeface typeface, View.OnClickListener onClickListener){
        txt_exit_cancel.setText(exitOk);
        txt_exit_cancel.setTypeface(typeface);
        txt_exit_cancel.setOnClickListener(onClickListener);
    }
}
