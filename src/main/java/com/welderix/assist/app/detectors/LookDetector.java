/*
 * Fetches the signed-in user's unit from the web API using the access token and unit id from
 * UserManager, then maps the JSON body to a Unit and downloads the asset bundle named by the
 * unit's current look. The download response carries a DownloadManager id. That id is looked up to
 * find the local file, which is opened read-only and passed to the file system mocker with a fresh
 * random identifier and UI update metadata. The stages form one jdeferred promise chain on a
 * single AndroidDeferredManager, so each stage starts only after the one before it resolves. It is
 * scheduled every five minutes and runs only while shouldUpdate holds.
 */
package com.welderix.assist.app.detectors;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.galteria.communication.messages.files.FileMetadataBuilder;
import com.galteria.communication.messages.olio_updates.UiUpdateBuilder;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.olios.detector.ManagedDetector;
import com.galteria.state.Unit;
import com.galteria.util.ALog;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.detectors.olio.updates.FileSystemAPIMocker;
import com.welderix.assist.app.detectors.web.api.OlioApiException;
import com.welderix.assist.app.detectors.web.api.OlioApiResponse;
import com.welderix.assist.app.detectors.web.api.WebApi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;

/**
 * Every five minutes while the watch is connected, downloads the unit's current look and sends it
 * to the watch.
 */
public class LookDetector implements ManagedDetector {

    /**
     * Used for system services, the content resolver and both web calls; set once in the
     * constructor.
     */
    Context context;

    /**
     * Built once with a broadcast delegate on the same context, so every look this detector sends
     * goes through this one mocker instance.
     */
    private FileSystemAPIMocker olioFileSystemAPIMocker;
    /**
     * Shared by both stages of the chain, the unit lookup and the download.
     */
    private AndroidDeferredManager deferredManager;

    public LookDetector(Context context) {
        super();
        this.context = context;
        deferredManager = new AndroidDeferredManager();

        olioFileSystemAPIMocker = new FileSystemAPIMocker(context,
                new BroadcastDelegate(context));

    }


    @Override
    public void update() {
        // The returned promise is not kept, so results are seen only through the callbacks
        // attached inside the chain.
        downloadAndSendCurrentLook(UserManager.getInstance().getAccessToken());
    }

    @Override
    public void onDisconnect() {

    }

    /**
     * Fetches the unit, downloads its current look and sends the downloaded
     * file to the watch through the filesystem mocker.
     */
    private Promise downloadAndSendCurrentLook(String accessToken) {

        // find the unit, download the current look and update the filesystem
        return deferredManager
                .when(WebApi.find("units",
                        accessToken, UserManager.getInstance().getUnitId(), context))
                .done(new DoneCallback<OlioApiResponse>() {
                    @Override
                    public void onDone(OlioApiResponse result) {
                        // Logs the raw JSON body before the next stage parses it.
                        ALog.v("Successfully received the unit"
                                + result.content);
                    }
                }).then(new DonePipe<OlioApiResponse, OlioApiResponse, OlioApiException, Integer>() {

                    @Override
                    public Promise<OlioApiResponse, OlioApiException, Integer> pipeDone(
                            OlioApiResponse result) {
                        Unit unit;
                        try {
                            // If the body does not parse, the error is rethrown as an
                            // IllegalStateException wrapping the IOException, and no download is
                            // started for it.
                            unit = OlioApi.getInstance().getObjectMapper().readValue(result.content, Unit.class);
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                        // Download the current look
                        return (Promise) deferredManager.when(WebApi.download(
                                unit.getCurrent_look()
                                        .getAsset_bundle_url(),
                                context));

                    }

                }).done(new DoneCallback<OlioApiResponse>() {
                    @Override
                    public void onDone(OlioApiResponse downloadResult) {
                        ALog.v("Finished downloading the file!");
                        // The download stage puts the DownloadManager id in the response content
                        // as a decimal string; a non-numeric string throws NumberFormatException
                        // here.
                        long downloadId = Long
                                .valueOf(downloadResult.content);
                        DownloadManager manager = (DownloadManager) context
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        // Filtering by one id leaves at most one row, and moveToFirst selects it.
                        query.setFilterById(downloadId);
                        Cursor cursor = manager.query(query);
                        cursor.moveToFirst();
                        int columnIndex = cursor
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                        // COLUMN_LOCAL_URI is the URI string of the finished download, which the
                        // content resolver can open below.
                        String uri = cursor.getString(columnIndex);
                        ParcelFileDescriptor inputPFD;
                        try {
                            inputPFD = context.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
                            // Send the file to the Olio
                            String fileIdentifier = UUID.randomUUID().toString();
                            olioFileSystemAPIMocker.checkAndSendUpdate(
                                    new FileInputStream(inputPFD.getFileDescriptor()),
                                    fileIdentifier, new UiUpdateBuilder()
                                            .setFileMetadata(
                                                    new FileMetadataBuilder()
                                                            .setFileIdentifier(
                                                                    fileIdentifier
                                                            )
                                                            .setSource("android")
                                                            .build()
                                            ).build());
                            // Runs after checkAndSendUpdate returns; the FileInputStream passed in
                            // reads from this same descriptor.
                            inputPFD.close();
                        } catch (FileNotFoundException e){
                            ALog.e( "Could not find downloaded file");
                        } catch (IOException e) {
                            ALog.e("Could not close downloaded file");
                        }

                        // Both exceptions above are caught, so the cursor is closed whether or not
                        // the file could be opened.
                        cursor.close();

                    }
                }).progress(new ProgressCallback<Integer>() {
                    @Override
                    public void onProgress(Integer progress) {
                        ALog.v("Download Progress: " + progress);
                    }
                });

    }

    @Override
    public Long updateFrequency() {
        // 300000 ms = 5 × 60 × 1000, five minutes.
        return 300000L;
    }

    @Override
    public boolean updateOnReconnect() {
        // Returns false, so this detector does not ask for a run on reconnect and waits for its
        // five-minute interval.
        return false;
    }

    /**
     * Returns true when the Bluetooth 3 connection status is 3.
     */
    @Override
    public boolean shouldUpdate() {
        return BluetoothStatus.bluetoothStatus(context.getContentResolver())
                .getBluetooth3ConnectionStatus() == 3;
    }

    @Override
    public void register() {

    }

    @Override
    public void unregister() {

    }

}
