/*
 * Inflates a shape picker whose RecyclerView scrolls horizontally and is filled by a ShapeAdapter
 * created here. Callers attach a click listener through this view rather than touching the
 * adapter, and that listener receives the clicked item view and its position.
 */
package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.widget.shape.ShapeAdapter;

public class CutoutShapeLayout extends FrameLayout {

    private RecyclerView shapeList;
    private LinearLayoutManager layoutManager;
    private ShapeAdapter shapeAdapter;

    public CutoutShapeLayout(Context context) {
        this(context, null);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_shape, this, true);

        shapeList = (RecyclerView) findViewById(R.id.shape_list);
        // The manager must be horizontal so shape thumbnails lie in one scrolling row instead of
        // the default vertical list.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeList.setLayoutManager(layoutManager);
        shapeAdapter = new ShapeAdapter(getContext());
        shapeList.setAdapter(shapeAdapter);
    }

    /**
     * The adapter exists as soon as the constructor returns, so the listener is always forwarded
     * once construction is done.
     */
    public void setOnShapeClickListener(ShapeAdapter.ItemClickListener itemClickListener) {
        if(shapeAdapter!=null){
            shapeAdapter.setItemClickListener(itemClickListener);
        }
    }

}
