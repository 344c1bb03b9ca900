/*
 * Turns horizontal swipes and drags on a row into a slide-to-reveal delete control, where the
 * slider view moves left by up to the measured width of the confirm view behind it. Drag callbacks
 * from the base touch listener set the translation directly. Swipes, taps, the back key, focus
 * loss, scrolling and a navigation bus event animate the slider to fully open or fully closed. One
 * animator listener on the slider shows the confirm view while it moves. When the slider ends
 * open, that listener arms the confirm view's key, focus, scroll and bus listeners; when it ends
 * anywhere else, it hides the confirm view and disarms them.
 */
package com.welderix.assist.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welderix.assist.R;
import com.welderix.assist.app.events.NavigationOpenedEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Logic for OnSwipeTouchListener implementation specific to revealing
 * a delete confirmation view behind a sliding view.
 */
public class DeleteGestureListener extends OnSwipeTouchListener {
    /**
     * Theme colour resolved once from colorPrimaryDark; it is painted on the slider while it is
     * offset or animating, and cleared to 0 when an animation ends.
     */
    final int color;
    final View confirmDeleteView;
    final View sliderView;
    final Bus bus;
    /**
     * Kept in a field so the same instance that was added to the view tree observer can be removed
     * again; any scroll while the slider is open closes it.
     */
    final ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Tracks bus registration so removeListeners can run repeatedly, at each animation start and
     * each drag start, without unregistering twice.
     */
    boolean busRegistered;

    public DeleteGestureListener(
            Context context, Bus bus, View confirmDeleteView, View sliderView) {
        super(context);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        color = typedValue.data;
        this.confirmDeleteView = confirmDeleteView;
        this.sliderView = sliderView;
        this.bus = bus;
        this.scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                closeSlider();
            }
        };
        confirmDeleteView.setVisibility(View.INVISIBLE);
        // The slider's animator is reused by every openSlider and closeSlider call, so this one
        // listener sees the start and end of all of them.
        sliderView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                removeListeners();
                sliderView.setBackgroundColor(color);
                confirmDeleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                sliderView.setBackgroundColor(0);
                // Arms the confirm view only when the animation really reached the open position;
                // an animation ending anywhere else hides it.
                if (isSliderOpen()) {
                    addListeners();
                } else {
                    confirmDeleteView.setVisibility(View.INVISIBLE);
                    removeListeners();
                }
            }
        });
    }

    public boolean isSliderClosed() {
        // Translation never goes above 0, because setSliderOffset clamps to at most 0 and
        // closeSlider animates to 0, so this holds only when the slider is at rest.
        return sliderView.getTranslationX() >= 0;
    }

    public boolean isSliderOpen() {
        // Open means within half a pixel of full opening: with a 200 px confirm view, translation
        // -199.8 gives 0.2 and counts as open, while -150 gives 50 and does not.
        return (sliderView.getTranslationX() + getMaxOpening()) < 0.5f;
    }

    public void closeSlider() {
        sliderView.animate().translationX(0).start();
    }

    public void openSlider() {
        sliderView.animate().translationX(-getMaxOpening()).start();
    }

    public float getMaxOpening() {
        // getMeasuredWidth is 0 until the confirm view has been measured, and with a width of 0
        // the slider cannot move.
        return confirmDeleteView.getMeasuredWidth();
    }

    public float setSliderOffset(float requestedOffset) {
        // Clamps the offset to the range from -maxOpening to 0: with a width of 200, a request of
        // -250 becomes -200 and a request of 30 becomes 0.
        float offset = Math.min(0.0f, Math.max(requestedOffset, -getMaxOpening()));
        sliderView.setTranslationX(offset);
        sliderView.setBackgroundColor(color);
        return offset;
    }

    private void addListeners() {
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    closeSlider();
                    handled = true;
                }
                return handled;
            }
        };
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    closeSlider();
                }
            }
        };
        // Registered only while the slider is open, so a NavigationOpenedEvent closes this row;
        // removeListeners unregisters it again.
        bus.register(DeleteGestureListener.this);
        busRegistered = true;
        confirmDeleteView.setOnKeyListener(keyListener);
        confirmDeleteView.setOnFocusChangeListener(focusChangeListener);
        confirmDeleteView.setFocusableInTouchMode(true);
        confirmDeleteView.setFocusable(true);
        // The confirm view takes focus so that losing it, or a back key press, closes the slider.
        confirmDeleteView.requestFocus();
        confirmDeleteView.setEnabled(true);
        confirmDeleteView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    private void removeListeners() {
        if (busRegistered) {
            bus.unregister(this);
            busRegistered = false;
        }
        confirmDeleteView.getRootView().setFocusableInTouchMode(false);
        confirmDeleteView.setOnFocusChangeListener(null);
        confirmDeleteView.setOnKeyListener(null);
        confirmDeleteView.setFocusable(false);
        confirmDeleteView.setFocusableInTouchMode(false);
        confirmDeleteView.setEnabled(false);
        confirmDeleteView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public boolean onSwipeLeft() {
        sliderView.setSelected(false);
        DeleteGestureListener.this.openSlider();
        return true;
    }

    @Override
    public boolean onSwipeRight() {
        sliderView.setSelected(false);
        DeleteGestureListener.this.closeSlider();
        return true;
    }

    @Override
    public boolean onClick() {
        boolean handled = false;
        if (!isSliderClosed()) {
            closeSlider();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onStartDrag() {
        // A drag starts from wherever the slider is: listeners are disarmed and any running
        // animation is cancelled so it does not fight the finger.
        removeListeners();
        sliderView.animate().cancel();
        // Stops ancestor views from intercepting the following touch events while the row is being
        // dragged.
        sliderView.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onEndDrag() {
        // After a fling, the swipe handler has already started an animation, so snapping is
        // skipped; otherwise anything short of fully open snaps closed.
        if (!this.isFlinging) {
            if (!isSliderOpen()) {
                DeleteGestureListener.this.closeSlider();
            } else {
                DeleteGestureListener.this.openSlider();
            }
        }

        return super.onEndDrag();
    }

    @Override
    public boolean onDrag(float deltaX, float deltaY) {
        sliderView.getParent().requestDisallowInterceptTouchEvent(true);
        // deltaX is measured from the previous move event, so it is added to the current
        // translation.
        float newPosition = sliderView.getTranslationX() + deltaX;
        setSliderOffset(newPosition);
        if (!isSliderClosed()) {
            confirmDeleteView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Subscribe
    public void onNavigationOpen(NavigationOpenedEvent event) {
        DeleteGestureListener.this.closeSlider();
    }
}
