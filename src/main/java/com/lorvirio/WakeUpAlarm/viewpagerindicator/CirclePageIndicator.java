/*
 * Draws page dots for a ViewPager and keeps them in step by acting as the pager's page-change
 * listener. setViewPager registers the view and reads the current page. onPageScrolled and
 * onPageSelected then update the page and scroll fraction, redraw, and pass each event on to an
 * optional second listener. Measuring and drawing both ask the pager's adapter for the page count,
 * so nothing is sized or drawn until a pager is bound.
 */
package com.lorvirio.WakeUpAlarm.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound pager. The filled dot marks the current page and
 * slides towards the next one while the pager scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    /**
     * Faint fill for every dot; mPaintFill draws the current-page dot over it.
     */
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp in pixels; dots sit four radii apart centre to centre, so density 2 gives radius 8 and
     * spacing 32 px.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    /**
     * Gets every pager event after the indicator has handled it.
     */
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Fraction from 0 up to 1 that the pager has scrolled from mCurrentPage towards the next page.
     */
    private float mPageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(Color.argb(100, 255, 255, 255));
        mPaintFill.setColor(Color.WHITE);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing, so the listener is never added twice.
        if (mViewPager == view) return;
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        // An adapter is required because onMeasure and onDraw call getCount on it.
        if (view.getAdapter() == null) throw new IllegalStateException("ViewPager does not have adapter instance.");
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binding must come first, because setCurrentItem throws when no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) throw new IllegalStateException("ViewPager has not been bound.");
        mViewPager.setCurrentItem(item);
        // The dot moves at once instead of waiting for the pager's callback.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the scroll, so while swiping from page 2 to 3 the
        // dot sits at 2 plus the offset.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Clearing the offset makes the dot rest exactly on the selected page.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewPager == null ? 0 : mViewPager.getAdapter().getCount();
        // The width fits count dots four radii apart and the height fits one diameter plus a
        // pixel; resolveSize lets an exact or at-most size from the parent override them.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 4 * mRadius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) return;
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) return;
        float spacing = 4 * mRadius;
        // Centres count slots of one spacing each, then moves half a slot in to the first centre.
        // With width 200, no padding, 3 dots and radius 8, spacing is 32 and left = (200 - 96) / 2
        // + 16 = 68, so the dots sit at 68, 100 and 132.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2f + spacing / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintPage);
        }
        // Page 1 with offset 0.5 draws at left + 1.5 spacing, halfway between the second and third
        // dots.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * spacing, cy, mRadius, mPaintFill);
    }
}
