/*
 * Decides whether the watch needs new firmware, downloads the firmware zip over Wi-Fi into a cache
 * folder, checks its MD5 against the server's hash, and sends the file with a firmware profile
 * message through a BroadcastDelegate. A single shared instance holds the context, the file paths,
 * the download flag and the current FileTransfer record, so initialize must run before any method
 * that uses them. Control flows from getFirmwareUpdate to checkFileHash, which either resends the
 * profile or transfer, or goes to downloadAndSendFirmwareUpdate and then sendFirmwareUpdateFile.
 * The methods at the end let other code read and change the stored transfer's status, progress and
 * observer through the content resolver.
 */
package com.welderix.assist.app.detectors.firmware;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.galteria.communication.filetransfer.Utilities;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.FileMetadataBuilder;
import com.galteria.communication.messages.unit.WatchProfile;
import com.galteria.data.object.transfer.FileTransfer;
import com.galteria.data.object.transfer.FileTransferBuilder;
import com.galteria.data.object.transfer.FileTransferObserver;
import com.galteria.data.object.unit.FirmwareProfile;
import com.galteria.data.object.unit.FirmwareProfileBuilder;
import com.galteria.state.Firmware;
import com.galteria.state.Unit;
import com.galteria.util.ALog;
import com.galteria.util.FileHash;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.detectors.BroadcastDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirmwareUpdateHelper {

    public static final String EXTRA_AVAILABLE_FIRMWARE_VERSION = "available_firmware_version";
    public static final String EXTRA_AVAILABLE_FIRMWARE_NAME = "available_firmware_name";
    /**
     * Each announcement is sent as a sticky broadcast with this action, carrying the firmware
     * version and name in the two extras above.
     */
    public static final String ACTION_FIRMWARE_UPDATE_AVAILABLE = "com.welderix.assist.intent.action.FIRMWARE_AVAILABLE";


    /**
     * Created on the first getInstance call; initialize then fills in its fields.
     */
    private static FirmwareUpdateHelper sInstance;

    /**
     * Set by initialize, and it ends with a separator so a file name can be appended directly.
     */
    private String firmwareUpdateDirectory;
    /**
     * Also used as the FileTransfer file identifier when records are looked up or removed.
     */
    private String firmwareUpdateFileName = "olio-firmware.zip";
    private String firmwareUpdateFileFullPath;

    private Context mContext;
    private BroadcastDelegate mDelegate;

    /**
     * Stops a second download from starting while one is running. It is set before the task starts
     * and cleared in onPostExecute.
     */
    private boolean mIsDownloading = false;

    /**
     * In-memory copy of the stored transfer record. A null value makes checkFileHash rebuild the
     * transfer instead of resending only the profile.
     */
    private FileTransfer mFirmwareTransfer = null;

    /**
     * The unit id from UserManager is used as the key both for the API request and for the
     * WatchProfile lookup.
     */
    public String getUnitMacAddress() {
        return UserManager.getInstance().getUnitId();
    }


    @NonNull
    public static FirmwareUpdateHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FirmwareUpdateHelper();
        }
        return sInstance;
    }

    /**
     * Writes into sInstance rather than this and returns it. Example: with a cache dir C, the file
     * path becomes C/firmware_updates/olio-firmware.zip.
     */
    public FirmwareUpdateHelper initialize(Context context) {
        sInstance.mContext = context;
        sInstance.firmwareUpdateDirectory = context.getCacheDir().getAbsolutePath() + File.separator + "firmware_updates" + File.separator;
        sInstance.firmwareUpdateFileFullPath = sInstance.firmwareUpdateDirectory + firmwareUpdateFileName;
        // This BroadcastDelegate is built here, so it is not the one that FirmwareDetector passes
        // to its mocker.
        sInstance.mDelegate = new BroadcastDelegate(context);
        return sInstance;
    }

    public void getFirmwareUpdate() {
        if (mContext == null) {
            ALog.e("You must initialize with a context first.");
            return;
        }

        // The result arrives later through the callback, so this method returns before any check
        // or download happens.
        OlioApi.getInstance().getUnitDetails(getUnitMacAddress(), new Callback<Unit>() {
            @Override
            public void success(Unit unit, Response response) {
                ALog.d(unit.toString());
                // The unit is stored before the comparison, so it is saved even when nothing else
                // happens.
                unit.save(mContext.getContentResolver());
                WatchProfile watchProfile = WatchProfile.get(mContext.getContentResolver(), getUnitMacAddress());
                // If either the profile or the server firmware is missing, the comparison is
                // skipped and the code falls through to the hash check.
                if (watchProfile != null && unit.getFirmware() != null) {
                    ALog.d("Watch: %s %s  Server: %s %s", watchProfile.getFirmwareName(), watchProfile.getFirmwareVersion(), unit.getFirmware().getName(), unit.getFirmware().getVersion());

                    if ("unknown".equals(watchProfile.getFirmwareVersion())) {
                        ALog.i("WatchProfile is still unknown.  Proceed to validate and send firmware.");
                    } else if (unit.getFirmware().getVersion().equals(watchProfile.getFirmwareVersion()) && unit.getFirmware().getName().equals(watchProfile.getFirmwareName())) {
                        ALog.v("Watch already has this firmware.");
                        removeAllFirmwareTransfers();
                        mContext.sendStickyBroadcast(new Intent(ACTION_FIRMWARE_UPDATE_AVAILABLE).putExtra(EXTRA_AVAILABLE_FIRMWARE_VERSION,unit.getFirmware().getVersion()).putExtra(EXTRA_AVAILABLE_FIRMWARE_NAME,unit.getFirmware().getName()));
                        return;
                    }

                }
                // The server's assigned firmware takes priority over the product's default. When
                // both are null, nothing is sent.
                if (unit.getFirmware() != null) {
                    checkFileHash(unit.getFirmware());
                } else if (unit.getProduct() != null) {
                    checkFileHash(unit.getProduct().getDefaultFirmware());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ALog.d("Failed to get the unit details");
            }
        });

    }

    public void checkFileHash(final Firmware firmware) {
        File localFirmwareUpdateFile = new File(firmwareUpdateFileFullPath);
        String firmwareHash = firmware.getFirmwareHash();
        ALog.d(firmwareHash);
        // The cached file's MD5 is compared with the server hash to decide whether a new download
        // is needed.
        String localFileHash = FileHash.md5(localFirmwareUpdateFile);

        if (firmwareHash.equals(localFileHash)) {
            // A matching file with no transfer record in memory gets a fresh transfer and a full
            // resend. Otherwise only the profile message is sent again.
            if (mFirmwareTransfer == null) {
                ALog.w("File hash matched but transfer is missing.  Recreating...");
                sendFirmwareUpdateFile(firmware);
            } else {
                ALog.d("File hash matched. Sending firmware profile again.");
                sendFirmwareUpdateProfile(localFirmwareUpdateFile, firmware);
            }
            // This broadcast is sent in both branches of a hash match.
            mContext.sendStickyBroadcast(new Intent(ACTION_FIRMWARE_UPDATE_AVAILABLE).putExtra(EXTRA_AVAILABLE_FIRMWARE_VERSION,firmware.getVersion()).putExtra(EXTRA_AVAILABLE_FIRMWARE_NAME,firmware.getName()));

        } else {
            ALog.d("File hash didn't match. Downloading the latest firmware file from the backend");
            downloadAndSendFirmwareUpdate(firmware);
        }
    }


    private void downloadAndSendFirmwareUpdate(final Firmware firmware) {
        final String firmwareUrl = firmware.getFirmwareUrl();
        ALog.d(firmwareUrl);
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without Wi-Fi, or while a download is running, the method returns without any action,
        // and a later getFirmwareUpdate call tries again.
        if (!mIsDownloading && connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            // The folder is cleared before downloading, so the cached file's hash no longer
            // matches until a download completes.
            Utilities.clearDirectory(firmwareUpdateDirectory);
            mIsDownloading = true;
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // This runs on a background thread. Any IOException from the download turns
                    // into a false result instead of being thrown.
                    Boolean success = true;
                    try {
                        downloadUrl(firmwareUrl, firmwareUpdateFileFullPath);
                    } catch (IOException ioe) {
                        ALog.d("IOE: %s", ioe.getLocalizedMessage());
                        success = false;
                    }
                    return success;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The flag is cleared whether the download succeeded or failed, so the next
                    // check can start again.
                    mIsDownloading = false;
                    if (result) {
                        ALog.d("Finished downloading the Firmware, sending to the watch");
                        // sendFirmwareUpdateFile checks the hash once more before it sends
                        // anything.
                        sendFirmwareUpdateFile(firmware);
                        mContext.sendStickyBroadcast(new Intent(ACTION_FIRMWARE_UPDATE_AVAILABLE).putExtra(EXTRA_AVAILABLE_FIRMWARE_VERSION,firmware.getVersion()).putExtra(EXTRA_AVAILABLE_FIRMWARE_NAME,firmware.getName()));
                    } else {
                        ALog.d("Failure downloading the Firmware update file");
                    }
                }
            }.execute();
        }
    }

    /**
     * Streams the response body into filePath in chunks of up to 1024 bytes, creating the folder
     * if it is absent. Failures are thrown as IOException.
     */
    private boolean downloadUrl(String urlString, String filePath) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.connect();

        InputStream input = connection.getInputStream();
        File dir = new File(firmwareUpdateDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        OutputStream output = new FileOutputStream(filePath);
        byte data[] = new byte[1024];

        int length;

        try {
            while ((length = input.read(data)) != -1) {
                output.write(data, 0, length);
            }
        } finally {
            output.close();
            input.close();
            connection.disconnect();
        }
        return true;
    }

    /**
     * Copies the stream into an app-private file named newIdentifier, replacing any earlier copy
     * because of MODE_PRIVATE, and then sends the payload. Both streams are closed in finally.
     */
    private void checkAndSendUpdate(FileInputStream updatedFile, String newIdentifier, MessagePayload potentialPayload) {
        //make sure there is a file
        if (updatedFile != null) {

            OutputStream output = null;
            try {
                output = mContext.openFileOutput(newIdentifier, Context.MODE_PRIVATE);
                Utilities.copyFile(updatedFile, output);
                // The message is built and sent only after the copy has finished without an
                // IOException.
                Message message = new MessageBuilder().setAction(Message.Action.CREATE_OR_UPDATE).setPayload(potentialPayload).build();
                mDelegate.sendMessage(message);
            } catch (IOException ioe) {
                ALog.e("Error copying file from public to private olio directory", ioe);
            } finally {
                try {
                    if (updatedFile != null) {
                        updatedFile.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ioe) {
                    ALog.e("Error copying file from public to private olio directory", ioe);
                }
            }
        }
    }

    /**
     * Opens the file for the stream overload. If the file cannot be opened, the error is logged
     * and nothing is copied or sent.
     */
    private void checkAndSendUpdate(File updatedFile, String newIdentifier, MessagePayload potentialPayload) {
        //make sure there is a file
        try {
            checkAndSendUpdate(new FileInputStream(updatedFile), newIdentifier, potentialPayload);
            ALog.d("Sent file: " + updatedFile);
        } catch (FileNotFoundException e) {
            ALog.e("Couldn't find this file", e);
        } catch (NullPointerException npe) {
            ALog.e("No file in this directory", npe);
        }
    }

    /**
     * The MD5 placed in the metadata is the server's hash, not one computed here, and the file
     * identifier is the file's name.
     */
    private FirmwareProfile buildFirmwareProfile(Firmware firmware, File firmwareFile) {
        FirmwareProfile profile = FirmwareProfileBuilder.aFirmwareProfile()
                .setVersion(firmware.getVersion())
                .setName(firmware.getName())
                .setFileMetadata(new FileMetadataBuilder()
                        .setSource("android")
                        .setFileIdentifier(firmwareFile.getName())
                        .setFileLength((int) firmwareFile.length())
                        .setMd5Hash(firmware.getFirmwareHash())
                        .build()
                ).build();
        return profile;
    }

    /**
     * Sends the profile message only, with no file copy. It is used when the cached file already
     * matches and a transfer exists.
     */
    private void sendFirmwareUpdateProfile(File firmwareFile, Firmware firmware) {
        Message message = new MessageBuilder().setAction(Message.Action.CREATE_OR_UPDATE).setPayload(buildFirmwareProfile(firmware, firmwareFile)).build();
        mDelegate.sendMessage(message);
    }

    private void sendFirmwareUpdateFile(Firmware firmware) {
        File firmwareFile = new File(firmwareUpdateFileFullPath);
        String firmwareFileHash = FileHash.md5(firmwareFile);
        // A mismatch is logged and nothing is sent, and no transfer record is created.
        if (!firmwareFileHash.equals(firmware.getFirmwareHash())) {
            ALog.e("Hash for downloaded file does not match expected hash");
        } else {
            // Old records are removed first, so only the new transfer (0 bytes, status 0, no
            // observer) is stored for this identifier.
            removeAllFirmwareTransfers();
            mFirmwareTransfer = FileTransferBuilder.aFileTransfer().setBytesTransferred(0)
                    .setFileIdentifier(firmwareFile.getName())
                    .setFileSize((int) firmwareFile.length())
                    .setExpectedHash(firmwareFileHash)
                    .setStatus(0)
                    .setObserver(null)
                    .build();
            ALog.d("created new fileTransfer object: %s", mFirmwareTransfer.toString());
            FileTransfer.firstOrCreateTransfer(mFirmwareTransfer, mContext.getContentResolver());
            // The file name is used both as the private copy's name and as the transfer
            // identifier, so the copy and the record share the same key.
            checkAndSendUpdate(firmwareFile, firmwareFile.getName(), buildFirmwareProfile(firmware, firmwareFile));
        }
    }

    //everything below this point has to do with managing the status of the FileTransfer

    public FileTransfer getFirmwareTransfer() {

        // Loads the stored record by file identifier only when none is held in memory. The result
        // can still be null.
        if (mFirmwareTransfer == null && mContext != null) {
            mFirmwareTransfer = FileTransfer.transferForFileIdentifier(firmwareUpdateFileName, mContext.getContentResolver());
        }
        return mFirmwareTransfer;
    }

    /**
     * Returns only the cached reference and never reads the content resolver.
     */
    public FileTransfer getFirmwareTransferInMem() {
        return mFirmwareTransfer;
    }


    public int updateFirmwareTransfer(int status, int bytesTransfered) {
        // A pausedReason of 0 is passed when the caller does not give one.
        return updateFirmwareTransfer(status, bytesTransfered, 0);
    }

    /**
     * Returns 0 when there is no record or no context. Otherwise it returns the result of
     * FileTransfer.update.
     */
    public int updateFirmwareTransfer(int status, int bytesTransfered, int pausedReason) {
        if (mFirmwareTransfer == null) {
            getFirmwareTransfer();
            if (mFirmwareTransfer == null) {
                return 0;
            }
        }
        if (mContext == null) return 0;
        // Locking on the record keeps concurrent progress reports from mixing their three setters
        // with the update call.
        synchronized (mFirmwareTransfer) {
            mFirmwareTransfer.setBytesTransferred(bytesTransfered);
            mFirmwareTransfer.setStatus(status);
            mFirmwareTransfer.setPausedReason(pausedReason);
            return mFirmwareTransfer.update(mContext.getContentResolver());
        }
    }

    /**
     * Follows the same lookup, guard and locking pattern as updateFirmwareTransfer, but changes
     * only the observer.
     */
    public int setFirmwareTransferObserver(FileTransferObserver observer) {
        if (mFirmwareTransfer == null) {
            getFirmwareTransfer();
            if (mFirmwareTransfer == null) {
                return 0;
            }
        }

        if (mContext == null) return 0;
        synchronized (mFirmwareTransfer) {
            mFirmwareTransfer.setObserver(observer);
            return mFirmwareTransfer.update(mContext.getContentResolver());
        }
    }

    /**
     * Deletes only the in-memory record's stored row. The reference is cleared even when there is
     * no context.
     */
    public void removeFirmwareTransfer() {
        if (mFirmwareTransfer != null && mContext != null) {
            mFirmwareTransfer.removeTransfer(mContext.getContentResolver());
        }
        mFirmwareTransfer = null;
    }

    /**
     * Clears the reference and then deletes every stored transfer for the firmware file
     * identifier, including rows never loaded into memory.
     */
    public void removeAllFirmwareTransfers() {
        mFirmwareTransfer = null;
        if (mContext != null) {
            FileTransfer.removeAllTransfersForFileIdentifier(firmwareUpdateFileName, mContext.getContentResolver());
        }
    }
}
