/*
 * Row of small dot views used as a tab indicator: initialize rebuilds one dot per tab and marks
 * the first, and selectTap moves the mark.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ir.velderex.editfilm.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class HomeDraftsTabStrip extends LinearLayout{

    private List<View> tabList;

    public HomeDraftsTabStrip(Context context) {
        super(context);
        tabList = new ArrayList<>();
    }

    public HomeDraftsTabStrip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tabList = new ArrayList<>();
    }

    /**
     * 初始化Tap
     */
    public void initialize(final int tapCount){
        removeAllViews();
        // Clearing both the child views and tabList keeps them in step, so repeated calls replace
        // the dots instead of adding more.
        if(tabList.size()>0) tabList.clear();

        for (int i=0;i<tapCount;i++){
            addWhiteDotView();
        }
        selectTap(0);
    }

    /**
     * 添加一个按钮
     */
    private void addWhiteDotView(){
        View view = new View(getContext());
        view.setBackground(getContext().getResources().getDrawable(R.drawable.shape_home_drafts_tab_dot_selector));
        // Each dot is 5 dp square with 1 dp on each side, so neighbouring dots sit 2 dp apart.
        int iconSize = DensityUtil.dpToPx(getContext(),5);
        int padding = DensityUtil.dpToPx(getContext(),1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize,iconSize);
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        addView(view,layoutParams);
        tabList.add(view);
    }

    /**
     * 设置选中样式
     */
    public void selectTap(int tap){
        // Selection is inverted: every dot is set selected and only the chosen one unselected, so
        // the current tab shows the drawable's unselected state. An out-of-range tap, including 0
        // with no dots, leaves all dots selected.
        for (View view:tabList){
            view.setSelected(true);
        }
        if(tap>=0&&tap<tabList.size()){
            tabList.get(tap).setSelected(false);
        }
    }


}
