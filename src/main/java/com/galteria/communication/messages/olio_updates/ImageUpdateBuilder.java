/*
 * Sets the metadata on one ImageUpdate created in the constructor; build returns that same object,
 * so later setFileMetadata calls still change it.
 */
package com.galteria.communication.messages.olio_updates;

import com.galteria.communication.messages.files.FileMetadata;

/**
 * Fluent setters over a single {@link ImageUpdate}.
 */
public class ImageUpdateBuilder {

    private final ImageUpdate mImageUpdate;

    public ImageUpdateBuilder() {
        mImageUpdate = new ImageUpdate();
    }

    public ImageUpdateBuilder setFileMetadata(FileMetadata fileMetadata) {
        mImageUpdate.setFileMetadata(fileMetadata);
        return this;
    }

    public ImageUpdate build() {
        return mImageUpdate;
    }
}
