/*
 * Draws a centred row of equal dots, one per page, with the current page's dot in blue and the
 * others in grey. initialize sets the count and requests a new layout because the measured width
 * depends on it. setCurrentPage only redraws because the size stays the same. A current page of 0,
 * or one above the count, matches no dot.
 */
package com.welderix.assist.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welderix.assist.R;

/**
 * A row of page dots. Pages count from 1; page 0 marks no dot as current.
 */
public class PageIndicatorView extends View {

    private static final float DOT_RADIUS_DP = 4;
    private static final float DOT_SPACING_DP = 10;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private final int mCurrentColor;
    private final int mOtherColor;
    private int mPageCount;
    private int mCurrentPage;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels once here: at density 2 a dot has radius 8
        // px and the gaps are 20 px.
        float density = getResources().getDisplayMetrics().density;
        mRadius = DOT_RADIUS_DP * density;
        mSpacing = DOT_SPACING_DP * density;
        mCurrentColor = getResources().getColor(R.color.blue);
        mOtherColor = getResources().getColor(R.color.dove_grey);
    }

    public void initialize(int pageCount) {
        mPageCount = pageCount;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row width is every dot's diameter plus the gaps between the dots. At density 2 with
        // three pages that is 48 + 40 = 88 px before padding. The max keeps zero pages at width 0
        // instead of one negative gap.
        int width = (int) Math.ceil(mPageCount * 2 * mRadius + Math.max(mPageCount - 1, 0) * mSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row is centred in the view.
        float rowWidth = mPageCount * 2 * mRadius + Math.max(mPageCount - 1, 0) * mSpacing;
        // Starts at the first dot's centre, one radius in from the row's left edge, and each step
        // moves one diameter plus one gap.
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int page = 1; page <= mPageCount; page++) {
            mPaint.setColor(page == mCurrentPage ? mCurrentColor : mOtherColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
