package mobi.alriro.lib.view.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Thumbnail cell of the sticker, colour and texture lists.
 */
public class BorderImageView extends IgnoreRecycleImageView {

    public BorderImageView(Context context) {
        super(context);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
