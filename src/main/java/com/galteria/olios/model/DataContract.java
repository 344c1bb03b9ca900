package com.galteria.olios.model;

import com.galteria.olios.model.record.DatabaseRecord;
import com.galteria.olios.model.record.SerializedRecord;

/**
 * The tables of the record store, served under one authority.
 */
public class DataContract {

    public static final String AUTHORITY = "com.galteria.olios.model.Data";

    private static final DatabaseRecord.DatabaseRecordFactory[] TABLES = {
            SerializedRecord.FACTORY,
    };

    public static DatabaseRecord.DatabaseRecordFactory[] getDatabaseTables() {
        return TABLES;
    }
}
