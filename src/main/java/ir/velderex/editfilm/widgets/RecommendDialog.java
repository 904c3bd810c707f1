/*
 * Dialog that, for the one type it customises, recolours its root and cancel text, sets two logos
 * and a message, and makes the open button launch another installed app by package and activity
 * name before closing. For any other type the layout is shown as inflated and the open button gets
 * no click handler. The cancel button always just dismisses.
 */
package ir.velderex.editfilm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velderex.editfilm.R;

import mobi.alriro.lib.intent.AppIntents;

public class RecommendDialog extends Dialog {

    /**
     * The only type value that onCreate customises the layout for.
     */
    public static final int MYCOLLAGE_TYPE = 1;

    private int type;

    /**
     * Applies the dialog style; type is only read later, in onCreate.
     */
    public RecommendDialog(Context context, int type) {
        super(context, R.style.dialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);
        Button open = (Button) findViewById(R.id.btn_open);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        // setBackground exists only from API 16, so older versions clear the background through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            cancel.setBackground(null);
        } else {
            cancel.setBackgroundDrawable(null);
        }
        TextView textView = (TextView) findViewById(R.id.text);
        if (type == MYCOLLAGE_TYPE) {
            findViewById(R.id.root_layout).setBackgroundColor(Color.parseColor("#FF3696"));
            ((ImageView) findViewById(R.id.logo_1)).setImageResource(R.mipmap.img_mycollage_logo);
            ((ImageView) findViewById(R.id.logo_2)).setImageResource(R.mipmap.img_google_play);
            open.setBackgroundResource(R.drawable.btn_mycollage_google_play);
            cancel.setTextColor(Color.parseColor("#FF3696"));
            String tip = "If you want to use Collage Pro\nneed go to Google play to download";
            textView.setText(tip);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开别的app
                    AppIntents.openApp(getContext(), "mobi.alriro.mycollage", "mobi.alriro.mycollage.activity.HomeActivity");
                    // Closes the dialog right after the launch request is handed to AppIntents.
                    dismiss();
                }
            });
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
