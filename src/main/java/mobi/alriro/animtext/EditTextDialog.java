/*
 * A dialog that edits text, with back and done buttons that share one click listener. Its views
 * exist only after onCreate, so setOnClickListener and setText must be called after the dialog has
 * been created, for example after show(). A TextWatcher stores the latest Editable, and getText
 * returns it, or null before any change.
 */
package mobi.alriro.animtext;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.animtext.R;

import java.util.Timer;
import java.util.TimerTask;

public class EditTextDialog extends Dialog {

    private EditText editText;
    private View backButton;
    private View doneButton;
    private Editable editable;

    public EditTextDialog(@NonNull Context context) {
        super(context);
    }

    public EditTextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);
        editText = (EditText) findViewById(R.id.edit_text);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The stored Editable is the EditText's live buffer, so later edits show through
                // it too. Calling setText after onCreate also passes through this watcher.
                EditTextDialog.this.editable = editable;
            }
        });

        hideKeyBoard();
    }

    private void hideKeyBoard() {
        // A new Timer toggles the soft keyboard 300 ms later, from the timer's own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                final InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current visibility, showing it if hidden,
                // and does not simply hide it.
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    public void setOnClickListener(View.OnClickListener clickListener){
        // Both buttons get the same listener, so the caller must tell them apart by view id.
        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }

    public CharSequence getText() {
        if (editable!=null)
        return editable;
        return null;
    }

    public void setText(CharSequence charSequence) {
        editText.setText(charSequence);
        if (editText.getText() != null) {
            // The cursor is moved to the end of the new text.
            editText.setSelection(editText.getText().length());
        }
    }
}
