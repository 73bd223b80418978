/*
 * Lays out caller-supplied tab views in a horizontal LinearLayout inside a scroll view and keeps
 * them in step with a ViewPager. setViewPager must come before setTabViews, since tab clicks and
 * the initial selection read the pager; the adapter's constructor binds the pager first and its
 * notifyDataSetChanged supplies the tabs later. The selected index lives in currentPosition, set
 * from the pager in setTabViews and in onPageSelected; updateSelected marks the matching child and
 * dispatchDraw paints the underline beneath it. Page events are passed to an optional delegate
 * after the strip has handled them.
 */
package com.brinevik.applib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinevik.applib.utils.DimeConvertUtils;

import java.util.List;

/**
 * Scrollable row of tabs for a ViewPager. The tab views come from
 * SlidingTabViewPageStateFragmentAdapter.loadView; tapping a tab selects its page, and the
 * selected tab is marked as selected and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int UNDERLINE_COLOR = 0xFF2196F3;
    private static final float UNDERLINE_HEIGHT_DP = 2;

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition = 0;
    private Paint underlinePaint;
    private int underlineHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Few tabs are stretched to the full width; many tabs scroll.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        underlinePaint = new Paint();
        underlinePaint.setColor(UNDERLINE_COLOR);
        // Converted once here and truncated to int: 2 dp at density 1.5 gives 3 px, at density
        // 1.33 gives 2 px (2.66 cut down).
        underlineHeight = (int) DimeConvertUtils.Dp2Px(context, UNDERLINE_HEIGHT_DP);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Adds a listener instead of replacing one, so binding the same pager twice attaches two
        // PageListeners.
        pager.addOnPageChangeListener(new PageListener());
    }

    /**
     * Receives the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Replaces the tabs, one view per page in page order.
     */
    public void setTabViews(List<View> tabViews) {
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabViews.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            View tab = tabViews.get(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Weight 1 with WRAP_CONTENT width: when fillViewport stretches the row, the leftover
            // width is shared equally among the tabs.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Takes the pager's current page so the new tabs start with the right one selected; pager
        // must already be set here.
        currentPosition = pager.getCurrentItem();
        updateSelected();
    }

    private void updateSelected() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
        // Redraws so dispatchDraw moves the underline to the newly selected tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the tabs so their backgrounds do not cover it.
        View tab = tabsContainer.getChildAt(currentPosition);
        // getChildAt gives null when currentPosition is outside the tabs, e.g. before any tabs are
        // set, and then no underline is drawn.
        if (tab != null) {
            // The canvas is in scrolled content coordinates, so the underline moves with its tab;
            // it covers the bottom underlineHeight pixels.
            canvas.drawRect(tab.getLeft(), getHeight() - underlineHeight, tab.getRight(), getHeight(),
                    underlinePaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The delegate is read on each event, so a listener set after setViewPager still gets
            // every later event.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updateSelected();
            // Brings the selected tab to the middle when the tabs scroll.
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // A tab at left 500 and width 100 in a 400-wide strip scrolls to 500 - 150 = 350,
                // putting it at 150..250 on screen; smoothScrollTo clamps targets below 0 or past
                // the end.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
