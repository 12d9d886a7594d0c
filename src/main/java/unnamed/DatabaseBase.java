package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the generated database class: holds its open helper and invalidation tracker, built from
 * the configuration that a Builder gathers.
 */
public abstract class DatabaseBase {
    public List<Callback> mCallbacks;
    public SqliteOpenHelper openHelper;
    public InvalidationTracker invalidationTracker;

    public abstract SqliteOpenHelper createOpenHelper(DatabaseConfiguration config);

    public abstract InvalidationTracker createInvalidationTracker();

    /** The open database; the file is created or migrated on the first call. */
    public FrameworkSqliteDatabase getDatabase() {
        return openHelper.getDatabase();
    }

    public interface Callback {
        void onDestructiveMigration();
    }

    public static final class Builder<T extends DatabaseBase> {
        private final Context context;
        private final Class<T> databaseClass;
        private final String name;
        private final List<Migration> migrations = new ArrayList<>();

        public Builder(Context context, Class<T> databaseClass, String name) {
            this.context = context;
            this.databaseClass = databaseClass;
            this.name = name;
        }

        public Builder<T> addMigrations(Migration... migrations) {
            this.migrations.addAll(Arrays.asList(migrations));
            return this;
        }

        /** Creates the generated subclass, named after the database class with "_Impl" added. */
        public T build() {
            T database;
            try {
                database = databaseClass.cast(Class.forName(databaseClass.getName() + "_Impl", true,
                        databaseClass.getClassLoader()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + databaseClass.getName() + "_Impl", e);
            }
            DatabaseConfiguration config = new DatabaseConfiguration(context, name, SqliteOpenHelper::new, migrations);
            database.openHelper = database.createOpenHelper(config);
            database.invalidationTracker = database.createInvalidationTracker();
            return database;
        }
    }
}
