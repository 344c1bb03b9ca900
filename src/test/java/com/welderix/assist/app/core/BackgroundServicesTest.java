/*
 * Checks Utils.startServices and the broadcasts that lead to it, as seen through Robolectric's
 * shadows. AppDriver.startedServices drains the queue of started-service intents, so each read
 * sees only the starts made since the previous read. Notification access is granted by writing the
 * listener's component into the secure setting, and the ActivityManager shadow's service list
 * decides whether the listener counts as running. Each broadcast is followed by idling the main
 * looper, so the receivers have run before the assertions.
 */
package com.welderix.assist.app.core;

import static com.welderix.assist.app.api.AppDriver.startedServices;
import static com.welderix.assist.app.api.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.welderix.assist.R;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.activities.NotificationAccessActivity;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;
import com.welderix.assist.app.detectors.CalendarDetector;
import com.welderix.assist.app.detectors.web.WebActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The background services: how they start (with the notification-access screen or a
 * notification), at boot, when the paired watch connects, and the notification-access screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * The paired unit in the connection test, and the device carried by every connection-state
     * intent.
     */
    private static final String WATCH = "B0:C5:CA:D0:00:02";
    /**
     * The order in which startServices starts these services; assertEquals on lists compares the
     * order too.
     */
    private static final List<String> SERVICES =
            Arrays.asList(NotificationAggregatorService.class.getName(), WebActionListener.class.getName(),
                    CalendarDetector.class.getName());

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager holds the notifications that the tests read back by id.
     */
    private final NotificationManager mNotifications =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // storing a unit id reports the paired phone to the web API
        WebApiSession.start();
    }

    // Without notification access, the services start and a notification asks to enable it
    @Test
    public void startWithoutNotificationAccessPostsTheEnableNotification() {
        // Access has not been granted here, so the enable prompt is expected instead of the toggle
        // prompt.
        Utils.startServices(mApp, false);

        // Exactly these three services, in this order, and nothing else since the queue was last
        // drained.
        assertEquals(SERVICES, startedServices());
        // The prompt is posted with notification id 0.
        Notification notification = shadowOf(mNotifications).getNotification(0);
        assertEquals(mApp.getString(R.string.enable_notification_access_notification),
                shadowOf(notification).getContentText());
        // Tapping the notification opens the system screen for notification listeners.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    // Access granted but the listener not running asks to toggle it; a running listener needs nothing
    @Test
    public void startWithNotificationAccessAsksOnlyWhileTheListenerIsNotRunning() {
        // Access is granted, but no running service is listed yet, so startServices asks the user
        // to toggle access.
        grantNotificationAccess();
        Utils.startServices(mApp, false);
        assertEquals(mApp.getString(R.string.toggle_notification_access_notification),
                shadowOf(shadowOf(mNotifications).getNotification(0)).getContentText());

        // Cleared so the size check below counts only what the second start posts.
        mNotifications.cancelAll();
        // A running-service entry for NotificationHandlerService makes the listener appear to be
        // running.
        ActivityManager.RunningServiceInfo listener = new ActivityManager.RunningServiceInfo();
        listener.service = new ComponentName(mApp, NotificationHandlerService.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(listener));
        Utils.startServices(mApp);
        // With access granted and the listener running, nothing is posted and no screen is opened.
        assertEquals(0, shadowOf(mNotifications).size());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Six because the queue has not been drained in this test: three from the first start and
        // three from the second.
        assertEquals(6, startedServices().size()); // three a start
    }

    @Test
    public void bootStartsTheServices() {
        // The boot broadcast alone starts the three services; no unit id or access is set up for
        // it.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SERVICES, startedServices());
    }

    // Only the paired watch's connection starts the services
    @Test
    public void pairedWatchConnectingStartsTheServices() {
        // Stores the paired unit, which the receiver compares with each connecting device.
        UserManager.getInstance().updateUnitId(WATCH);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // An ACL connection of a device other than the paired one starts nothing.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("B0:C5:CA:D0:00:03")));
        assertEquals(0, startedServices().size());
        // The arguments are previous, then new state: this one is the watch disconnecting, which
        // starts nothing.
        broadcast(connectionState(adapter, BluetoothAdapter.STATE_CONNECTED, BluetoothAdapter.STATE_DISCONNECTED));
        assertEquals(0, startedServices().size());

        // Disconnected to connected for the paired watch is the change that starts the services.
        broadcast(connectionState(adapter, BluetoothAdapter.STATE_DISCONNECTED, BluetoothAdapter.STATE_CONNECTED));
        assertEquals(SERVICES, startedServices());
        // An ACL connection of the paired watch starts them too; the queue was drained at the
        // assertion above, so only this broadcast's three starts are counted.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(WATCH)));
        assertEquals(SERVICES, startedServices());
    }

    // The screen tells the user to enable access, or to toggle it once granted, and opens the settings
    @Test
    public void notificationAccessScreenOpensTheListenerSettings() {
        // setup takes the activity through create, start and resume.
        ActivityController<NotificationAccessActivity> controller =
                Robolectric.buildActivity(NotificationAccessActivity.class).setup();
        NotificationAccessActivity activity = controller.get();
        TextView instructions = (TextView) activity.findViewById(R.id.instructions);
        // Without access the screen shows the enable instructions.
        assertEquals(activity.getString(R.string.enable_notification_access), text(instructions));

        // The button opens the same listener settings screen that the notification opens.
        activity.findViewById(R.id.launch_notification_access_screen_button).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        grantNotificationAccess();
        // The screen reads the access setting again on resume, so pausing and resuming shows the
        // toggle text.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.toggle_notification_access), text(instructions));
    }

    private void grantNotificationAccess() {
        // Android keeps the allowed listeners in this secure setting as flattened component names;
        // writing the app's listener there counts as access granted.
        Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(mApp, NotificationHandlerService.class).flattenToString());
    }

    /** A change of the adapter's connection to a device (from, then to). */
    private static Intent connectionState(BluetoothAdapter adapter, int previous, int state) {
        // Carries the watch as the device, with the previous and the new connection state as
        // extras.
        return new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(WATCH))
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state);
    }

    /**
     * Robolectric delivers broadcasts through the main looper, so the receivers run only when it
     * is idled.
     */
    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }
}
