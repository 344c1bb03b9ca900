/*
 * Feeds framed watch messages to a BluetoothMessageManager in arbitrary slices and checks what it
 * dispatches, stores and drops, using the broadcasts Robolectric records. Each test builds frames
 * with frame() and concat(), passes them to readBytes() directly or through read(), and reads
 * results back through dispatched(). dispatched() keeps only chunk-request and media-action
 * broadcasts, in send order. The manager keeps a partial frame between readBytes() calls, so the
 * order of slices within a test matters. The last test calls BluetoothParser.parse directly with
 * an unframed command.
 */
package com.welderix.assist.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.galteria.communication.actions.MediaAction;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.MessageConstants;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.ChunkRequest;
import com.galteria.communication.notifications.Utilities;
import com.galteria.olios.model.SyncEndPoint;
import com.galteria.olios.model.record.SerializedRecord;
import com.galteria.state.DoNotDisturb;

import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The link's read side: bytes as the connection hands them in, framed, decoded and dispatched. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMessageManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothMessageManager manager = new BluetoothMessageManager(null, app);

    @Test
    public void framesSplitAndJoinedAreEachDispatchedOnce() {
        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        byte[] first = frame(2, new ChunkRequest("firmware", 0));
        byte[] stream = concat(first, frame(2, dnd), frame(2, new MediaAction(MediaAction.MediaEvent.NEXT)));

        // The first slice stops inside the header and the second stops one byte short of the first
        // frame's end, so nothing can be dispatched yet.
        read(stream, 0, 3);
        read(stream, 3, first.length - 1);
        assertTrue(dispatched().isEmpty());
        // This slice finishes the first frame, holds the whole do-not-disturb frame and stops
        // seven bytes before the stream's end, inside the media frame. So only the chunk request
        // appears; dispatched() never lists the do-not-disturb record because it is neither a
        // chunk request nor a media action.
        read(stream, first.length - 1, stream.length - 7);
        assertEquals(Arrays.<Serializable>asList(new ChunkRequest("firmware", 0)), dispatched());
        // The last seven bytes complete the media frame, which is dispatched after the chunk
        // request.
        read(stream, stream.length - 7, stream.length);
        assertEquals(Arrays.<Serializable>asList(new ChunkRequest("firmware", 0),
                new MediaAction(MediaAction.MediaEvent.NEXT)), dispatched());

        // the watch's record is stored as coming from the watch and its state broadcast
        DoNotDisturb stored = (DoNotDisturb) SerializedRecord.objectForType("do-not-disturb", null,
                app.getContentResolver());
        assertTrue(stored.isEnabled());
        assertEquals(SyncEndPoint.WATCH, stored.getSourcePointsFlags());
        // With a null receiver, registerReceiver returns the sticky broadcast for this action, so
        // this reads the last DND state sent.
        Intent dndState = app.registerReceiver(null, new IntentFilter("com.welderix.assist.intent.action.UPDATE_DND"));
        assertTrue(dndState.getBooleanExtra("dnd_state", false));
    }

    @Test
    public void garbledFramesAreDroppedAndTheNextFrameIsRead() {
        // 13 bytes: version 2, length 8 and eight ASCII bytes that do not deserialize. The frame
        // is skipped by its length, and the chunk request after it is still dispatched.
        byte[] junk = ByteBuffer.allocate(13).put((byte) 2).putInt(8).put("notjava!".getBytes()).array();
        manager.readBytes(concat(junk, frame(2, new ChunkRequest("a", 1))));
        // a frame of another version throws away everything buffered with it
        manager.readBytes(concat(frame(1, new ChunkRequest("b", 2)), frame(2, new ChunkRequest("c", 3))));
        // Arriving in its own read, d is dispatched, while b and c from the previous read are not.
        manager.readBytes(frame(2, new ChunkRequest("d", 4)));
        assertEquals(Arrays.<Serializable>asList(new ChunkRequest("a", 1), new ChunkRequest("d", 4)), dispatched());
    }

    private void read(byte[] stream, int from, int to) {
        manager.readBytes(Arrays.copyOfRange(stream, from, to));
    }

    /** A message from the watch framed as on the link: version, big-endian body length, body. */
    private static byte[] frame(int version, MessagePayload payload) {
        byte[] body = Utilities.encodeWithSerialization(new MessageBuilder().setSource("watch")
                .setDestination("phone").setPayload(payload).build());
        // The buffer holds exactly the header plus the body, so each frame carries one message and
        // nothing after it.
        return ByteBuffer.allocate(MessageConstants.MESSAGE_PREQUEL_SIZE + body.length).put((byte) version).putInt(body.length).put(body).array();
    }

    private static byte[] concat(byte[]... parts) {
        // Parts are appended in argument order; with no parts the result is an empty array.
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            all = Utilities.concatenateArrays(all, part);
        }
        return all;
    }

    /** The chunk requests and media actions the manager broadcast to their handlers, in order. */
    private List<Serializable> dispatched() {
        List<Serializable> payloads = new ArrayList<>();
        // Robolectric keeps every broadcast the application sent, oldest first, so the returned
        // list keeps dispatch order; broadcasts with other actions are skipped.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.galteria.bluetooth_host.transfer_manager.intent_filter".equals(intent.getAction())) {
                payloads.add(intent.getSerializableExtra("CHUNK_REQUEST_EXTRA"));
            } else if ("com.welderix.MediaAction".equals(intent.getAction())) {
                payloads.add(intent.getSerializableExtra("notification_action"));
            }
        }
        return payloads;
    }

    @Test
    public void aRemoveNotificationCommandNamesItsPackageTagAndId() {
        // 29 bytes: an int 10, then the package and the tag, each as a big-endian int length
        // followed by its bytes (8 and "com.mail", 5 and "inbox"), then the id 42.
        byte[] command = ByteBuffer.allocate(29).putInt(10).putInt(8).put("com.mail".getBytes()).putInt(5)
                .put("inbox".getBytes()).putInt(42).array();
        BluetoothParser.parse(command, app);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the removal must be the last one the
        // parser sent.
        Intent removal = sent.get(sent.size() - 1);
        assertEquals("com.mail", removal.getStringExtra(NotificationHandlerService.PKG));
        assertEquals("inbox", removal.getStringExtra(NotificationHandlerService.NOT_TAG));
        assertEquals(42, removal.getIntExtra(NotificationHandlerService.NOT_ID, -1));
    }
}
