package com.welderix.assist.app.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galteria.communication.messages.Message;
import com.galteria.data.object.assistant.rule.SilenceNotificationsRule;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.welderix.assist.R;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.api.models.EditableRule;
import com.welderix.assist.app.api.models.SilenceNotificationsRuleWrapper;
import com.welderix.assist.app.controller.WatchAnalytics;
import com.welderix.assist.app.core.OlioApplication;
import com.welderix.assist.app.core.RulesUtil;
import com.welderix.assist.app.views.RuleOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Watch;

/** Test support: runs the main looper, taps and reads screens, brings the watch's link up. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds (the app's real threads: Retrofit, the link, loaders). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
    }

    /** Runs the main looper, animations included, for 3 s of its clock while background work finishes. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap, then the main looper settles. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The shown texts (switches and check boxes aside), in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view.getAlpha() > 0) {
            if (view instanceof TextView && !(view instanceof CompoundButton) && ((TextView) view).length() > 0) {
                texts.add(text(view));
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The activity's top-level screen. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A view of the fragment in the container, or null while it has none or no view. */
    public static View view(FragmentActivity activity, int containerId, int viewId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(viewId);
    }

    /** A view of the sub-screen on top. */
    public static <T extends View> T sub(Activity activity, int id) {
        return activity.findViewById(R.id.edit_container).findViewById(id);
    }

    /** The app's singletons outlive a test under Robolectric: the next use makes them again. */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(UserManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WatchAnalytics.class, "sInstance", null);
    }

    /** Starts NotificationAggregatorService and waits for its link to the watch. */
    public static ServiceController<NotificationAggregatorService> link(Watch watch) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ServiceController<NotificationAggregatorService> service =
                Robolectric.buildService(NotificationAggregatorService.class).create().startCommand(0, 1);
        waitFor(() -> watch.isLinked() && BluetoothStatus.bluetoothStatus(resolver).getBluetooth3ConnectionStatus() == 3);
        return service;
    }

    /** The messages broadcast to the watch's link (the bluetooth host's notification_receiver action), in order. */
    public static List<Message> sentToWatch() {
        List<Message> messages = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.welderix.bluetooth_host.notification_receiver".equals(intent.getAction())) {
                messages.add(intent.getParcelableExtra("notification"));
            }
        }
        return messages;
    }

    /** Wi-Fi connected, as ConnectivityManager tells it. */
    public static void wifiConnected() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The services started since the last look. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** The labels of the watch tracker's events with this action. */
    public static List<String> watchEvents(String action) {
        List<String> labels = new ArrayList<>();
        for (Map<String, String> hit : OlioApplication.getApplication().getWatchTracker().getHits()) {
            if (action.equals(hit.get("&ea"))) {
                labels.add(hit.get("&el"));
            }
        }
        return labels;
    }

    /** A silence rule as the editor's "Add rule" makes it, stored. */
    public static SilenceNotificationsRule storeRule(ContentResolver resolver, String category, String context,
                                                     String... exceptions) {
        EditableRule editable = RulesUtil.createRule(RulesUtil.SilenceNotifications);
        editable.setStep1(Arrays.asList(new RuleOption(category, 0)));
        editable.setStep2(Arrays.asList(new RuleOption(context, 1)));
        editable.setStep3(RulesUtil.createRulesOptionsFromStrings(Arrays.asList(exceptions)));
        SilenceNotificationsRule rule = ((SilenceNotificationsRuleWrapper) editable).getRule();
        rule.setObjectId(rule.getObjectId() + category + context);
        rule.save(resolver);
        return rule;
    }
}
