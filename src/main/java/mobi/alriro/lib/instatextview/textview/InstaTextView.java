package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.player.SharedState;
import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * Host of the text editors: keeps the finished texts and draws them.
 */
public class InstaTextView extends FrameLayout {

    /** Analytics hook of the editor buttons. */
    public interface FlurryAgentListener {
        void logEvent(String event, Map<String, String> params);
    }

    public static FlurryAgentListener flurryAgentListener;

    private static List<Typeface> tfList = new ArrayList<Typeface>();

    private List<TextDrawer> textDrawers = new ArrayList<TextDrawer>();

    public InstaTextView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public InstaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * The typefaces of the fonts, index for index with {@link FontManager}'s list; built from the font files once
     * the app's context is known.
     */
    public static List<Typeface> getTfList() {
        Context context = SharedState.sharedContext;
        if (tfList.isEmpty() && context != null) {
            FontManager manager = FontManager.getInstance();
            manager.setContext(context);
            for (int i = 0; i < manager.getCount(); i++) {
                FontRes res = manager.getRes(i);
                res.setContext(context);
                tfList.add(res.getTypeface());
            }
        }
        return tfList;
    }

    /** The editor's buttons show their pressed image when selected. */
    public static boolean isEditButtonClickEffect() {
        return true;
    }

    /** Visibility of the markers under the selected editor button. */
    public static int getEditSelectRectVisibility() {
        return View.VISIBLE;
    }

    /** Takes the text an editor finished. */
    public void finishEditText(TextDrawer textDrawer) {
        if (textDrawer != null && textDrawer.getText().length() > 0 && !textDrawers.contains(textDrawer)) {
            textDrawers.add(textDrawer);
        }
        invalidate();
    }

    /** Editing ended: the editors placed in this host are hidden. */
    public void callFinishEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    /** Editing was cancelled: the texts stay as they were. */
    public void cancelEdit() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (TextDrawer textDrawer : textDrawers) {
            textDrawer.drawInCanvas(canvas, (getWidth() - textDrawer.getTextContentRect().width()) / 2,
                    (getHeight() - textDrawer.getTextContentRect().height()) / 2);
        }
    }
}
