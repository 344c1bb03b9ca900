/*
 * Callbacks for one file transfer; FileTransfer keeps an instance in its transient observer field,
 * so it is never stored and must be set again after a transfer is loaded.
 */
package com.galteria.data.object.transfer;

import android.content.Context;

/**
 * Told about the progress of a file transfer.
 */
public interface FileTransferObserver {

    int transferType();

    String getFileName();

    String getIncomingFileDestination();

    void setContext(Context context);

    void processFile(FileTransfer transfer);

    void didStartDownload(FileTransfer transfer);

    void downloadProgress(FileTransfer transfer);

    void transferComplete(FileTransfer transfer);
}
