/*
 * Observes a table URI and, for each changed row, compares a hash computed by the subclass with
 * the last one seen for that row. Every sync adapter is called only when the hash differs.
 * Subclasses supply the URI, the hash, the payload and the adapter list. Nothing is seen before
 * register, and the remembered hashes survive unregister and a new register.
 */
package com.galteria.olios.model;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.galteria.communication.messages.MessagePayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches a table of the record store and hands each record whose hash changed to the sync
 * adapters.
 */
public abstract class SyncableMessageMonitor {

    /** A record that can be synced: where it may come from, where it may go, and what to send. */
    public interface SyncableMessage {
        int getSourcePointsFlags();

        int getEndPointsFlags();

        MessagePayload getMessagePayload();

        String typeName();
    }

    public interface SyncAdapter {
        void payloadUpdated(SyncableMessage payload);
    }

    /**
     * Keyed by the row URI without its query, so ...?a=1 and ...?a=2 count as one record. The map
     * is never cleared.
     */
    private final Map<String, String> lastHashes = new HashMap<String, String>();
    private ContentObserver observer;
    private ContentResolver contentResolver;

    public abstract Uri uriForRecords();

    public abstract SyncableMessage payloadFromUpdatedUri(Uri uri);

    public abstract String hashFromUpdatedUri(Uri uri);

    public abstract List<SyncAdapter> syncAdapters();

    public void register(Handler handler, ContentResolver contentResolver) {
        // A second register first drops the old observer, so a monitor holds at most one.
        unregister();
        this.contentResolver = contentResolver;
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // A change with no URI, which arrives through the one-argument onChange, cannot be
                // tied to a record and is dropped.
                if (uri != null) {
                    recordChanged(uri);
                }
            }
        };
        // true also reports changes to descendant URIs, so changes to single rows under the table
        // URI arrive here.
        contentResolver.registerContentObserver(uriForRecords(), true, observer);
    }

    public void unregister() {
        if (observer != null) {
            contentResolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void recordChanged(Uri uri) {
        String hash = hashFromUpdatedUri(uri);
        // A null hash skips the change without recording anything.
        if (hash == null) {
            return;
        }
        String record = uri.buildUpon().clearQuery().build().toString();
        // put returns the previous hash, and null on the first sighting, so a new row is always
        // sent. If "h1" is stored, a change that again hashes to "h1" is skipped and one hashing
        // to "h2" is sent. The new hash is stored even if the payload below is null, so an
        // identical later change is not tried again.
        if (hash.equals(lastHashes.put(record, hash))) {
            return;
        }
        SyncableMessage payload = payloadFromUpdatedUri(uri);
        if (payload != null) {
            // syncAdapters is asked again for each change, and adapters are called in list order
            // on the observer's handler.
            for (SyncAdapter adapter : syncAdapters()) {
                adapter.payloadUpdated(payload);
            }
        }
    }
}
