package com.welderix.assist.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welderix.assist.R;

/**
 * A custom View to display the current battery level of the assistant
 */
public class BatteryLevelView extends ProgressBar {

    /**
     * Default low threshold in percent, used when the layout does not set the first
     * BatteryLevelView attribute.
     */
    private static final int LOW_BATTERY_THRESHOLD_INDICATOR_VALUE = 20;

    /**
     * Constant for use in an array of state values to indicate that the battery is
     * in "low" state.
     */
    private static final int[] LOW_STATE_SET = {R.attr.state_low};

    /**
     * The percent under which the battery icon should indicate a "low". This
     * threshold is configurable, with a default of {@value #LOW_BATTERY_THRESHOLD_INDICATOR_VALUE}
     */
    private int mLowThreshold;

    /**
     * Whether the assistant is currently charging. Defaults to {@code false}.
     */
    private boolean mCharging;

    public BatteryLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attributes =
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.BatteryLevelView, 0, 0);
        // The styleable is read by index 0, so that attribute must stay first in its declaration.
        try {
            // First attribute of the BatteryLevelView styleable
            mLowThreshold = attributes.getInteger(0, LOW_BATTERY_THRESHOLD_INDICATOR_VALUE);
        } finally {
            // Recycled in finally so the TypedArray is returned to the pool even if reading it
            // throws.
            attributes.recycle();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-query drawable state so crossing the low threshold switches the "low" drawable at
        // once.
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (isLow()) {
            // One extra slot is reserved because mergeDrawableStates writes LOW_STATE_SET into
            // spare room at the end of the array.
            final int[] defaultState = super.onCreateDrawableState(extraSpace + 1);
            drawableState = mergeDrawableStates(defaultState, LOW_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    private boolean isLow() {
        // Strictly below: with the default threshold of 20, a progress of 20 is not low but 19 is.
        return getProgress() < mLowThreshold;
    }

    public boolean isCharging() {
        return mCharging;
    }

    public void setCharging(boolean charging) {
        if (mCharging != charging) {
            mCharging = charging;
            refreshDrawableState();
        }
    }

    public int getLowThreshold() {
        return mLowThreshold;
    }

    /**
     * The new threshold is only seen at the next drawable-state refresh, such as the next
     * setProgress.
     */
    public void setLowThreshold(int threshold) {
        mLowThreshold = threshold;
    }
}
