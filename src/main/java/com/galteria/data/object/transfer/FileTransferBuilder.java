/*
 * Fluent builder that collects the values for a FileTransfer and hands them to its package-private
 * constructor in build. Start with aFileTransfer, chain the setters in any order, then call build;
 * fields never set stay null or 0.
 */
package com.galteria.data.object.transfer;

public class FileTransferBuilder {

    private String fileIdentifier;
    private int fileSize;
    private String expectedHash;
    private int bytesTransferred;
    /**
     * Stays 0 when setStatus is never called.
     */
    private int status;
    private FileTransferObserver observer;

    private FileTransferBuilder() {
    }

    public static FileTransferBuilder aFileTransfer() {
        return new FileTransferBuilder();
    }

    public FileTransferBuilder setFileIdentifier(String fileIdentifier) {
        this.fileIdentifier = fileIdentifier;
        return this;
    }

    public FileTransferBuilder setFileSize(int fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public FileTransferBuilder setExpectedHash(String expectedHash) {
        this.expectedHash = expectedHash;
        return this;
    }

    public FileTransferBuilder setBytesTransferred(int bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
        return this;
    }

    public FileTransferBuilder setStatus(int status) {
        this.status = status;
        return this;
    }

    public FileTransferBuilder setObserver(FileTransferObserver observer) {
        this.observer = observer;
        return this;
    }

    /**
     * Each call makes a new FileTransfer from the current values, so one builder can build
     * several; with no pausedReason setter, that field starts at 0.
     */
    public FileTransfer build() {
        return new FileTransfer(fileIdentifier, fileSize, expectedHash, bytesTransferred, status, observer);
    }
}
