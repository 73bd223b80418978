/*
 * Tracks the current page in mCurrentPage from three sources: the pager's current item when bound,
 * each onPageSelected event, and a DataSetObserver that rereads it when the adapter's pages
 * change. setViewPager needs a pager that already has its adapter and must run before
 * setCurrentItem, which drives the pager directly. onMeasure sizes the view from the page count
 * and onDraw centres the row of circles in the padded area, filling the current one in the
 * brighter colour. Page events go on to an optional listener after the indicator has updated.
 */
package com.brinevik.applib.widget.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brinevik.applib.utils.DimeConvertUtils;

/**
 * One circle per page of the bound ViewPager, centred in a row; the current page's circle is
 * filled in another colour.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private static final int PAGE_COLOR = 0x88FFFFFF;
    private static final int CURRENT_PAGE_COLOR = 0xFFFFFFFF;
    private static final float RADIUS_DP = 3;
    private static final float SPACING_DP = 8;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private Paint mPaint;
    private float mRadius;
    private float mSpacing;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // Kept as float pixels: at density 2, 3 dp gives 6 px and 8 dp gives 16 px.
        mRadius = DimeConvertUtils.Dp2Px(context, RADIUS_DP);
        mSpacing = DimeConvertUtils.Dp2Px(context, SPACING_DP);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Redraws when the adapter's pages change.
        mViewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Also set here because the pager sends no selection event when the item is already
        // current.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        mCurrentPage = mViewPager.getCurrentItem();
        // A new layout is needed because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Zero before binding or without an adapter, so measuring and drawing still work then.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // With 3 pages, radius 6, spacing 16 and no padding: 36 + 32 = 68, plus 1 after the cast
        // gives 69 px; Math.max keeps the gap term at 0 with no pages.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mSpacing) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
        // resolveSize lets an exact or at-most spec from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Returning here also keeps (count - 1) below from going negative.
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        // With a 200-wide view, no padding and a 68-wide row, the row starts at (200 - 68) / 2 =
        // 66.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Centres step by one diameter plus the gap: with radius 6 and spacing 16 they fall at
            // left+6, left+28 and left+50.
            float cx = left + mRadius + i * (2 * mRadius + mSpacing);
            mPaint.setColor(i == mCurrentPage ? CURRENT_PAGE_COLOR : PAGE_COLOR);
            canvas.drawCircle(cx, cy, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
