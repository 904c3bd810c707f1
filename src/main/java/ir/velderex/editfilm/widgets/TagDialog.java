/*
 * Shows an in-layout dialog holding an editable block of hashtags, preset to defaultTag, with a
 * copy button. The content panel is sized from the screen width and revealed by a growing circular
 * clip shortly after construction. endAnimation shrinks the clip back to zero and then hides the
 * panel. One click listener is fanned out to this view, the root and the copy button. getTag
 * returns the text as currently edited, so callers read the user's changes through it.
 */
package ir.velderex.editfilm.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.velderex.editfilm.R;
import ir.velderex.editfilm.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.layout.ZoomCircleLayout;

public class TagDialog extends FrameLayout {

    public static String defaultTag = "@sampleclips\n@clipstudio_demo #sampleclips #funimate \n#musically #videooftheday\n#video #love #bestoftheday\n#happiness #cool #family\n#like4like #followme";

    private FrameLayout btnCopy;
    private EditText content;
    private ZoomCircleLayout dialogContent;

    public TagDialog(@NonNull Context context) {
        this(context, null);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();

    }
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tag_dialog, this, true);

        TextView title = (TextView) findViewById(R.id.txt_dialog_title);
        content = (EditText) findViewById(R.id.txt_dialog_content);
        content.setText(defaultTag);
        // Puts the cursor after the last character of the preset text.
        content.setSelection(defaultTag.length());
        TextView txt = (TextView) findViewById(R.id.txt_dialog_copy);
        dialogContent = (ZoomCircleLayout) findViewById(R.id.content);
        btnCopy = (FrameLayout) findViewById(R.id.btn_dialog_copy);

        title.setTypeface(RightVideoApplication.TextFont);
        content.setTypeface(RightVideoApplication.TextFont);
        txt.setTypeface(RightVideoApplication.TextFont);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();
        // The panel is 80.6% of the screen width and 1.1034 times that tall; on a 1080 px screen
        // the width is (int)870.48 = 870 and the height (int)(870 × 1.1034) = 959.
        lp.width = (int) (DensityUtil.getScreenWidth(this.getContext()) * 0.806f);
        lp.height = (int)((lp.width)*1.1034f);
        dialogContent.setLayoutParams(lp);
        dialogContent.setClipOutLines(true);
        // A null listener still makes the panel clickable, so taps inside it are consumed and
        // never reach the root's listener.
        dialogContent.setOnClickListener(null);
        // The centre is computed from the same formulas, not from lp; on a 1080 px screen this
        // gives (435, 480), since the height is truncated only after the multiplication.
        dialogContent.setCenter((int) (DensityUtil.getScreenWidth(this.getContext()) * 0.806f)/2,(int) (DensityUtil.getScreenWidth(this.getContext()) * 0.806f * 1.1034f)/2);
        // Starts the reveal 100 ms after construction, on the Looper of the thread that built the
        // view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        },100);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The same listener gets clicks from this view, the root and the copy button; the panel
        // keeps the null listener set in initLayout.
        super.setOnClickListener(l);
        findViewById(R.id.root_dialog).setOnClickListener(l);
        btnCopy.setOnClickListener(l);
    }

    @Override
    public String getTag() {
        // Overrides View.getTag to return the edited text, so any object stored with setTag is not
        // returned by this call.
        return content.getText().toString();
    }

    private void startAnimation() {
        dialogContent.setVisibility(View.VISIBLE);

        // The panel's half-diagonal is about 0.6 × screen width (sqrt(0.806² + 0.889²) / 2), so a
        // final radius of 1.2 × width exposes all of it.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int)(DensityUtil.getScreenWidth(this.getContext())*1.2f));
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    public void endAnimation() {
        // Mirrors startAnimation, running from the full radius down to 0.
        ValueAnimator animator = ValueAnimator.ofInt((int)(DensityUtil.getScreenWidth(this.getContext())*1.2f), 0);
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the panel only once the clip has fully closed; onAnimationEnd also runs
                // after a cancel.
                dialogContent.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * Duration in milliseconds, shared by the open and close animations.
     */
    public int getDelay() {
        return 500;
    }
}
