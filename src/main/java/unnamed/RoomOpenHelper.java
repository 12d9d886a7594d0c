/*
 * Sits between the platform open helper and the generated Delegate: onCreate builds the tables,
 * onUpgrade chains migrations, and onOpen checks the stored identity hash before the delegate's
 * own onOpen runs. After a successful upgrade, or when a file without the master table validates,
 * writeIdentity stores the current identity hash in row 42 of room_master_table, which later opens
 * compare against. The casts in onOpen and writeIdentity need the FrameworkSqliteDatabase that
 * SqliteOpenHelper passes in.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates, migrates, validates and opens the database for SqliteOpenHelper, with the schema steps
 * that the Delegate of the generated database supplies.
 */
public class RoomOpenHelper {
    /**
     * Taken from the delegate; SqliteOpenHelper hands it to the platform as the schema version.
     */
    public final int version;
    private final DatabaseConfiguration configuration;
    private final Delegate delegate;
    private final String identityHash;
    private final String legacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash, String legacyHash) {
        this.version = delegate.version;
        this.configuration = configuration;
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
    }

    public void onCreate(SqlDatabase db) {
        delegate.createAllTables(db);
    }

    /**
     * Runs the added migrations from oldVersion up to newVersion, then checks the schema they left.
     */
    public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
        List<Migration> path = new ArrayList<>();
        // Each pass starts where the last chosen step ended. Example: old 1, new 4, migrations
        // 1-3, 1-2 and 3-4: from 1 it picks 1-3, from 3 it picks 3-4, and the loop stops at 4.
        for (int at = oldVersion; at < newVersion; at = path.get(path.size() - 1).endVersion) {
            Migration step = null;
            for (Migration migration : configuration.migrations) {
                // Of the steps that start at the current version and do not pass newVersion, the
                // one reaching furthest wins, so fewer steps run.
                if (migration.startVersion == at && migration.endVersion <= newVersion
                        && (step == null || migration.endVersion > step.endVersion)) {
                    step = migration;
                }
            }
            // A gap in the chain stops the upgrade before any migration has run.
            if (step == null) {
                throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                        + " was required but not found.");
            }
            path.add(step);
        }
        // onPreMigrate runs once, before the first migration, and the schema is checked only after
        // the last one.
        delegate.onPreMigrate(db);
        for (Migration migration : path) {
            migration.migrate(db);
        }
        ValidationResult result = delegate.onValidateSchema(db);
        if (!result.isValid) {
            throw new IllegalStateException("Migration didn't properly handle: " + result.expectedFoundMsg);
        }
        writeIdentity(db);
    }

    /**
     * Checks that the file holds this schema: by its identity hash, or by validating the tables of
     * a file that has none yet.
     */
    public void onOpen(SqlDatabase db) {
        FrameworkSqliteDatabase database = (FrameworkSqliteDatabase) db;
        String storedHash = null;
        boolean hasMasterTable;
        try (Cursor cursor = database.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'room_master_table'")) {
            hasMasterTable = cursor.moveToFirst();
        }
        if (hasMasterTable) {
            // Row 42 is the one writeIdentity writes.
            try (Cursor cursor = database.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1")) {
                if (cursor.moveToFirst()) {
                    storedHash = cursor.getString(0);
                }
            }
            // Either hash is accepted; a master table with no row 42 leaves storedHash null, which
            // matches neither, so the open throws.
            if (!identityHash.equals(storedHash) && !legacyHash.equals(storedHash)) {
                throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed"
                        + " schema but forgot to update the version number. Expected identity hash: " + identityHash
                        + ", found: " + storedHash);
            }
        } else {
            // A file without the master table is accepted only if its tables validate, and it then
            // gets the identity hash written.
            ValidationResult result = delegate.onValidateSchema(db);
            if (!result.isValid) {
                throw new IllegalStateException("Pre-packaged database has an invalid schema: " + result.expectedFoundMsg);
            }
            writeIdentity(db);
        }
        delegate.onOpen(db);
    }

    private void writeIdentity(SqlDatabase db) {
        FrameworkSqliteDatabase database = (FrameworkSqliteDatabase) db;
        // IF NOT EXISTS lets this run on a file that already has the table.
        database.delegate.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ContentValues values = new ContentValues();
        values.put("id", 42);
        values.put("identity_hash", identityHash);
        // replace overwrites the row with the same primary key, so the table keeps a single hash
        // row.
        database.delegate.replace("room_master_table", null, values);
    }

    public abstract static class Delegate {
        public final int version;

        public Delegate(int version) {
            this.version = version;
        }

        public abstract void createAllTables(SqlDatabase db);

        public abstract void dropAllTables(SqlDatabase db);

        public abstract void onPreMigrate(SqlDatabase db);

        public abstract void onOpen(SqlDatabase db);

        public abstract ValidationResult onValidateSchema(SqlDatabase db);
    }

    public static final class ValidationResult {
        public final boolean isValid;
        public final String expectedFoundMsg;

        public ValidationResult(boolean isValid, String expectedFoundMsg) {
            this.isValid = isValid;
            this.expectedFoundMsg = expectedFoundMsg;
        }
    }
}
