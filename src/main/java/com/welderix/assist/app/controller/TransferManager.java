/*
 * Serves files from the app's private storage in chunks, one chunk per request that arrives as a
 * broadcast, and sends each chunk out as a message through a broadcast delegate. `register()` must
 * run before requests can arrive. The receiver takes the `ChunkRequest` extra and passes it to
 * `sendChunkForRequest`. That method lets the superclass send the chunk first. Then, if the
 * firmware update helper holds an active transfer, it updates that record and its observer with
 * progress or completion. The input stream and the file size both come from `openFileInput` on the
 * request's file identifier.
 */
package com.welderix.assist.app.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galteria.communication.filetransfer.FileTransferer;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.files.ChunkRequest;
import com.galteria.communication.messages.files.FileChunk;
import com.galteria.data.object.transfer.FileTransfer;
import com.galteria.data.object.transfer.FileTransferObserver;
import com.galteria.olios.controller.OlioController;
import com.galteria.util.ALog;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;
import com.welderix.assist.app.detectors.BroadcastDelegate;
import com.welderix.assist.app.detectors.MessageBroadcastDelegate;
import com.welderix.assist.app.detectors.firmware.FirmwareUpdateHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TransferManager extends FileTransferer implements OlioController {

    /**
     * Action that the receiver listens for; only senders holding
     * `NotificationHandlerService.BROADCAST_PERMISSION` are delivered to it, as set in
     * `register()`.
     */
    public static final String TRANSFER_MANAGER_INTENT = "com.galteria.bluetooth_host.transfer_manager.intent_filter";
    public static final String CHUNK_REQUEST_EXTRA = "CHUNK_REQUEST_EXTRA";

    /**
     * Created once in the constructor so that `register()` and `unregister()` work on the same
     * instance, which Android needs to match the unregistration.
     */
    private final FileTransferReceiver mFileTransferReceiver;
    private Context mContext;

    private MessageBroadcastDelegate mDelegate;

    public TransferManager(Context context) {
        mDelegate = new BroadcastDelegate(context);
        mContext = context;

        mFileTransferReceiver = new FileTransferReceiver();
    }

    class FileTransferReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The request travels as a serializable extra under `CHUNK_REQUEST_EXTRA`, so senders
            // must put it under that exact key.
            ChunkRequest chunkRequest = (ChunkRequest) intent.getSerializableExtra(CHUNK_REQUEST_EXTRA);
            sendChunkForRequest(chunkRequest);
        }
    }

    /**
     * Overriding to add firmware specific code for watch firmware update
     */
    @Override
    protected void sendChunkForRequest(ChunkRequest request) {
        // The chunk is sent before any firmware bookkeeping, so progress is reported only after
        // the send has been handed off.
        super.sendChunkForRequest(request);

        ALog.d("sendChunkForRequest -- %s", request.getFileIdentifier());

        FirmwareUpdateHelper updateHelper = FirmwareUpdateHelper.getInstance();
        // Progress is tracked only while the helper holds a firmware transfer; any other file is
        // served without status updates.
        FileTransfer metadata = updateHelper.getFirmwareTransfer();
        if (metadata != null) {
            ALog.d("FileTransfer found");
            FileTransferObserver observer = metadata.getObserver();
            // Remaining bytes are file size minus the requested start, and the start is stored as
            // bytes transferred. Example: a 1000-byte file requested at 1000 gives 0, so the
            // status becomes complete; requested at 600 it gives 400, so the status stays in
            // progress with 600 recorded.
            int bytesRemaining = (int) (getFileSize(request) - request.getRequestedStartingByte());
            if (bytesRemaining == 0) {
                // status 4: transfer complete
                updateHelper.updateFirmwareTransfer(4, request.getRequestedStartingByte());
                // The observer is optional; the transfer record is updated whether or not one is
                // attached.
                if (observer != null) {
                    ALog.d("Notify observer download is complete (%d) (%d / %d)",
                            metadata.getStatus(),
                            metadata.getBytesTransferred(),
                            metadata.getFileSize());
                    observer.transferComplete(metadata);
                }
            } else {
                // status 1: transfer in progress
                updateHelper.updateFirmwareTransfer(1, request.getRequestedStartingByte());
                if (observer != null) {
                    ALog.d("Notify observer of download progress (%d) (%d / %d)",
                            metadata.getStatus(),
                            metadata.getBytesTransferred(),
                            metadata.getFileSize());
                    observer.downloadProgress(metadata);
                }
            }
        }
    }

    @Override
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TRANSFER_MANAGER_INTENT);
        // The permission argument limits which broadcasters can reach the receiver; pair every
        // call with `unregister()`.
        mContext.registerReceiver(mFileTransferReceiver, filter, NotificationHandlerService.BROADCAST_PERMISSION, null);
    }

    @Override
    public void unregister() {
        // Android throws `IllegalArgumentException` if the receiver is not currently registered.
        mContext.unregisterReceiver(mFileTransferReceiver);
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    protected void fileTransferComplete(FileTransfer fileTransfer) {

    }

    @Override
    protected FileInputStream getFileInputStreamForRequest(ChunkRequest request) throws IOException {
        // The file identifier is used directly as a file name in the app's private files
        // directory.
        return mContext.openFileInput(request.getFileIdentifier());
    }

    @Override
    protected FileOutputStream getFileOutputStreamForChunk(FileChunk chunk) throws FileNotFoundException {
        return null;
    }

    @Override
    protected void sendFileChunk(FileChunk chunk) {
        // Each chunk becomes the payload of its own message, sent through the delegate built in
        // the constructor.
        Message message = new MessageBuilder().setPayload(chunk).build();
        mDelegate.sendMessage(message);
    }

    @Override
    protected String getSender() {
        return "phone";
    }

    @Override
    protected long getFileSize(ChunkRequest request) {
        // Opens the file only to read its channel size and closes it in the finally block. On any
        // `IOException`, such as a missing file, it logs and returns 0, so `sendChunkForRequest`
        // would then see zero bytes remaining for a request starting at 0.
        FileInputStream input = null;
        try {
            long size;
            try {
                input = mContext.openFileInput(request.getFileIdentifier());
                size = input.getChannel().size();
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            return size;
        } catch (IOException e) {
            ALog.e("Unable to get file size");
        }
        return 0;
    }
}
