/*
 * Copies update files from public folders under external storage into the app's private storage,
 * then announces each one through the broadcast delegate as a create-or-update message. The public
 * senders pick a directory and build a payload: JSON file updates carry name and MD5, image
 * updates get random names, and firmware profiles read version and name from the stored unit.
 * Every route ends in the File overload of checkAndSendUpdate, which opens the file and hands it
 * to the stream overload. That overload copies the data first and sends only if the copy succeeds.
 */
package com.welderix.assist.app.detectors.olio.updates;

import android.content.Context;
import android.os.Environment;

import com.galteria.communication.filetransfer.Utilities;
import com.galteria.communication.messages.Message;
import com.galteria.communication.messages.MessageBuilder;
import com.galteria.communication.messages.MessagePayload;
import com.galteria.communication.messages.files.FileMetadataBuilder;
import com.galteria.communication.messages.olio_updates.ImageUpdateBuilder;
import com.galteria.communication.messages.olio_updates.JsonFileUpdateBuilder;
import com.galteria.data.object.unit.FirmwareProfileBuilder;
import com.galteria.state.Unit;
import com.galteria.util.ALog;
import com.galteria.util.FileHash;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.detectors.BroadcastDelegate;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileSystemAPIMocker {

    /**
     * Each path is computed once at class load from the external storage root plus an olio
     * subfolder and ends in a separator, so a bare file name can be appended or passed to
     * File(directory, name).
     */
    private static final String softwareUpdatePath = Environment.getExternalStorageDirectory() + File.separator + "olio" + File.separator + "software_updates" + File.separator;

    private static final String firmwareUpdatePath = Environment.getExternalStorageDirectory() + File.separator + "olio" + File.separator + "firmware_updates" + File.separator;

    private static final String uiUpdatePath = Environment.getExternalStorageDirectory() + File.separator + "olio" + File.separator + "ui_updates" + File.separator;

    private static final String imageUpdatePath = Environment.getExternalStorageDirectory() + File.separator + "olio" + File.separator + "image_updates" + File.separator;

    private static final String settingsUpdatePath = Environment.getExternalStorageDirectory() + File.separator + "olio" + File.separator + "settings" + File.separator;

    /**
     * The one fixed file that checkForUpdates sends.
     */
    private static final String firmwareUpdateFilePath = Environment.getExternalStorageDirectory() + File.separator + "olio" + File.separator + "firmware_updates" + File.separator + "olio-firmware.zip";

    Context mContext;
    BroadcastDelegate mDelegate;

    /**
     * The context supplies private file storage and the content resolver for unit lookups, and the
     * delegate receives every built message.
     */
    public FileSystemAPIMocker(Context context, BroadcastDelegate delegate) {
        this.mContext = context;
        this.mDelegate = delegate;
    }

    public void sendSettingInDirectory(String settingName) {
        sendFileInDirectory(settingName, settingsUpdatePath);
    }

    public void sendSoftwareInDirectory(String softwareName) {
        sendFileInDirectory(softwareName, softwareUpdatePath);
    }

    public void sendFirmwareInDirectory(String firmwareName) {
        sendFileInDirectory(firmwareName, firmwareUpdatePath);
    }
    public void sendUiInDirectory(String uiUpdateName) {
        sendFileInDirectory(uiUpdateName, uiUpdatePath);
    }

    /**
     * The file name serves as the private copy's name, the payload identifier and the metadata
     * identifier, so two sends of the same name overwrite one private file.
     */
    private void sendFileInDirectory(String fileName, String directoryName) {
        //Check if directory exists
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            ALog.e("Settings directory does not exist. Create at olio/settings");
        } else {
            // The File object is built without checking existence; a missing file makes the
            // FileInputStream constructor throw, which the File overload logs, and nothing is
            // sent.
            File file = new File(directory, fileName);
            checkAndSendUpdate(file, fileName, JsonFileUpdateBuilder.aJsonFileUpdate().setIdentifier(fileName).
                    setMetadata(new FileMetadataBuilder()
                            .setFileIdentifier(fileName)
                            .setMd5Hash(FileHash.md5(file))
                            .setSource("android").build()).build());

        }
    }

    /**
     * Each regular file in the directory is sent as an image update; subdirectories are excluded
     * by the filter.
     */
    private void sendImagesInDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory!=null && directory.isDirectory()) {
            File files[] = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });
            int i = 0;
            for (File f : files) {
                // A random UUID plus a running index gives every copy a fresh private name, e.g.
                // the third file gets the UUID text followed by "2", so earlier copies are never
                // overwritten.
                String name = UUID.randomUUID().toString() + i++;
                checkAndSendUpdate(f, name, new ImageUpdateBuilder().setFileMetadata(
                        new FileMetadataBuilder().setFileIdentifier(name).setSource("android").build()).build());
            }
        }
    }

    /**
     * Like sendFileInDirectory but for every regular file in the directory, each keyed by its own
     * name.
     */
    private void sendSettingsInDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory!=null && directory.isDirectory()) {
            File files[] = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });
            for (File f : files) {
                checkAndSendUpdate(f, f.getName(), JsonFileUpdateBuilder.aJsonFileUpdate().setIdentifier(f.getName()).
                        setMetadata(new FileMetadataBuilder()
                                .setFileIdentifier(f.getName())
                                .setMd5Hash(FileHash.md5(f))
                                .setSource("android").build()).build());
            }
        }
    }

    /**
     * Takes ownership of the stream and closes it whether or not the copy succeeds; a null stream
     * does nothing.
     */
    public void checkAndSendUpdate(FileInputStream updatedFile, String newIdentifier, MessagePayload potentialPayload) {
        FileOutputStream fos = null;
        if (updatedFile != null){
            try {
                try {
                    // MODE_PRIVATE writes into the app's own files directory and replaces any
                    // existing file with the same identifier.
                    fos = mContext.openFileOutput(newIdentifier, Context.MODE_PRIVATE);
                    Utilities.copyFile(updatedFile, fos);

                    // The message is built only after the copy finishes, so a copy failure throws
                    // past the send and no update is announced for missing data.
                    Message updateMessage = new MessageBuilder()
                            .setAction(Message.Action.CREATE_OR_UPDATE)
                            .setPayload(potentialPayload)
                            .build();

                    mDelegate.sendMessage(updateMessage);
                } finally {
                    if (updatedFile != null) updatedFile.close();
                    if (fos != null) fos.close();
                }
            } catch (IOException e) {
                ALog.e("Error copying file from public to private olio directory", e);
            }
        }
    }

    /**
     * Opens the file and delegates; a missing file or a NullPointerException (e.g. from a null
     * file) is logged rather than thrown, so callers sending many files keep going.
     */
    public void checkAndSendUpdate(File updatedFile, String newIdentifier, MessagePayload potentialPayload) {
        try {
            checkAndSendUpdate(new FileInputStream(updatedFile), newIdentifier, potentialPayload);
            ALog.d("FileSystemAPIMocker. ... Sent file: " + updatedFile);
        } catch (FileNotFoundException e) {
            ALog.e("Couldn't find this file", e);
        } catch (NullPointerException e) {
            ALog.e("No file in this directory", e);
        }
    }

    /**
     * The unit is looked up by the id UserManager holds, and its stored firmware version and name
     * go into the profile alongside this file's length and MD5.
     */
    public void sendFirmwareUpdateFile(String firmwareUpdateFilePath) {
        File firmwareUpdateFile = new File(firmwareUpdateFilePath);
        String olioMacAddress = UserManager.getInstance().getUnitId();
        Unit olio = Unit.get(mContext.getContentResolver(), olioMacAddress);
        checkAndSendUpdate(firmwareUpdateFile, firmwareUpdateFile.getName(),
                FirmwareProfileBuilder.aFirmwareProfile()
                        .setVersion(olio.getFirmware().getVersion())
                        .setName(olio.getFirmware().getName())
                        .setFileMetadata(new FileMetadataBuilder()
                                .setSource("android")
                                .setFileIdentifier(firmwareUpdateFile.getName())
                                .setFileLength((int) firmwareUpdateFile.length())
                                .setMd5Hash(FileHash.md5(firmwareUpdateFile))
                                .build()).build());
    }

    /**
     * Sends only the fixed firmware zip; none of the directory scans run from here.
     */
    public void checkForUpdates() {
        sendFirmwareUpdateFile(firmwareUpdateFilePath);
    }
}
