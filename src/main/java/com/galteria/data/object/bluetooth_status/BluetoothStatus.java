/*
 * Reads and writes the single stored Bluetooth link state and answers whether it is connected.
 * bluetoothStatus queries the table and falls back to a fresh instance, whose connection status of
 * 0 reads as not connected, so callers never get null; isBluetoothConnected and
 * BluetoothNotificationObserver build on it. save writes the fields through contentValues and the
 * read path fills them back through readColumns, so those two methods and columnDefinitions must
 * name the same four columns.
 */
package com.galteria.data.object.bluetooth_status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galteria.olios.model.record.DatabaseRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The state of the Bluetooth link to the watch, kept as the one row of its table by the Bluetooth
 * layer: the radio state (a BluetoothAdapter STATE_* value), the connection state (0 not
 * connected, 1 connecting, 3 connected) and the connected watch's name and address.
 */
public class BluetoothStatus extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "bluetooth_status";
    private static final String COLUMN_RADIO_STATUS = "radio_status";
    private static final String COLUMN_BLUETOOTH3_CONNECTION_STATUS = "bluetooth3_connection_status";
    private static final String COLUMN_CONNECTED_DEVICE_NAME = "connected_device_name";
    private static final String COLUMN_CONNECTION_ADDRESS = "connection_address";

    /**
     * Only this value counts as connected: a stored 1 (connecting) or 0 makes isConnected false,
     * so the observer sees no connection change until the status reaches 3.
     */
    private static final int STATUS_CONNECTED = 3;

    /**
     * Builds the empty instances that the query helpers fill from cursor rows; bluetoothStatus
     * hands it to queryRecord.
     */
    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new BluetoothStatus();
        }
    };

    private int radioStatus;
    private int bluetooth3ConnectionStatus;
    private String connectedDeviceName;
    private String connectionAddress;

    public BluetoothStatus() {
    }

    /** The stored status, or a new one (not connected) when none is stored. */
    public static BluetoothStatus bluetoothStatus(ContentResolver contentResolver) {
        // Selection and arguments are null, so the query has no filter and the table's row is
        // taken as the status; a null result is replaced on the next line.
        BluetoothStatus status = queryRecord(contentResolver, new BluetoothStatus().tableUri(), null, null, FACTORY);
        return status != null ? status : new BluetoothStatus();
    }

    /** Whether the stored status of the platform's link is connected. */
    public static boolean isBluetoothConnected(ContentResolver contentResolver,
                                               BluetoothNotificationObserver.Platform platform) {
        // Reads the table afresh on each call; with nothing stored the fallback status of 0 gives
        // false.
        return bluetoothStatus(contentResolver).isConnected();
    }

    /** Whether this status says the link is connected. */
    boolean isConnected() {
        return bluetooth3ConnectionStatus == STATUS_CONNECTED;
    }

    /** Stores the status as the table's one row. */
    public void save(ContentResolver contentResolver) {
        saveOver(contentResolver, null);
    }

    public int getRadioStatus() {
        return radioStatus;
    }

    public void setRadioStatus(int radioStatus) {
        this.radioStatus = radioStatus;
    }

    public int getBluetooth3ConnectionStatus() {
        return bluetooth3ConnectionStatus;
    }

    public void setBluetooth3ConnectionStatus(int bluetooth3ConnectionStatus) {
        this.bluetooth3ConnectionStatus = bluetooth3ConnectionStatus;
    }

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        this.connectedDeviceName = connectedDeviceName;
    }

    public String getConnectionAddress() {
        return connectionAddress;
    }

    public void setConnectionAddress(String connectionAddress) {
        this.connectionAddress = connectionAddress;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        // Column names and types here must match the keys put in contentValues and read in
        // readColumns; both status codes are INTEGER and both names are TEXT.
        return COLUMN_RADIO_STATUS + " INTEGER, " + COLUMN_BLUETOOTH3_CONNECTION_STATUS + " INTEGER, "
                + COLUMN_CONNECTED_DEVICE_NAME + " TEXT, " + COLUMN_CONNECTION_ADDRESS + " TEXT";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        // The ints are always written, so a status that was never set is stored as 0, not as null.
        values.put(COLUMN_RADIO_STATUS, radioStatus);
        values.put(COLUMN_BLUETOOTH3_CONNECTION_STATUS, bluetooth3ConnectionStatus);
        values.put(COLUMN_CONNECTED_DEVICE_NAME, connectedDeviceName);
        values.put(COLUMN_CONNECTION_ADDRESS, connectionAddress);
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        // Every field is overwritten from the row, so an instance reused for another row keeps
        // nothing of the previous one.
        radioStatus = getInt(cursor, COLUMN_RADIO_STATUS);
        bluetooth3ConnectionStatus = getInt(cursor, COLUMN_BLUETOOTH3_CONNECTION_STATUS);
        connectedDeviceName = getString(cursor, COLUMN_CONNECTED_DEVICE_NAME);
        connectionAddress = getString(cursor, COLUMN_CONNECTION_ADDRESS);
    }

    @Override
    public boolean equals(Object obj) {
        // The superclass check runs first and the cast below is reached only when it passes; after
        // that all four status fields must match.
        if (!super.equals(obj)) {
            return false;
        }
        BluetoothStatus other = (BluetoothStatus) obj;
        return new EqualsBuilder().append(radioStatus, other.radioStatus)
                .append(bluetooth3ConnectionStatus, other.bluetooth3ConnectionStatus)
                .append(connectedDeviceName, other.connectedDeviceName)
                .append(connectionAddress, other.connectionAddress).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, on top of the superclass hash, so equal
        // statuses hash alike.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(radioStatus).append(bluetooth3ConnectionStatus)
                .append(connectedDeviceName).append(connectionAddress).toHashCode();
    }
}
