/*
 * Maps one file transfer to a row of the file_transfer table, keyed by its file identifier,
 * through the DatabaseRecord hooks tableName, columnDefinitions, contentValues and readColumns.
 * The static helpers look up, store-if-absent and delete rows by that identifier, and update
 * writes the current fields back over the rows that match it. A transfer is usually made with
 * FileTransferBuilder, stored with firstOrCreateTransfer, then advanced with the setters and
 * update. The observer lives in memory only: it is no column and takes no part in equality.
 */
package com.galteria.data.object.transfer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.galteria.olios.model.record.DatabaseRecord;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A file sent to the watch in chunks, one row per file identifier: its size and expected MD5, the
 * bytes sent so far, the status (0 not started, 1 transferring, 3 paused, 4 complete) and why it
 * is paused. The observer is kept with this object only, not stored.
 */
public class FileTransfer extends DatabaseRecord {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "file_transfer";
    /**
     * These constants name the columns in columnDefinitions, contentValues, readColumns and the
     * selections alike, so a rename here changes all of them together.
     */
    private static final String COLUMN_FILE_IDENTIFIER = "file_identifier";
    private static final String COLUMN_FILE_SIZE = "file_size";
    private static final String COLUMN_EXPECTED_HASH = "expected_hash";
    private static final String COLUMN_BYTES_TRANSFERRED = "bytes_transferred";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_PAUSED_REASON = "paused_reason";

    /**
     * Passed to queryRecord in transferForFileIdentifier; each call returns a new blank transfer.
     */
    public static final DatabaseRecordFactory FACTORY = new DatabaseRecordFactory() {
        @Override
        public DatabaseRecord getRecordInstance() {
            return new FileTransfer();
        }
    };

    /**
     * The key for every query, update and delete below; the column string declares no uniqueness,
     * so more than one row can share it.
     */
    private String fileIdentifier;
    private int fileSize;
    private String expectedHash;
    /**
     * An int like fileSize, so at most 2,147,483,647 bytes can be counted.
     */
    private int bytesTransferred;
    private int status;
    /**
     * No constructor argument or builder setter sets this; it starts at 0 and changes only through
     * setPausedReason or readColumns.
     */
    private int pausedReason;
    /**
     * Transient, so Java serialization skips it, and it is neither put in contentValues nor read
     * in readColumns, so a transfer read back from the table has none until setObserver is called.
     */
    private transient FileTransferObserver observer;

    /**
     * Blank transfer with a null identifier and zero counts; the static helpers make one only to
     * reach the instance method tableUri.
     */
    public FileTransfer() {
    }

    /**
     * Used by FileTransferBuilder.build; pausedReason is left at 0.
     */
    FileTransfer(String fileIdentifier, int fileSize, String expectedHash, int bytesTransferred, int status,
                 FileTransferObserver observer) {
        this.fileIdentifier = fileIdentifier;
        this.fileSize = fileSize;
        this.expectedHash = expectedHash;
        this.bytesTransferred = bytesTransferred;
        this.status = status;
        this.observer = observer;
    }

    /** The stored transfer of the file, or null. */
    public static FileTransfer transferForFileIdentifier(String fileIdentifier, ContentResolver contentResolver) {
        // The identifier goes in as a bound argument for the ? placeholder, not spliced into the
        // selection text.
        return queryRecord(contentResolver, new FileTransfer().tableUri(), COLUMN_FILE_IDENTIFIER + "=?",
                new String[]{fileIdentifier}, FACTORY);
    }

    /** The stored transfer of the transfer's file; the transfer itself, stored, when there is none. */
    public static FileTransfer firstOrCreateTransfer(FileTransfer transfer, ContentResolver contentResolver) {
        // When a row exists the stored transfer is returned instead of the argument, and it does
        // not get the argument's observer here, so the caller must set it again on the result.
        FileTransfer stored = transferForFileIdentifier(transfer.fileIdentifier, contentResolver);
        if (stored != null) {
            return stored;
        }
        // Reached only when no row matched; the argument is saved and then returned as the stored
        // transfer.
        transfer.saveRecord(contentResolver);
        return transfer;
    }

