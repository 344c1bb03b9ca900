package com.welderix.assist.app.views;

import android.widget.AbsListView;
import android.widget.ToggleButton;

/**
 * Scroll listener which scrolls to the next item and keeps track of scrolling so that the listView
 * can be correctly animated
 */
public class TimeViewScrollListener implements AbsListView.OnScrollListener {

    private static final int SMOOTH_SCROLL_DURATION_MILLIS = 200;

    private final int mPixelOffset;

    private ToggleButton mToggleButton = null;
    private int mPreviousFirstVisibleItem;
    private boolean mIsScrolling;

    public TimeViewScrollListener(int pixelOffset) {
        mPixelOffset = pixelOffset;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        // Any non-idle state counts as scrolling; isScrolling exposes this for animation.
        mIsScrolling = scrollState != SCROLL_STATE_IDLE;

        if (!mIsScrolling) {
            // Once scrolling stops, the list snaps to the row after the first visible one,
            // mPixelOffset pixels from the top. Posting defers this until the state callback
            // returns.
            final int position = view.getFirstVisiblePosition() + 1;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, mPixelOffset,
                            SMOOTH_SCROLL_DURATION_MILLIS);
                }
            });
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // mPreviousFirstVisibleItem starts at 0 and only updates past this check, so nothing is
        // tracked until a toggle button is set.
        if (mToggleButton == null ||
                mPreviousFirstVisibleItem == firstVisibleItem) {
            return;
        }

        // Up here means the first visible index increased.
        boolean scrolledUp = mPreviousFirstVisibleItem < firstVisibleItem;

        // Adapter items must be Integers, and the row after the first visible one must exist.
        int nextItemInView = (Integer) view.getItemAtPosition(firstVisibleItem + 1);

        /* if we scroll up from 11 to 12 or if we scroll down from 12 to 11, then toggle the day/night indicator */
        if (nextItemInView == (scrolledUp ? 12 : 11)) {
            mToggleButton.toggle();
        }

        mPreviousFirstVisibleItem = firstVisibleItem;
    }

    public void setToggleButton(ToggleButton toggleButton) {
        mToggleButton = toggleButton;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }
}
