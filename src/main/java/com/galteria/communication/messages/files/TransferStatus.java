/*
 * Holds a transfer's state as a TransferStatusActivity, along with its file identifier, progress,
 * version, type and paused reason. Every field except pausedReason has a setter, and
 * TransferStatusBuilder uses those setters; pausedReason has only a getter. As a MessagePayload it
 * can be Java-serialised and JSON-encoded, and equals requires the same concrete class plus all
 * six fields.
 */
package com.galteria.communication.messages.files;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The watch's report on a file it is pulling (the firmware above all): its state, how far it got,
 * and the version the file carries. The phone mirrors it to the server as the unit setting
 * "TransferStatus".
 */
public class TransferStatus extends MessagePayload {

    private static final long serialVersionUID = 1L;

    /**
     * Java serialisation and Jackson both store these constants by name, so renaming one breaks
     * decoding of a value sent under the old name.
     */
    public enum TransferStatusActivity {
        STARTED,
        NOT_STARTED,
        DOWNLOADING,
        PAUSED,
        DOWNLOADED,
        APPLIED
    }

    private TransferStatusActivity status;
    private String fileIdentifier;
    private int progress;
    private String version;
    private String type;
    // Why a PAUSED transfer waits (the paused reason codes of FileTransfer); 0 for none
    private int pausedReason;

    /**
     * Starts with a null status, identifier, version and type, and with 0 for progress and
     * pausedReason.
     */
    public TransferStatus() {
    }

    public TransferStatusActivity getStatus() {
        return status;
    }

    public void setStatus(TransferStatusActivity status) {
        this.status = status;
    }

    public String getFileIdentifier() {
        return fileIdentifier;
    }

    public void setFileIdentifier(String fileIdentifier) {
        this.fileIdentifier = fileIdentifier;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPausedReason() {
        return pausedReason;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals admits only objects of exactly this class, so the cast below cannot fail.
        if (!super.equals(obj)) {
            return false;
        }
        TransferStatus other = (TransferStatus) obj;
        return new EqualsBuilder()
                .append(status, other.status)
                .append(fileIdentifier, other.fileIdentifier)
                .append(progress, other.progress)
                .append(version, other.version)
                .append(type, other.type)
                .append(pausedReason, other.pausedReason)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the class name through appendSuper, plus the six fields that equals compares.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(status)
                .append(fileIdentifier)
                .append(progress)
                .append(version)
                .append(type)
                .append(pausedReason)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "TransferStatus{status=" + status + ", fileIdentifier=" + fileIdentifier + ", progress="
                + progress + ", version=" + version + ", type=" + type + ", pausedReason=" + pausedReason + "}";
    }
}
