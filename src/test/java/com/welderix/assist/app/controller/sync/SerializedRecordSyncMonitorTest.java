package com.welderix.assist.app.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.data.object.unit.ui.WatchName;
import com.galteria.state.DoNotDisturb;
import com.welderix.assist.app.api.AppDriver;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sync monitor over the SerializedRecord table with its watch (broadcast) and web adapters. */
@RunWith(RobolectricTestRunner.class)
public class SerializedRecordSyncMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void changedRecordsGoToTheWatchUserRecordsToTheWebAndNothingEchoesBack() throws Exception {
        WebApiSession.start();
        WebApiSession.signUp("Secret123");
        new SerializedRecordSyncMonitor(app, resolver).register(new Handler(Looper.getMainLooper()), resolver);

        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        dnd.save(resolver);
        dnd.save(resolver); // same hash: nothing new to pass on
        WatchName name = new WatchName();
        name.setUnitId("AA:AA:AA:AA:AA:AA");
        name.setName("Left");
        name.save(resolver);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.<MessagePayload>asList(dnd, name), toWatch());
        AppDriver.waitFor(() -> webSettings().contains("\"enabled\":true"));

        // copies from the watch are stored without going back to it; the web still learns a user record
        DoNotDisturb watchDnd = new DoNotDisturb();
        watchDnd.applyObjectSync(resolver);
        name.setName("Renamed on the watch");
        name.applyObjectSync(resolver);
        ShadowLooper.idleMainLooper();
        assertEquals(2, toWatch().size());
        AppDriver.waitFor(() -> webSettings().contains("\"enabled\":false"));
        assertFalse(webSettings().contains("watch-name"));
    }

    /** The user's settings on the web API stand-in: the status, then the envelopes. */
    private static String webSettings() {
        return WebApiSession.getAsUser("/api/v1/users/" + UserManager.getInstance().getUserId() + "/settings");
    }

    /** The payloads broadcast to the link, each checked to be an update from the phone to the watch. */
    private List<MessagePayload> toWatch() {
        List<MessagePayload> payloads = new ArrayList<>();
        for (Message message : AppDriver.sentToWatch()) {
            assertEquals("phone>watch " + Message.Action.CREATE_OR_UPDATE,
                    message.getSource() + ">" + message.getDestination() + " " + message.getAction());
            payloads.add(message.getPayload());
        }
        return payloads;
    }
}
