/*
 * Drives a DetectorManager built over counting Probe detectors, using Robolectric's main looper as
 * the clock. The first test checks the schedule: a detector with a frequency is updated on each
 * tick while shouldUpdate holds, and unregister stops every detector. The second stores a
 * BluetoothStatus record, changes its connection value, and checks that a reconnect updates only
 * the detectors that ask for it, while a disconnect reaches each detector once. The real
 * PhoneSyncConnectionMonitor is included to check what it rebroadcasts.
 */
package com.galteria.olios.detector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.unit.ui.WatchName;
import com.galteria.state.DoNotDisturb;
import com.welderix.assist.app.detectors.PhoneSyncConnectionMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * DetectorManager's timing and its reaction to the link state kept in the BluetoothStatus record, with
 * the service's real resync detector among its detectors.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void periodicUpdatesRunWhileShouldUpdateHoldsAndStopOnUnregister() {
        Probe periodic = new Probe(1000L, false);
        Probe idle = new Probe(1000L, false);
        // A null frequency means the manager schedules no periodic update for this detector, as
        // the zero count after unregister confirms.
        Probe never = new Probe(null, false);
        idle.should = false;
        DetectorManager manager = manager(periodic, idle, never);
        manager.register();
        assertEquals(3, periodic.registers + idle.registers + never.registers);

        // Ticks land on whole multiples of 1000 ms after register: none by 999 ms, the first at
        // 1000 ms, and four in all by 4000 ms.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, periodic.updates);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, periodic.updates);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(4, periodic.updates);
        assertEquals(0, idle.updates);
        // idle's ticks keep running but are skipped while shouldUpdate is false; the flag is read
        // at each tick, so the next tick after it turns true updates.
        idle.should = true;
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, idle.updates);

        manager.unregister();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        // The fifth update came at the 5000 ms tick, before unregister; none follow it.
        assertEquals(5, periodic.updates);
        assertEquals(0, never.updates);
        assertEquals(3, periodic.unregisters + idle.unregisters + never.unregisters);
    }

    @Test
    public void reconnectUpdatesThoseThatAskAndDisconnectTellsAll() {
        BluetoothStatus status = new BluetoothStatus();
        // The link starts at 1, so each later setConnection is measured against this stored value.
        status.setBluetooth3ConnectionStatus(1);
        status.save(context.getContentResolver());
        DoNotDisturb dnd = new DoNotDisturb();
        dnd.save(context.getContentResolver());
        WatchName fromWatch = new WatchName();
        fromWatch.setUnitId("AA:AA:AA:AA:AA:AA");
        // Written through applyObjectSync rather than save, and expected not to be rebroadcast on
        // reconnect, unlike the DoNotDisturb.
        fromWatch.applyObjectSync(context.getContentResolver());
        Probe asks = new Probe(null, true);
        Probe quiet = new Probe(null, false);
        // asks still gets its reconnect update with shouldUpdate false, so reconnect updates do
        // not consult it.
        asks.should = false;
        manager(asks, quiet, new PhoneSyncConnectionMonitor(context)).register();

        // Moving from 1 to 4 is expected to count as neither a reconnect nor a disconnect.
        setConnection(4);
        assertEquals(0, asks.updates + asks.disconnects);
        setConnection(3);
        assertEquals(1, asks.updates);
        assertEquals(Arrays.<MessagePayload>asList(dnd), resent()); // the phone's records catch the watch up
        setConnection(3); // a change that leaves the link connected is no reconnect
        assertEquals(1, asks.updates);
        assertEquals(0, quiet.updates);
        setConnection(0);
        assertEquals(1, asks.disconnects);
        assertEquals(1, quiet.disconnects);
        // Leaving 0 for 1 sends no second disconnect.
        setConnection(1);
        assertEquals(1, quiet.disconnects);
    }

    private void setConnection(int state) {
        BluetoothStatus status = BluetoothStatus.bluetoothStatus(context.getContentResolver());
        status.setBluetooth3ConnectionStatus(state);
        status.save(context.getContentResolver());
        // Runs the posted observer callbacks, so the manager has reacted before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private List<MessagePayload> resent() {
        List<MessagePayload> payloads = new ArrayList<>();
        // Each broadcast sent during the test is expected to carry a Message under the
        // notification extra.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            payloads.add(((Message) intent.getParcelableExtra("notification")).getPayload());
        }
        return payloads;
    }

    private DetectorManager manager(ManagedDetector... detectors) {
        return new DetectorManager(Arrays.asList(detectors), context,
                BluetoothNotificationObserver.Platform.PHONE);
    }

    /** A detector that counts what the manager asks of it. */
    private static class Probe implements ManagedDetector {
        /**
         * These are what the manager reads: a null frequency or a false onReconnect opts the probe
         * out of that kind of update, and should is the shouldUpdate answer, which a test may flip
         * midway.
         */
        final Long frequency;
        final boolean onReconnect;
        boolean should = true;
        int updates;
        int disconnects;
        int registers;
        int unregisters;

        Probe(Long frequency, boolean onReconnect) {
            this.frequency = frequency;
            this.onReconnect = onReconnect;
        }

        @Override
        public void update() {
            updates++;
        }

        @Override
        public void onDisconnect() {
            disconnects++;
        }

        @Override
        public Long updateFrequency() {
            return frequency;
        }

        @Override
        public boolean updateOnReconnect() {
            return onReconnect;
        }

        @Override
        public boolean shouldUpdate() {
            return should;
        }

        @Override
        public void register() {
            registers++;
        }

        @Override
        public void unregister() {
            unregisters++;
        }
    }
}
