/*
 * Exercises the app's record store through a ContentResolver under Robolectric. The first and last
 * tests work on raw BluetoothStatus rows. They cover the URIs returned and notified, the
 * shouldNotify=NO switch, and how a row URI narrows updates and deletes. The second test saves
 * DoNotDisturb and WatchName records and reads them back by type and key. The third registers
 * loaders on an activity and checks their first delivery and the deliveries that follow later
 * saves.
 */
package com.galteria.olios.model;

import static com.welderix.assist.app.api.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.data.object.unit.ui.WatchName;
import com.galteria.olios.model.loaders.DataCreator;
import com.galteria.olios.model.loaders.OnUpdate;
import com.galteria.olios.model.loaders.UnitLoaderConfig;
import com.galteria.olios.model.loaders.UserLoaderConfig;
import com.galteria.olios.model.record.SerializedRecord;
import com.galteria.state.DoNotDisturb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The record store as the app reaches it: the manifest's provider over OlioDatabaseUtils. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insertUpdateDeleteNotifyTheirUriUnlessShouldNotifyIsNo() {
        Uri table = new BluetoothStatus().tableUri();
        final List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so row URIs with their query parameters reach this
        // observer; the main-looper Handler holds the callbacks until idleMainLooper runs them.
        resolver.registerContentObserver(table, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        Uri inserted = resolver.insert(table, status(3));
        long id = ContentUris.parseId(inserted);
        Uri row = ContentUris.withAppendedId(table, id);
        // The insert returns the new row's URI tagged operation=inserted, the same URI that the
        // observer is expected to receive.
        assertEquals(row.buildUpon().appendQueryParameter("operation", "inserted").build(), inserted);
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(3, cursor.getInt(cursor.getColumnIndex("bluetooth3_connection_status")));
            // A freshly inserted row has equal created and modified times.
            assertEquals(cursor.getLong(cursor.getColumnIndex("date_created")),
                    cursor.getLong(cursor.getColumnIndex("date_modified")));
        }
        assertEquals(1, resolver.update(row, status(0), null, null));
        // shouldNotify=NO silences notification and drops the operation tag from the returned URI.
        Uri quiet = table.buildUpon().appendQueryParameter("shouldNotify", "NO").build();
        Uri second = resolver.insert(quiet, status(4));
        assertNull(second.getQueryParameter("operation"));
        // On the table URI, an update with no selection reaches both rows, hence 2.
        assertEquals(2, resolver.update(quiet, status(1), null, null));
        assertEquals(1, resolver.delete(quiet, "_id=?", new String[]{String.valueOf(ContentUris.parseId(second))}));
        assertEquals(1, resolver.delete(row, null, null));
        // The row is already gone, so 0 rows are deleted, yet the list below still expects a
        // notification for it.
        assertEquals(0, resolver.delete(row, null, null));
        ShadowLooper.idleMainLooper();

        // a delete that finds nothing still notifies; the quiet calls send nothing
        assertEquals(listOf(inserted, op(row, "updated"), op(row, "deleted"), op(row, "deleted")), changes);
        try (Cursor cursor = resolver.query(table, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        // An insert against a row URI is rejected with IllegalArgumentException.
        try {
            resolver.insert(row, status(3));
            fail("an insert names the table, not a row");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void savedRecordsReadBackByTypeAndKey() {
        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        dnd.save(resolver);
        WatchName left = watchName("AA:AA:AA:AA:AA:AA", "Left");
        watchName("BB:BB:BB:BB:BB:BB", "Right");
        // Saving the same WatchName again updates its record rather than adding one, as the size-1
        // lookup by key below checks.
        left.setName("Left again");
        left.save(resolver);

        // DoNotDisturb is saved and read back with no key.
        DoNotDisturb stored = (DoNotDisturb) SerializedRecord.objectForType("do-not-disturb", null, resolver);
        assertTrue(stored.isEnabled());
        assertNotNull(stored.getDateModified());
        assertEquals("Left again", ((WatchName) SerializedRecord.objectForType(WatchName.TYPE_NAME,
                "AA:AA:AA:AA:AA:AA", resolver)).getName());
        assertEquals(1, SerializedRecord.getByType(WatchName.TYPE_NAME, "AA:AA:AA:AA:AA:AA", resolver).size());
        // With a null key, getByType returns every record of the type, here both watches, while
        // objectForType with a null key gives no WatchName at all.
        assertEquals(2, SerializedRecord.getByType(WatchName.TYPE_NAME, null, resolver).size());
        assertNull(SerializedRecord.objectForType(WatchName.TYPE_NAME, null, resolver));

        // deleteAll removes the keyed WatchName records and leaves the DoNotDisturb record in
        // place.
        SerializedUnitRecordMessagePayload.deleteAll(resolver);
        assertTrue(SerializedRecord.getByType(WatchName.TYPE_NAME, null, resolver).isEmpty());
        assertNotNull(SerializedRecord.objectForType("do-not-disturb", null, resolver));
    }

    @Test
    public void loadersDeliverTheCreatorsDefaultThenEveryChange() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final DoNotDisturb fallback = new DoNotDisturb();
        final List<DoNotDisturb> dnds = new ArrayList<>();
        final List<WatchName> names = new ArrayList<>();
        // With nothing stored, the user loader first delivers the creator's own object, the same
        // instance.
        new UserLoaderConfig<DoNotDisturb>().type("do-not-disturb").loaderId(1).activity(activity)
                .creator(new DataCreator<DoNotDisturb>() {
                    @Override
                    public DoNotDisturb create() {
                        return fallback;
                    }
                }).updater(new OnUpdate<DoNotDisturb>() {
                    @Override
                    public void onUpdate(DoNotDisturb data) {
                        dnds.add(data);
                    }
                }).register();
        // The unit loader has no creator and is keyed to one watch, so its first delivery is null.
        new UnitLoaderConfig<WatchName>().type(WatchName.TYPE_NAME).key("AA:AA:AA:AA:AA:AA").loaderId(2)
                .activity(activity).updater(new OnUpdate<WatchName>() {
                    @Override
                    public void onUpdate(WatchName data) {
                        names.add(data);
                    }
                }).register();
        waitFor(() -> dnds.size() == 1 && names.size() == 1);
        assertSame(fallback, dnds.get(0));
        assertNull(names.get(0));

        DoNotDisturb dnd = new DoNotDisturb();
        dnd.setEnabled(true);
        dnd.save(resolver);
        waitFor(() -> dnds.size() == 2);
        assertTrue(dnds.get(1).isEnabled());

        watchName("AA:AA:AA:AA:AA:AA", "Left");
        // Checks the latest delivery, since deliveries before it may still be null.
        waitFor(() -> !names.isEmpty() && names.get(names.size() - 1) != null);
        assertEquals("Left", names.get(names.size() - 1).getName());
    }

    @Test
    public void aRowUriUpdatesAndDeletesOnlyItsRowWhateverTheSelection() {
        Uri table = new BluetoothStatus().tableUri();
        // row is the status-3 row; the second insert adds a status-4 row that the selection below
        // also matches.
        Uri row = ContentUris.withAppendedId(table, ContentUris.parseId(resolver.insert(table, status(3))));
        resolver.insert(table, status(4));
        String either = "bluetooth3_connection_status=? OR bluetooth3_connection_status=?";

        // Only the addressed row changes although the selection matches both rows, so the row id
        // narrows the selection.
        assertEquals(1, resolver.update(row, status(0), either, new String[]{"3", "4"}));
        // The row now holds 0, which the selection no longer matches, so nothing changes: the
        // selection still applies together with the id.
        assertEquals(0, resolver.update(row, status(1), either, new String[]{"3", "4"}));
        // Deletes only the addressed row, now at 0; the status-4 row survives, as the query
        // checks.
        assertEquals(1, resolver.delete(row, either, new String[]{"0", "4"}));
        try (Cursor cursor = resolver.query(table, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            assertEquals(4, cursor.getInt(cursor.getColumnIndex("bluetooth3_connection_status")));
        }
    }

    private WatchName watchName(String unitId, String name) {
        WatchName watchName = new WatchName();
        watchName.setUnitId(unitId);
        watchName.setName(name);
        watchName.save(resolver);
        return watchName;
    }

    private static ContentValues status(int connection) {
        ContentValues values = new ContentValues();
        values.put("bluetooth3_connection_status", connection);
        return values;
    }

    /**
     * Builds the notified URI form: the row URI with its operation tag.
     */
    private static Uri op(Uri row, String operation) {
        return row.buildUpon().appendQueryParameter("operation", operation).build();
    }

    private static List<Uri> listOf(Uri... uris) {
        List<Uri> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(uri);
        }
        return list;
    }
}
