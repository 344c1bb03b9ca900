/*
 * Wraps one FileMetadata created in the constructor and forwards each chained setter to it; build
 * hands back that same object.
 */
package com.galteria.communication.messages.files;

/**
 * Fluent setters over a single {@link FileMetadata}. Every setter is optional.
 */
public class FileMetadataBuilder {

    private final FileMetadata mFileMetadata;

    public FileMetadataBuilder() {
        mFileMetadata = new FileMetadata();
    }

    public FileMetadataBuilder setSource(String source) {
        mFileMetadata.setSource(source);
        return this;
    }

    public FileMetadataBuilder setFileIdentifier(String fileIdentifier) {
        mFileMetadata.setFileIdentifier(fileIdentifier);
        return this;
    }

    public FileMetadataBuilder setFileLength(int fileLength) {
        mFileMetadata.setFileLength(fileLength);
        return this;
    }

    public FileMetadataBuilder setMd5Hash(String md5Hash) {
        mFileMetadata.setMd5Hash(md5Hash);
        return this;
    }

    /**
     * Returns the wrapped instance, not a copy, so a setter called after build changes an object
     * already handed out, and every build call returns the same object.
     */
    public FileMetadata build() {
        return mFileMetadata;
    }
}
