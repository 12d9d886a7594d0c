package unnamed;

import android.content.Context;

import java.util.List;

/**
 * What a DatabaseBase.Builder gathered: the file, how to open it and the migrations to run.
 */
public final class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final SqliteOpenHelper.Factory openHelperFactory;
    public final List<Migration> migrations;

    public DatabaseConfiguration(Context context, String name, SqliteOpenHelper.Factory openHelperFactory,
                                 List<Migration> migrations) {
        this.context = context;
        this.name = name;
        this.openHelperFactory = openHelperFactory;
        this.migrations = migrations;
    }
}
