/*
 * Holds the track state that the phone shares with the watch's media screen and keeps it as a
 * single row. A new instance starts in the no-track state set by reset, and mediaControl falls
 * back to such an instance when nothing is stored, so readers always get an object. contentValues
 * and readColumns turn the fields into columns and back, storing the play state by its enum
 * constant name.
 */
package com.galteria.data.object.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galteria.olios.model.record.DatabaseRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The track that is playing on the phone, as the watch's media screen shows it: title (top text),
 * artist (bottom text), duration and current position in ms, and the play state. It is sent to
 * the watch as a payload and kept as one row in its own table (media_control).
 */
public class MediaControl extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    /**
     * Constants are stored by name, so renaming one leaves stored rows that readColumns can no
     * longer map back to it.
     */
    public enum MediaState {
        Playing,
        Paused,
        Stopped
    }

    private static final String TABLE_NAME = "media_control";
    private static final String COLUMN_TOP_TEXT = "top_text";
    private static final String COLUMN_BOTTOM_TEXT = "bottom_text";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_CURRENT_TIME = "current_time_ms";
    private static final String COLUMN_MEDIA_STATE = "media_state";

    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new MediaControl();
        }
    };

    private String topText;
    private String bottomText;
    private int duration;
    private int currentTime;
    private MediaState mediaState;

    /** No track: empty texts, no duration, position -1, stopped. */
    public MediaControl() {
        // Calling reset here keeps the defaults of a new object and of a cleared one the same.
        reset();
    }

    /** The stored track, or no track when none is stored. */
    public static MediaControl mediaControl(ContentResolver contentResolver) {
        // Queries with no filter; when no row is stored the fresh instance stands for no track.
        MediaControl stored = queryRecord(contentResolver, new MediaControl().tableUri(), null, null, FACTORY);
        return stored != null ? stored : new MediaControl();
    }

    /** Back to no track: empty texts, no duration, position -1, stopped. */
    public void reset() {
        topText = "";
        bottomText = "";
        duration = 0;
        // -1 is also what readColumns uses when the stored position is null, so both paths mean no
        // position.
        currentTime = -1;
        mediaState = MediaState.Stopped;
    }

    /** Writes this track over the stored one, or stores it when there is none. */
    public void save(ContentResolver contentResolver) {
        saveOver(contentResolver, null);
    }

    public String getTopText() {
        return topText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    /** Duration in ms. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Position in ms; -1 when stopped. */
    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        return COLUMN_TOP_TEXT + " TEXT, " + COLUMN_BOTTOM_TEXT + " TEXT, " + COLUMN_DURATION + " INTEGER, "
                + COLUMN_CURRENT_TIME + " INTEGER, " + COLUMN_MEDIA_STATE + " TEXT";
    }

    @Override
    protected ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TOP_TEXT, topText);
        values.put(COLUMN_BOTTOM_TEXT, bottomText);
        values.put(COLUMN_DURATION, duration);
        values.put(COLUMN_CURRENT_TIME, currentTime);
        // A null state is written as a null column instead of failing on name(); readColumns turns
        // it back into null, not Stopped.
        values.put(COLUMN_MEDIA_STATE, mediaState == null ? null : mediaState.name());
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        topText = getString(cursor, COLUMN_TOP_TEXT);
        bottomText = getString(cursor, COLUMN_BOTTOM_TEXT);
        duration = getInt(cursor, COLUMN_DURATION);
        // Read as a nullable Long so that a null column can become -1; intValue keeps only the low
        // 32 bits, so a stored value outside int range would not come back unchanged.
        Long time = getLong(cursor, COLUMN_CURRENT_TIME);
        currentTime = time == null ? -1 : time.intValue();
        String state = getString(cursor, COLUMN_MEDIA_STATE);
        // valueOf needs the exact constant name: "Playing" maps back, while "playing" or any
        // unknown text throws IllegalArgumentException.
        mediaState = state == null ? null : MediaState.valueOf(state);
    }

    @Override
    public boolean equals(Object obj) {
        // The same object returns at once; otherwise the superclass check must pass before the
        // cast.
        if (obj == this) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        MediaControl other = (MediaControl) obj;
        return new EqualsBuilder()
                .append(topText, other.topText)
                .append(bottomText, other.bottomText)
                .append(duration, other.duration)
                .append(currentTime, other.currentTime)
                .append(mediaState, other.mediaState)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the five track fields with the fixed seeds 17 and 37, leaving out the
        // superclass hash; objects equal under equals share these fields and so share a hash.
        return new HashCodeBuilder(17, 37)
                .append(topText)
                .append(bottomText)
                .append(duration)
                .append(currentTime)
                .append(mediaState)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Lists the fields for logs; the stored form comes from contentValues instead.
        return "MediaControl{" +
                "topText='" + topText + '\'' +
                ", bottomText='" + bottomText + '\'' +
                ", duration=" + duration +
                ", currentTime=" + currentTime +
                ", mediaState=" + mediaState +
                '}';
    }
}
