/*
 * Lists the record factories whose blank records define the store's tables, all under one content
 * authority. OlioDatabaseHelper walks this array to create tables, and to drop and recreate them,
 * so a factory added here gets its table when the database is next created or upgraded.
 */
package com.galteria.olios.model;

import com.galteria.data.object.location.OlioLocation;
import com.galteria.data.object.media.MediaControl;
import com.galteria.data.object.assistant.ActiveRemindMeLater;
import com.galteria.data.object.assistant.rule.Rule;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.bluetooth_status.PairingProgress;
import com.galteria.data.object.context.PersonalAssistantContext;
import com.galteria.data.object.transfer.FileTransfer;
import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.olios.model.record.SerializedRecord;

/**
 * The tables of the record store, served under one authority.
 */
public class DataContract {

    public static final String AUTHORITY = "com.galteria.olios.model.Data";

    /**
     * Tables are created, and dropped on upgrade, in this order.
     */
    private static final DatabaseRecord.DatabaseRecordFactory[] TABLES = {
            SerializedRecord.FACTORY,
            PersonalAssistantContext.staticFactory(),
            BluetoothStatus.FACTORY,
            PairingProgress.FACTORY,
            ActiveRemindMeLater.FACTORY,
            FileTransfer.FACTORY,
            Rule.FACTORY,
            OlioLocation.FACTORY,
            MediaControl.FACTORY,
    };

    public static DatabaseRecord.DatabaseRecordFactory[] getDatabaseTables() {
        // Returns the shared array itself, so a caller that writes into it changes the table list
        // for every later caller, including the database helper.
        return TABLES;
    }
}
