/*
 * Holds the app's single database instance, opened from the file articles.db, and declares the DAO
 * accessor that a concrete subclass implements. getInstance builds the database once under a lock,
 * registers both migrations and caches the result in INSTANCE. MIGRATION_1_2 and MIGRATION_2_3
 * each rebuild the things table: they rename it, recreate it with the current six columns, copy
 * the rows across and drop the old copy.
 */
package com.prinonor.mythings.db;

import android.content.Context;

import unnamed.DatabaseBase;
import unnamed.ThingDao;
import unnamed.Defaults;
import unnamed.Migration;
import unnamed.Checks;
import unnamed.ReflectionFactory;
import unnamed.SqlDatabase;
import unnamed.FrameworkSqliteDatabase;

public abstract class AppDatabase extends DatabaseBase {

    /**
     * volatile so a thread that reads a non-null value without taking the lock in getInstance sees
     * a fully built database.
     */
    public static volatile AppDatabase INSTANCE;

    public static final Companion Companion = new Companion(null);

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SqlDatabase database) {
            if (database == null) {
                Checks.throwParameterIsNullException("database");
                throw null;
            }

            // The cast expects a FrameworkSqliteDatabase; any other SqlDatabase implementation
            // fails here with a ClassCastException.
            FrameworkSqliteDatabase frameworkDatabase = (FrameworkSqliteDatabase) database;
            // Renaming first keeps the old rows readable while the new table is created under the
            // original name.
            frameworkDatabase.delegate.execSQL("ALTER TABLE things RENAME TO things_old");
            frameworkDatabase.delegate.execSQL("CREATE TABLE things (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT,place TEXT,description TEXT,image TEXT,date TEXT);");
            // _id is left out of the copy, so AUTOINCREMENT assigns new ids instead of keeping the
            // old ones; the number of rows stays the same.
            frameworkDatabase.delegate.execSQL("INSERT INTO things (name, place, description, image, date) SELECT name, place, description, image, date FROM things_old");
            frameworkDatabase.delegate.execSQL("DROP TABLE IF EXISTS things_old");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SqlDatabase database) {
            if (database == null) {
                Checks.throwParameterIsNullException("database");
                throw null;
            }

            FrameworkSqliteDatabase frameworkDatabase = (FrameworkSqliteDatabase) database;
            // Runs the same four statements, in the same order, as MIGRATION_1_2.
            frameworkDatabase.delegate.execSQL("ALTER TABLE things RENAME TO things_old");
            frameworkDatabase.delegate.execSQL("CREATE TABLE things (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT,place TEXT,description TEXT,image TEXT,date TEXT);");
            frameworkDatabase.delegate.execSQL("INSERT INTO things (name, place, description, image, date) SELECT name, place, description, image, date FROM things_old");
            frameworkDatabase.delegate.execSQL("DROP TABLE IF EXISTS things_old");
        }
    };

    public static final class Companion {
        public Companion(Defaults marker) {}

        public final AppDatabase getInstance(Context context) {
            if (context == null) {
                Checks.throwParameterIsNullException("context");
                throw null;
            }

            // Double-checked locking: the unlocked check avoids the lock once the instance exists.
            // The repeated check inside the lock stops a thread that waited on it from building a
            // second database.
            if (AppDatabase.INSTANCE == null) {
                synchronized(ReflectionFactory.forClass(AppDatabase.class)) {
                    if (AppDatabase.INSTANCE != null) {
                        return AppDatabase.INSTANCE;
                    }
                    // The application context goes to the builder, so the cached instance keeps no
                    // reference to a shorter-lived caller context.
                    Context applicationContext = context.getApplicationContext();
                    if ("articles.db".trim().length() == 0) {
                        throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    }
                    DatabaseBase.Builder<AppDatabase> builder = new DatabaseBase.Builder<>(
                            applicationContext,
                            AppDatabase.class,
                            "articles.db"
                    );
                    builder.addMigrations(MIGRATION_1_2);
                    builder.addMigrations(MIGRATION_2_3);
                    DatabaseBase build = builder.build();
                    AppDatabase.INSTANCE = (AppDatabase) build;
                }
            }

            return AppDatabase.INSTANCE;
        }
    }

    public abstract ThingDao thingDao();
}
