/*
 * Screen that sends the user to the system notification-listener settings and shows instructions
 * that match whether access is already granted.
 */
package com.welderix.assist.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.core.Utils;

public class NotificationAccessActivity extends AppCompatActivity {

    @InjectView(R.id.instructions) TextView mInstructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_access);
        // Must follow setContentView, because injection looks the views up in the inflated layout.
        ButterKnife.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume so the text updates when the user comes back from the settings
        // screen after toggling access.
        boolean isAccessGranted = Utils.isNotificationAccessGranted(this);
        mInstructions.setText(!isAccessGranted ? R.string.enable_notification_access : R.string.toggle_notification_access);
    }

    @OnClick(R.id.launch_notification_access_screen_button)
    public void launchNotificationAccessScreen() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // Opens the settings screen in its own task rather than on top of this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
