package com.galteria.communication.messages.olio_updates;

import com.galteria.communication.messages.files.FileMetadata;

/**
 * Fluent setters over a single {@link UiUpdate}.
 */
public class UiUpdateBuilder {

    private final UiUpdate mUiUpdate;

    public UiUpdateBuilder() {
        mUiUpdate = new UiUpdate();
    }

    public UiUpdateBuilder setFileMetadata(FileMetadata fileMetadata) {
        mUiUpdate.setFileMetadata(fileMetadata);
        return this;
    }

    public UiUpdate build() {
        return mUiUpdate;
    }
}
