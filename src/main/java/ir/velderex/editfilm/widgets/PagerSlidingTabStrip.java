/*
 * Scrollable strip of tabs tied to a ViewPager: setViewPager builds one tab per adapter page
 * through createTab and hooks a page listener. Scrolling updates currentPosition and
 * currentPositionOffset, which keep the current tab centred and drive the indicator that onDraw
 * slides between the current tab and the next. Selection only toggles each tab's selected state,
 * and an optional dot marks one chosen tab. Subclasses change the tab views by overriding
 * createTab.
 */
package ir.velderex.editfilm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of a ViewPager: one tab per page (its title), an indicator under the current page, and
 * optionally a dot on the tab of the page where something was picked.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private boolean selectShowDot = false;
    /**
     * -1 means no dot; see setDotsPosition.
     */
    private int dotsPosition = -1;
    private Paint indicatorPaint;
    private Paint dotPaint;
    private int indicatorHeight;
    private int dotRadius;
    protected int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // ViewGroups skip onDraw by default; this call lets the indicator and the dot be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp: at density 3 the indicator is 6 px high, the dot has a radius of
        // 9 px and tabs get 36 px of side padding.
        indicatorHeight = Math.round(2 * density);
        dotRadius = Math.round(3 * density);
        tabPadding = Math.round(12 * density);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(0xFFFF3696);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(0xFFFF3696);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab being scrolled from, shifted by the scroll fraction: with
                    // tab left 300, width 100, offset 0.5 and a strip 400 wide, this gives 300 +
                    // 50 - 150 = 200.
                    scrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Old tabs are dropped so that the strip matches the adapter's current page count; the
        // adapter must be set before this call.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View tab = createTab(i);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles(currentPosition);
    }

    protected View createTab(int position) {
        TextView tab = new TextView(getContext());
        tab.setText(pager.getAdapter().getPageTitle(position));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        return tab;
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Only the selected state changes; any visual difference comes from the tab's
            // state-dependent drawables or colors.
            tabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    public void setSelectShowDot(boolean selectShowDot) {
        this.selectShowDot = selectShowDot;
    }

    /** the page whose tab gets the dot; -1 for none */
    public void setDotsPosition(int dotsPosition) {
        // Like setSelectShowDot, this takes effect at the next redraw, since neither setter
        // invalidates the view.
        this.dotsPosition = dotsPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // While scrolling, both edges are blended toward the next tab: with offset 0.25, the
        // current tab at 0 to 100 and the next at 100 to 220, left becomes 25 and right 130.
        if (currentPositionOffset > 0f && next != null) {
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        // The indicator sits on the bottom edge and is indicatorHeight tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        // The dot needs both the flag and a position inside the tab range.
        if (selectShowDot && dotsPosition >= 0 && dotsPosition < tabsContainer.getChildCount()) {
            View dotTab = tabsContainer.getChildAt(dotsPosition);
            // Placed near the tab's top-right corner, half the padding in from each edge.
            canvas.drawCircle(dotTab.getRight() - tabPadding / 2f, dotTab.getTop() + tabPadding / 2f, dotRadius, dotPaint);
        }
    }
}
