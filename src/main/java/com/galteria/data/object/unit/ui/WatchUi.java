/*
 * User record payload with a single enum choice; typeName names its record type, and equality,
 * hashing and toString use only the face mode.
 */
package com.galteria.data.object.unit.ui;

import com.galteria.olios.model.SerializedUserRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The user's watch face preference, analog or digital. A user record under "watch-ui".
 */
public class WatchUi extends SerializedUserRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "watch-ui";

    public enum WatchFaceMode {
        ANALOG,
        DIGITAL
    }

    /**
     * Null until set; the no-argument constructor picks no default mode.
     */
    private WatchFaceMode watchFaceMode;

    public WatchUi() {
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    public WatchFaceMode getWatchFaceMode() {
        return watchFaceMode;
    }

    public void setWatchFaceMode(WatchFaceMode watchFaceMode) {
        this.watchFaceMode = watchFaceMode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        WatchUi other = (WatchUi) obj;
        // No unit id is compared, unlike the unit records; after super.equals only the mode must
        // match, and two null modes count as equal.
        return new EqualsBuilder()
                .append(watchFaceMode, other.watchFaceMode)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(watchFaceMode).toHashCode();
    }

    @Override
    public String toString() {
        // Prints the enum constant's name, or null when no mode is set.
        return "WatchUi{watchFaceMode=" + watchFaceMode + '}';
    }
}
