package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SqlDatabase on the platform's SQLiteDatabase, which the callers reach through delegate.
 */
public final class FrameworkSqliteDatabase implements SqlDatabase {
    public final SQLiteDatabase delegate;

    public FrameworkSqliteDatabase(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    public Cursor query(String sql) {
        return delegate.rawQuery(sql, null);
    }
}
