/*
 * Displays a watch's status: its name, model and image, its battery level with a charging icon,
 * and its Bluetooth connection and do-not-disturb icons. The constructor inflates the layout into
 * this view and binds the child views. Each setter then updates one part of the display. Binding
 * happens only outside edit mode, and every setter relies on the bound fields.
 */
package com.welderix.assist.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.DebugFragment;
import com.welderix.assist.app.activities.MainActivity;

import java.util.Random;

/**
 * This view visualizes the status of the current connected watch.
 */
public class WatchStatusView extends RelativeLayout {

    /**
     * Upper bound of the progress view, reapplied on every setBatteryLevel call.
     */
    private static final int MAX_BATTERY_LEVEL = 100;

    @InjectView(R.id.battery_level_progress_holder) FrameLayout mBatteryLevelProgressContainer;
    @InjectView(R.id.battery_level_progress) BatteryLevelView mBatteryLevelProgress;
    @InjectView(R.id.bluetooth_connection_status_icon) ImageView mBluetoothConnectionStatusIcon;
    @InjectView(R.id.dnd_status_icon) ImageView mDNDStatusIcon;
    @InjectView(R.id.battery_charging_icon) ImageView mBatteryChargingIcon;
    @InjectView(R.id.watch_model_text) TextView mWatchModelText;
    @InjectView(R.id.battery_level_text) TextView mBatteryLevelText;
    @InjectView(R.id.watch_name_text) TextView mWatchNameText;
    @InjectView(R.id.watch_image) ImageView mWatchImage;

    static Random random = new Random();

    public WatchStatusView(Context context) {
        this(context, null, 0);
    }

    public WatchStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_watch_status, this, true);

        if (!isInEditMode()) {
            ButterKnife.inject(this);
        }
    }

    public void setWatchName(CharSequence name) {
        mWatchNameText.setText(name);
    }

    public void setWatchModelName(CharSequence modelName) {
        mWatchModelText.setText(modelName);
    }

    public void setBatteryLevel(int level) {
        // Negative levels clamp to 0, so -1 shows "0%". Values above 100 pass unchanged to both
        // the progress view and the text, and "%%" prints a literal percent sign.
        int percent = Math.max(level, 0);

        mBatteryLevelProgress.setMax(MAX_BATTERY_LEVEL);
        mBatteryLevelProgress.setProgress(percent);

        mBatteryLevelText.setText(String.format("%d%%",percent));
    }

    public void setConnected(boolean connected) {
        // The Bluetooth icon is switched by image level: 1 when connected, 0 otherwise.
        mBluetoothConnectionStatusIcon.setImageLevel(connected ? 1 : 0);

        if (connected) {
            mBatteryLevelProgressContainer.setVisibility(VISIBLE);
            mBatteryLevelText.setVisibility(VISIBLE);
        } else {
            // Disconnecting hides the charging icon, but connecting does not bring it back;
            // setCharging must be called again. The battery views become INVISIBLE, so they keep
            // their layout space.
            mBatteryChargingIcon.setVisibility(GONE);
            mBatteryLevelProgressContainer.setVisibility(INVISIBLE);
            mBatteryLevelText.setVisibility(INVISIBLE);
        }
    }

    public void setDND(boolean dnd) {
        mDNDStatusIcon.setVisibility(dnd ? VISIBLE : INVISIBLE);
    }

    public void setCharging(boolean charging) {
        mBatteryChargingIcon.setVisibility(charging ? VISIBLE : GONE);
    }

    public void setWatchImage(Drawable drawable){
        mWatchImage.setImageDrawable(drawable);
    }

    /**
     * The context must be a MainActivity, otherwise the cast throws ClassCastException.
     */
    @OnClick(R.id.battery_level_progress)
    void debugClick() {
        ((MainActivity) getContext()).startFragment(new DebugFragment());
    }
}
