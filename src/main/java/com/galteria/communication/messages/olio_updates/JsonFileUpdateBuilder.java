/*
 * Obtained only through the static aJsonFileUpdate, since the constructor is private; each builder
 * wraps one JsonFileUpdate, and the chained setters write to it.
 */
package com.galteria.communication.messages.olio_updates;

import com.galteria.communication.messages.files.FileMetadata;

/**
 * Fluent setters over a single {@link JsonFileUpdate}.
 */
public class JsonFileUpdateBuilder {

    private final JsonFileUpdate mJsonFileUpdate;

    private JsonFileUpdateBuilder() {
        mJsonFileUpdate = new JsonFileUpdate();
    }

    public static JsonFileUpdateBuilder aJsonFileUpdate() {
        return new JsonFileUpdateBuilder();
    }

    public JsonFileUpdateBuilder setIdentifier(String identifier) {
        mJsonFileUpdate.setIdentifier(identifier);
        return this;
    }

    public JsonFileUpdateBuilder setMetadata(FileMetadata metadata) {
        mJsonFileUpdate.setMetadata(metadata);
        return this;
    }

    /**
     * Returns the wrapped object itself, so every build call on one builder gives the same
     * instance.
     */
    public JsonFileUpdate build() {
        return mJsonFileUpdate;
    }
}
