package com.galteria.data.object.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galteria.olios.model.record.DatabaseRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The phone's last known position, one row in its own table (olio_location) that each location fix
 * overwrites. Latitude and longitude are kept as the strings String.valueOf(double) gives; both
 * are null before the first fix.
 */
public class OlioLocation extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "olio_location";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";

    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new OlioLocation();
        }
    };

    private String latitude;
    private String longitude;

    public OlioLocation() {
    }

    public OlioLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The stored position, or one with no coordinates when none is stored. */
    public static OlioLocation olioLocation(ContentResolver contentResolver) {
        OlioLocation stored = queryRecord(contentResolver, new OlioLocation().tableUri(), null, null, FACTORY);
        return stored != null ? stored : new OlioLocation();
    }

    /** Writes this position over the stored one, or stores it when there is none. */
    public void save(ContentResolver contentResolver) {
        saveOver(contentResolver, null);
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        return COLUMN_LATITUDE + " TEXT, " + COLUMN_LONGITUDE + " TEXT";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LATITUDE, latitude);
        values.put(COLUMN_LONGITUDE, longitude);
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        latitude = getString(cursor, COLUMN_LATITUDE);
        longitude = getString(cursor, COLUMN_LONGITUDE);
    }

    /** Positions are equal when their coordinates are; the row and its dates don't count. */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        OlioLocation other = (OlioLocation) obj;
        return new EqualsBuilder()
                .append(latitude, other.latitude)
                .append(longitude, other.longitude)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(latitude).append(longitude).toHashCode();
    }
}
