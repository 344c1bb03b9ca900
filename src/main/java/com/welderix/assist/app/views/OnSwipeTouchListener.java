/*
 * Splits raw touch events into two channels that subclasses override: a GestureDetector reports
 * flings as left or right swipes and single taps as clicks, and an inner tracker reports drag
 * start, per-move deltas and drag end. Every event goes to the detector first. The tracker gets an
 * event only when no fling or click has been claimed, and the protected flags are the state the
 * two share. Each hook returns false here, so a plain instance never starts a drag or claims a
 * swipe or tap.
 */
package com.welderix.assist.app.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final TouchListener dragListener;
    /**
     * Set from the return of onSwipeLeft or onSwipeRight and cleared on each down; while it is
     * true, the drag tracker is bypassed.
     */
    protected boolean isFlinging;
    protected boolean isTracking;
    protected boolean isClicking;

    public OnSwipeTouchListener(Context ctx) {
        OnSwipeTouchListener.GestureListener listener = new OnSwipeTouchListener.GestureListener();
        gestureDetector = new GestureDetector(ctx, listener);
        dragListener = new OnSwipeTouchListener.TouchListener();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector must see every event to recognise flings and taps; when the tracker also
        // runs, its result replaces the detector's.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!isFlinging && !isClicking) {
          handled = dragListener.onTouch(v, event);
        }
        return handled;
    }

    public boolean onStartDrag() {
        return false;
    }

    public boolean onEndDrag() {
        return false;
    }

    public boolean onDrag(float deltaX, float deltaY) {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onClick() {
        return false;
    }

    private final class TouchListener implements View.OnTouchListener {

        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getActionMasked();
            boolean handled = true;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    isTracking = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // A drag starts only on a move that differs from the down point on both axes,
                    // so a move with y unchanged does not start it; if onStartDrag returns false,
                    // later moves check again.
                    if (!isTracking && (x != lastX) && (y != lastY)) {
                        isTracking = onStartDrag();
                    }

                    if (isTracking) {
                        // Deltas are taken from the previous move, not the down point: after a
                        // down at x 90, moves at 100, 110 and 105 give deltaX 10, 10 and -5.
                        float deltaX = x - lastX;
                        float deltaY = y - lastY;
                        lastX = x;
                        lastY = y;

                        // A move that changes neither axis still updates the last point but
                        // does not call onDrag.
                        if (deltaX == 0 && deltaY == 0) {
                            break;
                        }

                        handled = onDrag(deltaX, deltaY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isFlinging = false;
                    isClicking = false;
                    // Only a tracked drag gets onEndDrag; an up or cancel with no drag returns
                    // false.
                    if (isTracking) {
                        isTracking = false;
                        handled = onEndDrag();
                    } else {
                        handled = false;
                    }
                    break;
                // Other actions are not handled and leave isTracking as it was.
                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new gesture clears both flags so the tracker runs again.
            isFlinging = false;
            isClicking = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            isFlinging = false;
            // Direction comes only from the sign of the horizontal distance between the down and
            // final events; a fling with no horizontal change calls neither hook and leaves
            // isFlinging false.
            float distanceX = e2.getX() - e1.getX();

            if (distanceX > 0) {
                isFlinging = onSwipeRight();
            } else if (distanceX < 0) {
                isFlinging = onSwipeLeft();
            }

            return isFlinging;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            isClicking = onClick();
            return isClicking;
        }
    }
}
