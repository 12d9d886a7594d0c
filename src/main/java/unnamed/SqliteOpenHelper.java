/*
 * Adapts the platform SQLiteOpenHelper: each of its callbacks wraps the raw SQLiteDatabase in a
 * FrameworkSqliteDatabase and hands it to the RoomOpenHelper. The RoomOpenHelper's version decides
 * whether the platform calls onCreate or onUpgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file named in its Config and hands creation, upgrades and every open to the
 * Config's RoomOpenHelper.
 */
public final class SqliteOpenHelper extends SQLiteOpenHelper {
    private final RoomOpenHelper callback;

    public SqliteOpenHelper(Config config) {
        // A null cursor factory gives the platform's default cursors.
        super(config.context, config.name, null, config.callback.version);
        this.callback = config.callback;
    }

    public FrameworkSqliteDatabase getDatabase() {
        // The platform opens the file on the first call, running onCreate or onUpgrade and then
        // onOpen; each call returns a new wrapper.
        return new FrameworkSqliteDatabase(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        callback.onCreate(new FrameworkSqliteDatabase(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(new FrameworkSqliteDatabase(db), oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        callback.onOpen(new FrameworkSqliteDatabase(db));
    }

    public static final class Config {
        public final Context context;
        public final String name;
        public final RoomOpenHelper callback;

        public Config(Context context, String name, RoomOpenHelper callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }
    }

    public interface Factory {
        SqliteOpenHelper create(Config config);
    }
}
