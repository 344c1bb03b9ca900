// Stand-in for the draglinearlayout library's DragLinearLayout (not served by Maven): a LinearLayout whose rows are reordered by dragging their handles.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertical LinearLayout. Pressing the handle of a child added with {@link #addDragView} lets the
 * child follow the finger; once it has moved past half of a draggable neighbour, the two swap
 * places (the neighbour is moved, so the dragged child keeps its touch) and the listener is told.
 * Letting go puts the child back into its slot.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        /**
         * @param firstView      the dragged child
         * @param firstPosition  its index before the swap
         * @param secondView     the neighbour it swapped with
         * @param secondPosition the neighbour's index before the swap (the dragged child's after)
         */
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /** Drag handle of each draggable child. */
    private final Map<View, View> mHandles = new HashMap<>();
    private OnViewSwapListener mSwapListener;
    private ScrollView mContainerScrollView;

    private View mDragged;
    private float mDownRawY;
    /** How far the dragged child's slot has moved since the press, in pixels. */
    private float mSlotShift;
    /** True while a swap moves a neighbour, which stays draggable. */
    private boolean mSwapping;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        mSwapListener = listener;
    }

    /**
     * The ScrollView this layout sits in: it is kept from scrolling during a drag, and scrolled
     * when the finger nears its top or bottom edge.
     */
    public void setContainerScrollView(ScrollView scrollView) {
        mContainerScrollView = scrollView;
    }

    public void addDragView(View child, View dragHandle) {
        addView(child);
        mHandles.put(child, dragHandle);
        final View draggable = child;
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(draggable, event);
            }
        });
    }

    public void removeDragView(View child) {
        removeView(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (mSwapping) {
            return;
        }
        View handle = mHandles.remove(child);
        if (handle != null) {
            handle.setOnTouchListener(null);
        }
        if (child == mDragged) {
            mDragged = null;
        }
    }

    private boolean onHandleTouch(View child, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = child;
                mDownRawY = event.getRawY();
                mSlotShift = 0;
                requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged == child) {
                    dragTo(event.getRawY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragged == child) {
                    child.setTranslationY(0);
                    mDragged = null;
                    requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return false;
        }
    }

    private void dragTo(float rawY) {
        View child = mDragged;
        float offset = rawY - mDownRawY - mSlotShift;
        int index = indexOfChild(child);
        View below = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        View above = index > 0 ? getChildAt(index - 1) : null;
        if (below != null && mHandles.containsKey(below) && offset > fullHeight(below) / 2f) {
            swap(child, index, below, index + 1);
            mSlotShift += fullHeight(below);
        } else if (above != null && mHandles.containsKey(above) && offset < -fullHeight(above) / 2f) {
            swap(child, index, above, index - 1);
            mSlotShift -= fullHeight(above);
        }
        child.setTranslationY(rawY - mDownRawY - mSlotShift);
        scrollContainer(rawY);
    }

    /** Moves the neighbour to the other side of the dragged child. */
    private void swap(View dragged, int draggedIndex, View neighbour, int neighbourIndex) {
        mSwapping = true;
        removeViewInLayout(neighbour);
        addViewInLayout(neighbour, draggedIndex, neighbour.getLayoutParams(), true);
        mSwapping = false;
        requestLayout();
        if (mSwapListener != null) {
            mSwapListener.onSwap(dragged, draggedIndex, neighbour, neighbourIndex);
        }
    }

    private static int fullHeight(View view) {
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            height += ((MarginLayoutParams) params).topMargin + ((MarginLayoutParams) params).bottomMargin;
        }
        return height;
    }

    private void scrollContainer(float rawY) {
        if (mContainerScrollView == null) {
            return;
        }
        int[] location = new int[2];
        mContainerScrollView.getLocationOnScreen(location);
        int edge = mContainerScrollView.getHeight() / 8;
        if (rawY < location[1] + edge) {
            mContainerScrollView.smoothScrollBy(0, -edge);
        } else if (rawY > location[1] + mContainerScrollView.getHeight() - edge) {
            mContainerScrollView.smoothScrollBy(0, edge);
        }
    }
}
