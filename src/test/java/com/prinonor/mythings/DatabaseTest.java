/*
 * Robolectric tests of opening articles.db through AppDatabase. writeFile builds a file with plain
 * SQLiteDatabase at a chosen version and schema with two rows, and the tests then check that
 * opening migrates old versions keeping the rows, ends at version 3 with the expected identity
 * hash, and rejects a version 3 file whose things table has other constraints. A builder without
 * the 1 to 2 migration must fail and leave the file as it was. The last test follows the view
 * model's list through insert, update and delete.
 */
package com.prinonor.mythings;

import static com.prinonor.mythings.TestSupport.idle;
import static com.prinonor.mythings.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinonor.mythings.db.AppDatabase;
import com.prinonor.mythings.model.Thing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseBase;
import unnamed.FrameworkSqliteDatabase;
import unnamed.ThingsViewModel;

/**
 * articles.db is created at version 3, older files are migrated keeping their rows, a file
 * with another schema is refused, and the observed list follows every write.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The version 1 layout: no AUTOINCREMENT and no NOT NULL.
     */
    private static final String V1 = "_id INTEGER PRIMARY KEY, name TEXT, place TEXT, description TEXT, image TEXT, date TEXT";
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
    }

    private File writeFile(int version, String columns) {
        File file = app.getDatabasePath("articles.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.setVersion(version);
        db.execSQL("CREATE TABLE things (" + columns + ")");
        // Ids 5 and 8 with dates in the DAO's format; Bike's later date puts it first under "date
        // DESC".
        db.execSQL("INSERT INTO things VALUES (5, 'Lamp', 'Attic', 'old', NULL, '2020-01-02T03:04:05.000Z')");
        db.execSQL("INSERT INTO things VALUES (8, 'Bike', 'Garage', 'red', 'bike.jpg', '2021-06-07T08:09:10.000Z')");
        db.close();
        return file;
    }

    private List<Thing> open() {
        return AppDatabase.Companion.getInstance(app).thingDao().getThings("date DESC", null);
    }

    private void assertVersion3(FrameworkSqliteDatabase db) {
        assertEquals(3, db.delegate.getVersion());
        // The identity hash stored in room_master_table must equal the expected value for version
        // 3.
        try (Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("e29f65cff137576721e01d3bb9402325", cursor.getString(0));
        }
    }

    @Test
    public void firstUseCreatesOneSharedVersion3Database() {
        assertTrue(open().isEmpty());
        AppDatabase database = AppDatabase.Companion.getInstance(app);
        // The application context gives back the same instance, so one database is shared.
        assertSame(database, AppDatabase.Companion.getInstance(app.getApplicationContext()));
        assertVersion3(database.getDatabase());
    }

    private void assertMigrated(int version, String columns) {
        writeFile(version, columns);
        List<Thing> things = open();
        assertEquals(2, things.size());
        Thing bike = things.get(0);
        assertEquals("Bike", bike.getName());
        assertEquals("Garage", bike.getPlace());
        assertEquals("red", bike.getDescription());
        assertEquals("bike.jpg", bike.getImage());
        assertEquals(Instant.parse("2021-06-07T08:09:10Z"), bike.getDate().toInstant());
        assertEquals("Lamp", things.get(1).getName());
        // A sum is used so the check does not depend on which row got which new id.
        assertEquals(3, bike.getId() + things.get(1).getId()); // ids 1 and 2, not 5 and 8
        assertVersion3(AppDatabase.Companion.getInstance(app).getDatabase());
    }

    @Test
    public void version1FileIsMigratedWithItsRows() {
        assertMigrated(1, V1);
    }

    @Test
    public void version2FileIsMigratedWithItsRows() {
        assertMigrated(2, "_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, place TEXT, description TEXT, image TEXT, date TEXT");
    }

    @Test
    public void fileWithAnotherThingsTableFailsValidation() {
        // Version 3 means no migration runs, so the NOT NULL columns reach validation. The message
        // lists the expected table before "Found:" and the table in the file after it.
        writeFile(3, "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, place TEXT, description TEXT, image TEXT, date TEXT");
        IllegalStateException e = assertThrows(IllegalStateException.class, this::open);
        String[] parts = e.getMessage().split("Found:");
        assertEquals(e.getMessage(), 2, parts.length);
        assertTrue(parts[0], parts[0].contains("things(com.prinonor.mythings.model.Thing)"));
        assertTrue(parts[1], parts[1].contains("name='name', type='TEXT', notNull=true"));
    }

    @Test
    public void missingMigrationStopsTheOpen() {
        File file = writeFile(1, V1);
        // Only MIGRATION_2_3 is added, so there is no path from version 1 to 3.
        AppDatabase database = new DatabaseBase.Builder<>(app, AppDatabase.class, "articles.db")
                .addMigrations(AppDatabase.MIGRATION_2_3).build();
        // build() does not throw; the failure only comes on the first query, which opens the file.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> database.thingDao().getThings(null, null));
        assertTrue(e.getMessage(), e.getMessage().contains("from 1 to 3"));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The failed open left the file at version 1.
        assertEquals(1, db.getVersion());
        db.close();
    }

    private static Thing only(List<List<Thing>> seen) {
        List<Thing> last = seen.get(seen.size() - 1);
        assertEquals(1, last.size());
        return last.get(0);
    }

    @Test
    public void observedListFollowsInsertUpdateAndDelete() {
        List<List<Thing>> seen = new ArrayList<>();
        // seen keeps every list the LiveData sets, in order.
        new ThingsViewModel(app).getThings().observeForever(seen::add);
        idle();
        Thing thing = save("Lamp", "Attic", null, 1_000L);
        // idle after each write lets the reload started by the invalidation finish and set its
        // list.
        idle();
        assertEquals("Lamp", only(seen).getName());
        thing.setName("Desk lamp");
        AppDatabase.Companion.getInstance(app).thingDao().update(thing);
        idle();
        assertEquals("Desk lamp", only(seen).getName());
        AppDatabase.Companion.getInstance(app).thingDao().delete(thing);
        idle();
        // After the delete the list is empty, not null.
        assertTrue(seen.get(seen.size() - 1).isEmpty());
    }
}
