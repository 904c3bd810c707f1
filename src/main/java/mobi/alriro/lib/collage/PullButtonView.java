/*
 * A 50 dp square ImageView for a RelativeLayout parent; centerAt sets its margins so its centre
 * falls on (x, y): x 200 with a size of 150 px gives leftMargin 125.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PullButtonView extends ImageView {


    private float size = DensityHelper.getInstance().dpToPx(50);

    public PullButtonView(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams((int) size, (int) size));
    }


    public void centerAt(float x,float y){
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin= (int) (x-size/2);
        params.topMargin= (int) (y-size/2);
    }
}