    public static void removeAllTransfersForFileIdentifier(String fileIdentifier, ContentResolver contentResolver) {
        // Deletes every row with this identifier, not just the first; the row count that delete
        // returns is dropped.
        contentResolver.delete(new FileTransfer().tableUri(), COLUMN_FILE_IDENTIFIER + "=?", new String[]{fileIdentifier});
    }

    /** Deletes the stored transfer of this file. */
    public void removeTransfer(ContentResolver contentResolver) {
        removeAllTransfersForFileIdentifier(fileIdentifier, contentResolver);
    }

    /** Writes this state to the stored transfer of the file; returns the number of rows written. */
    public int update(ContentResolver contentResolver) {
        // Rewrites all six columns in each row with this identifier; a result of 0 means no row
        // matched, for example when the transfer was never stored, and nothing is inserted.
        return contentResolver.update(tableUri(), contentValues(), COLUMN_FILE_IDENTIFIER + "=?",
                new String[]{fileIdentifier});
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getBytesTransferred() {
        return bytesTransferred;
    }

    public void setBytesTransferred(int bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPausedReason() {
        return pausedReason;
    }

    public void setPausedReason(int pausedReason) {
        this.pausedReason = pausedReason;
    }

    public FileTransferObserver getObserver() {
        return observer;
    }

    public void setObserver(FileTransferObserver observer) {
        this.observer = observer;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String columnDefinitions() {
        // Six columns with no key or uniqueness clause; the int fields map to INTEGER and the
        // strings to TEXT.
        return COLUMN_FILE_IDENTIFIER + " TEXT, " + COLUMN_FILE_SIZE + " INTEGER, " + COLUMN_EXPECTED_HASH + " TEXT, "
                + COLUMN_BYTES_TRANSFERRED + " INTEGER, " + COLUMN_STATUS + " INTEGER, " + COLUMN_PAUSED_REASON
                + " INTEGER";
    }

    @Override
    protected ContentValues contentValues() {
        // Every column is put, pausedReason included, so update overwrites them all with the
        // in-memory values.
        ContentValues values = new ContentValues();
        values.put(COLUMN_FILE_IDENTIFIER, fileIdentifier);
        values.put(COLUMN_FILE_SIZE, fileSize);
        values.put(COLUMN_EXPECTED_HASH, expectedHash);
        values.put(COLUMN_BYTES_TRANSFERRED, bytesTransferred);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_PAUSED_REASON, pausedReason);
        return values;
    }

    @Override
    protected void readColumns(Cursor cursor) {
        // Fills each column field from the cursor's current row by column name; the observer is
        // left as the instance had it, null for a fresh one.
        fileIdentifier = getString(cursor, COLUMN_FILE_IDENTIFIER);
        fileSize = getInt(cursor, COLUMN_FILE_SIZE);
        expectedHash = getString(cursor, COLUMN_EXPECTED_HASH);
        bytesTransferred = getInt(cursor, COLUMN_BYTES_TRANSFERRED);
        status = getInt(cursor, COLUMN_STATUS);
        pausedReason = getInt(cursor, COLUMN_PAUSED_REASON);
    }

    @Override
    public boolean equals(Object obj) {
        // Only when super.equals passes are the six column fields compared; the observer is not,
        // so transfers that differ only in observer are equal.
        if (!super.equals(obj)) {
            return false;
        }
        FileTransfer other = (FileTransfer) obj;
        return new EqualsBuilder().append(fileIdentifier, other.fileIdentifier).append(fileSize, other.fileSize)
                .append(expectedHash, other.expectedHash).append(bytesTransferred, other.bytesTransferred)
                .append(status, other.status).append(pausedReason, other.pausedReason).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the super hash plus the same six fields equals compares, leaving out the
        // observer, so equal transfers hash alike.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(fileIdentifier).append(fileSize)
                .append(expectedHash).append(bytesTransferred).append(status).append(pausedReason).toHashCode();
    }

    @Override
    public String toString() {
        return "FileTransfer{fileIdentifier=" + fileIdentifier + ", fileSize=" + fileSize + ", expectedHash="
                + expectedHash + ", bytesTransferred=" + bytesTransferred + ", status=" + status + ", pausedReason="
                + pausedReason + "}";
    }
}
