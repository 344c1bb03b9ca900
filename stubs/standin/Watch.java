// Stand-in for the watch (a Bluetooth device these machines lack): the other end of the phone's RFCOMM link, on Robolectric's Bluetooth shadows.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.galteria.communication.bluetooth.BluetoothConnection;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageConstants;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.ChunkRequest;
import com.galteria.communication.messages.files.FileChunk;
import com.galteria.communication.messages.files.TransferStatus;
import com.galteria.communication.messages.files.TransferStatusBuilder;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.communication.notifications.Utilities;
import com.galteria.communication.requests.DeviceStatusRequest;
import com.galteria.data.object.unit.DeviceStatus;
import com.galteria.data.object.unit.FirmwareProfile;
import com.galteria.phone_state.OlioTimeRequest;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A plain watch at the far end of the phone's serial-port link. {@link #attach()} turns the
 * phone's Bluetooth on, bonds this watch and waits for the phone to connect; the phone still
 * needs the watch's address as its unit id. Frames are those of the phone: [1 byte version 2]
 * [big-endian int32 length][Java-serialised Message]. What the phone sends is kept
 * ({@link #received()}). The watch answers as the phone expects: its WatchProfile when a link
 * opens and a DeviceStatus on a DeviceStatusRequest; it pulls the file of a FirmwareProfile chunk by
 * chunk with ChunkRequests and reports a TransferStatus as it starts (DOWNLOADING) and once the file
 * is whole (DOWNLOADED); on demand it asks for the time, sends any
 * payload (analytics, a record changed on the watch), a garbled frame, or drops the link. Once
 * the phone removes its bond, it drops the link and takes none until it is bonded again.
 * <p>
 * Robolectric's shadow hands the same socket to every caller until it is reset, so the watch
 * takes it first, puts its own pipe behind the phone's output stream, and resets it for the next
 * link once a link ends. One thread serves the link: it writes what is queued and reads the phone.
 */
public class Watch {

    public static final String ADDRESS = "B0:C5:CA:D0:00:01";
    public static final String NAME = "Watch stand-in";
    public static final String FIRMWARE_NAME = "watch-firmware";
    public static final String FIRMWARE_VERSION = "1.0.79";
    public static final int BATTERY_LEVEL = 80;

    private static final int VERSION = 2;

    private final BluetoothDevice device;
    private final List<Message> received = Collections.synchronizedList(new ArrayList<Message>());
    private final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private final Thread thread;
    /** The first link's socket, made before attach returns so that the phone's first connect gets it. */
    private Link first;
    private volatile boolean running = true;
    private volatile boolean dropRequested;
    private volatile boolean linked;
    private volatile int links;
    private volatile FirmwareProfile firmware;

    /** The far end of one link. */
    private static class Link {
        BluetoothSocket socket;
        PipedOutputStream toPhone;
        PipedInputStream fromPhone;
        byte[] pending = new byte[0];
    }

    private Watch() throws ReflectiveOperationException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Object shadowAdapter = shadow(adapter);
        shadowAdapter.getClass().getMethod("setEnabled", boolean.class).invoke(shadowAdapter, true);
        device = adapter.getRemoteDevice(ADDRESS);
        Object shadowDevice = shadow(device);
        shadowDevice.getClass().getMethod("setName", String.class).invoke(shadowDevice, NAME);
        shadowDevice.getClass().getMethod("setBondState", int.class).invoke(shadowDevice, BluetoothDevice.BOND_BONDED);
        // bonded by the phone, so the phone can remove the bond (unpairing)
        shadowDevice.getClass().getMethod("setCreatedBond", boolean.class).invoke(shadowDevice, true);
        shadowAdapter.getClass().getMethod("setBondedDevices", java.util.Set.class)
                .invoke(shadowAdapter, new HashSet<>(Collections.singleton(device)));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "Watch stand-in");
        thread.setDaemon(true);
    }

    /** Makes the watch present, bonded and waiting for the phone's link. */
    public static Watch attach() {
        try {
            Watch watch = new Watch();
            watch.first = watch.openLink();
            watch.thread.start();
            return watch;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Robolectric's Bluetooth shadows are needed", e);
        }
    }

    /** Ends the link, if any, and stops the watch. */
    public void detach() {
        running = false;
        thread.interrupt();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isLinked() {
        return linked;
    }

    /** How many links the phone has opened. */
    public int links() {
        return links;
    }

    /** Every message the phone sent, oldest first. */
    public List<Message> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The payloads of the given type that the phone sent, oldest first. */
    public <T extends MessagePayload> List<T> received(Class<T> type) {
        List<T> payloads = new ArrayList<>();
        for (Message message : received()) {
            if (type.isInstance(message.getPayload())) {
                payloads.add(type.cast(message.getPayload()));
            }
        }
        return payloads;
    }

    /** Sends the payload as an update from the watch (e.g. analytics, a record changed here). */
    public void send(MessagePayload payload) {
        outgoing.add(frame(new Message(Message.Action.CREATE_OR_UPDATE, "watch", "phone", payload)));
    }

    /** Asks the phone for its time; returns the send time that the answer carries back. */
    public long requestTime() {
        OlioTimeRequest request = new OlioTimeRequest();
        request.setRequestTimeSent(System.currentTimeMillis());
        send(request);
        return request.getRequestTimeSent();
    }

    /** Sends a frame of the right version and length whose body is no serialised message. */
    public void sendGarbledFrame() {
        outgoing.add(frame("not a message".getBytes()));
    }

    /** Drops the current link, as a watch out of range does; the next one is accepted. */
    public void dropLink() {
        dropRequested = true;
    }

    private void serve() {
        Link link = first;
        while (running) {
            try {
                if (link == null) {
                    link = openLink();
                }
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // the phone removed the bond (unpairing): the link goes, none is taken until bonded again
                    if (link.socket.isConnected()) {
                        Link next = openLink();
                        closeLink(link);
                        link = next;
                    } else {
                        Thread.sleep(5);
                    }
                } else if (!linked) {
                    if (link.socket.isConnected()) {
                        outgoing.clear();
                        outgoing.add(frame(new Message(Message.Action.CREATE_OR_UPDATE, "watch", "phone", profile())));
                        dropRequested = false;
                        links++;
                        linked = true;
                    } else {
                        Thread.sleep(5);
                    }
                } else if (dropRequested || !link.socket.isConnected()) {
                    // the next link's socket is ready before the phone sees this one end
                    Link next = openLink();
                    closeLink(link);
                    link = next;
                } else if (!outgoing.isEmpty()) {
                    link.toPhone.write(outgoing.poll());
                    link.toPhone.flush();
                } else if (link.fromPhone.available() > 0) {
                    byte[] buffer = new byte[link.fromPhone.available()];
                    int length = link.fromPhone.read(buffer);
                    read(link, Arrays.copyOf(buffer, length));
                } else {
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                // the phone's end is gone: it connects again through the next socket
                if (link != null) {
                    closeLink(link);
                    link = null;
                }
            }
        }
        if (link != null) {
            closeLink(link);
        }
    }

    /** Takes the socket that the phone's next connect gets and puts this watch's pipe behind it. */
    private Link openLink() throws IOException {
        Link link = new Link();
        try {
            Class.forName("org.robolectric.shadows.ShadowBluetoothDevice").getMethod("reset").invoke(null);
            link.socket = device.createRfcommSocketToServiceRecord(BluetoothConnection.SERVICE_UUID);
            Object shadowSocket = shadow(link.socket);
            link.toPhone = (PipedOutputStream) shadowSocket.getClass().getMethod("getInputStreamFeeder").invoke(shadowSocket);
            link.fromPhone = new PipedInputStream(1 << 16);
            shadowSocket.getClass().getMethod("setOutputStream", PipedOutputStream.class)
                    .invoke(shadowSocket, new PipedOutputStream(link.fromPhone));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return link;
    }

    private void closeLink(Link link) {
        linked = false;
        try {
            link.toPhone.close();
            link.fromPhone.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Takes whole frames out of what arrived; a wrong version throws the buffer away. */
    private void read(Link link, byte[] bytes) {
        byte[] all = Utilities.concatenateArrays(link.pending, bytes);
        ByteBuffer buffer = ByteBuffer.wrap(all);
        while (buffer.remaining() >= MessageConstants.MESSAGE_PREQUEL_SIZE) {
            buffer.mark();
            if (buffer.get() != VERSION) {
                buffer.position(buffer.limit());
                break;
            }
            int length = buffer.getInt();
            if (buffer.remaining() < length) {
                buffer.reset();
                break;
            }
            byte[] body = new byte[length];
            buffer.get(body);
            Object message = Utilities.decode(body);
            if (message instanceof Message) {
                received.add((Message) message);
                answer((Message) message);
            }
        }
        link.pending = Arrays.copyOfRange(all, buffer.position(), all.length);
    }

    private void answer(Message message) {
        if (message.getPayload() instanceof DeviceStatusRequest) {
            DeviceStatus status = new DeviceStatus();
            status.setUnitId(ADDRESS);
            status.setBatteryLevel(BATTERY_LEVEL);
            status.setCharging(false);
            send(status);
        } else if (message.getPayload() instanceof FirmwareProfile) {
            firmware = (FirmwareProfile) message.getPayload();
            send(transferStatus(TransferStatus.TransferStatusActivity.DOWNLOADING, 0));
            send(new ChunkRequest(firmware.getFileMetadata().getFileIdentifier(), 0));
        } else if (message.getPayload() instanceof FileChunk && firmware != null) {
            // asks for the bytes after this chunk; at the end that request acknowledges the file
            FileChunk chunk = (FileChunk) message.getPayload();
            int next = chunk.getStartingByte() + chunk.getData().length;
            send(new ChunkRequest(chunk.getFileIdentifier(), next));
            if (next >= chunk.getFileLength()) {
                send(transferStatus(TransferStatus.TransferStatusActivity.DOWNLOADED, 100));
                firmware = null;
            }
        }
    }

    private TransferStatus transferStatus(TransferStatus.TransferStatusActivity activity, int progress) {
        return TransferStatusBuilder.aTransferStatus().setStatus(activity).setProgress(progress)
                .setFileIdentifier(firmware.getFileMetadata().getFileIdentifier()).setVersion(firmware.getVersion())
                .setType("firmware").build();
    }

    private static WatchProfile profile() {
        WatchProfile profile = new WatchProfile();
        profile.setUnitId(ADDRESS);
        profile.setFirmwareName(FIRMWARE_NAME);
        profile.setFirmwareVersion(FIRMWARE_VERSION);
        return profile;
    }

    private static byte[] frame(Message message) {
        return frame(Utilities.encodeWithSerialization(message));
    }

    private static byte[] frame(byte[] body) {
        return ByteBuffer.allocate(MessageConstants.MESSAGE_PREQUEL_SIZE + body.length)
                .put((byte) VERSION).putInt(body.length).put(body).array();
    }

    private static Object shadow(Object real) throws ReflectiveOperationException {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, real);
    }
}
