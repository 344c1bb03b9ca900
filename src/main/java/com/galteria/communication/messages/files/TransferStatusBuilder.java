/*
 * Creates one TransferStatus per builder through the static aTransferStatus, since the constructor
 * is private, and fills it with chained setters; build returns that same object.
 */
package com.galteria.communication.messages.files;

/**
 * Fluent setters over a single {@link TransferStatus}.
 */
public class TransferStatusBuilder {

    private final TransferStatus mTransferStatus;

    private TransferStatusBuilder() {
        mTransferStatus = new TransferStatus();
    }

    public static TransferStatusBuilder aTransferStatus() {
        return new TransferStatusBuilder();
    }

    public TransferStatusBuilder setStatus(TransferStatus.TransferStatusActivity status) {
        mTransferStatus.setStatus(status);
        return this;
    }

    public TransferStatusBuilder setFileIdentifier(String fileIdentifier) {
        mTransferStatus.setFileIdentifier(fileIdentifier);
        return this;
    }

    public TransferStatusBuilder setProgress(int progress) {
        mTransferStatus.setProgress(progress);
        return this;
    }

    public TransferStatusBuilder setVersion(String version) {
        mTransferStatus.setVersion(version);
        return this;
    }

    public TransferStatusBuilder setType(String type) {
        mTransferStatus.setType(type);
        return this;
    }

    /**
     * Returns the wrapped instance itself, so setters called after build still change it and
     * repeated build calls share it. No setter here touches pausedReason, so it stays 0.
     */
    public TransferStatus build() {
        return mTransferStatus;
    }
}
