package mobi.alriro.lib.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the cells of a collage, each placed by its RelativeLayout.LayoutParams.
 */
public class CollageView extends RelativeLayout {

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchLayout(SwitchLedsLayout switchLayout) {
        addView(switchLayout);
    }
}
