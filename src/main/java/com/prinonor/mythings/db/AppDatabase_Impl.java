/*
 * Implements the database for the things table: an open helper that creates, drops, cleans up and
 * validates the schema, an invalidation tracker for things, and a lazily created ThingDaoImpl.
 * createOpenHelper wraps an anonymous delegate in a RoomOpenHelper, pairs it with the
 * configuration's context and name, and hands the pair to the configuration's open-helper factory.
 * The delegate's methods are callbacks from that helper: table creation, dropping, removal of
 * leftover sync triggers on open, and comparison of the stored things table with the expected
 * columns.
 */
package com.prinonor.mythings.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.InvalidationTracker;
import unnamed.RoomOpenHelper;
import unnamed.ThingDao;
import unnamed.ThingDaoImpl;
import unnamed.TableInfo;
import unnamed.SqlDatabase;
import unnamed.SqliteOpenHelper;
import unnamed.DatabaseConfiguration;
import unnamed.FrameworkSqliteDatabase;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Created at most once by thingDao; volatile so the unlocked read there sees a fully constructed
   * object.
   */
  public volatile ThingDao thingDaoInstance;

  @Override
  public SqliteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      // Creates things with the same six columns the migrations build. It also creates a master
      // table whose row holds the identity hash string that is passed to the helper below.
      @Override
      public void createAllTables(final SqlDatabase db) {
        ((FrameworkSqliteDatabase) db).delegate.execSQL("CREATE TABLE IF NOT EXISTS `things` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `place` TEXT, `description` TEXT, `image` TEXT, `date` TEXT)");
        ((FrameworkSqliteDatabase) db).delegate.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((FrameworkSqliteDatabase) db).delegate.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e29f65cff137576721e01d3bb9402325')");
      }

      @Override
      public void dropAllTables(final SqlDatabase db) {
        ((FrameworkSqliteDatabase) db).delegate.execSQL("DROP TABLE IF EXISTS `things`");
        // mCallbacks may be null when no callbacks exist; otherwise each callback is told, in list
        // order, that a destructive migration dropped the data.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration();
          }
        }
      }

      @Override
      public void onPreMigrate(final SqlDatabase db) {
      }

      @Override
      public void onOpen(final SqlDatabase db) {
        final List<String> _tableNames = new ArrayList<String>();
        final FrameworkSqliteDatabase _db = (FrameworkSqliteDatabase) db;
        // Filtering sqlite_master on type 'trigger' returns trigger names only, so _tableNames
        // holds trigger names, not table names.
        final Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _tableNames.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        // Names are collected first and dropped afterwards, so no statement runs while the cursor
        // is open. Only triggers whose names start with room_fts_content_sync_ are dropped.
        for (String _tableName : _tableNames) {
          if (_tableName.startsWith("room_fts_content_sync_")) {
            _db.delegate.execSQL("DROP TRIGGER IF EXISTS " + _tableName);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SqlDatabase db) {
        // Expected shape: _id is the only not-null column and the only one with primary-key
        // position 1. The other five columns are nullable TEXT with position 0. No foreign keys or
        // indices are expected.
        final HashMap<String, TableInfo.Column> _columnsThings = new HashMap<String, TableInfo.Column>(6);
        _columnsThings.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsThings.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsThings.put("place", new TableInfo.Column("place", "TEXT", false, 0, null, 1));
        _columnsThings.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsThings.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsThings.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThings = new TableInfo("things", _columnsThings, _foreignKeysThings, _indicesThings);

        // Read the schema of the existing table: columns, foreign keys and indices.
        final FrameworkSqliteDatabase _db = (FrameworkSqliteDatabase) db;
        final Cursor _cursorColumns = _db.query("PRAGMA table_info(`" + "things" + "`)");
        final Map<String, TableInfo.Column> _existingColumns = new HashMap<String, TableInfo.Column>();
        try {
          if (_cursorColumns.getColumnCount() > 0) {
            final int _nameIndex = _cursorColumns.getColumnIndex("name");
            final int _typeIndex = _cursorColumns.getColumnIndex("type");
            final int _notNullIndex = _cursorColumns.getColumnIndex("notnull");
            final int _pkIndex = _cursorColumns.getColumnIndex("pk");
            final int _defaultValueIndex = _cursorColumns.getColumnIndex("dflt_value");
            while (_cursorColumns.moveToNext()) {
              final String _name = _cursorColumns.getString(_nameIndex);
              final String _type = _cursorColumns.getString(_typeIndex);
              // SQLite reports notnull as 0 or 1, so any non-zero value means not null; pk is the
              // column's 1-based position in the primary key, or 0 outside it.
              final boolean _notNull = _cursorColumns.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _cursorColumns.getInt(_pkIndex);
              final String _defaultValue = _cursorColumns.getString(_defaultValueIndex);
              _existingColumns.put(_name, new TableInfo.Column(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
            }
          }
        } finally {
          _cursorColumns.close();
        }

        final Set<TableInfo.ForeignKey> _existingForeignKeys = new HashSet<TableInfo.ForeignKey>();
        final Cursor _cursorForeignKeys = _db.query("PRAGMA foreign_key_list(`" + "things" + "`)");
        try {
          final int _idIndex = _cursorForeignKeys.getColumnIndex("id");
          final int _seqIndex = _cursorForeignKeys.getColumnIndex("seq");
          final int _tableIndex = _cursorForeignKeys.getColumnIndex("table");
          final int _onDeleteIndex = _cursorForeignKeys.getColumnIndex("on_delete");
          final int _onUpdateIndex = _cursorForeignKeys.getColumnIndex("on_update");
          // The mappings are read before the loop moves the cursor with moveToPosition, so the
          // loop does not depend on where that call left the cursor.
          final List<TableInfo.ForeignKeyWithSequence> _mappings = TableInfo.readForeignKeyFieldMappings(_cursorForeignKeys);
          final int _count = _cursorForeignKeys.getCount();
          for (int _i = 0; _i < _count; _i++) {
            _cursorForeignKeys.moveToPosition(_i);
            // the first row of each foreign key describes it; the mappings hold all its columns
            if (_cursorForeignKeys.getInt(_seqIndex) == 0) {
              // Example: a key with id 0 over two columns yields rows with seq 0 and seq 1, both
              // with id 0. Only the seq 0 row adds a ForeignKey, and the mapping loop gives it
              // both from columns and both to columns.
              final int _id = _cursorForeignKeys.getInt(_idIndex);
              final List<String> _fromColumns = new ArrayList<String>();
              final List<String> _toColumns = new ArrayList<String>();
              for (TableInfo.ForeignKeyWithSequence _mapping : _mappings) {
                if (_mapping.id == _id) {
                  _fromColumns.add(_mapping.from);
                  _toColumns.add(_mapping.to);
                }
              }
              _existingForeignKeys.add(new TableInfo.ForeignKey(_cursorForeignKeys.getString(_tableIndex),
                      _cursorForeignKeys.getString(_onDeleteIndex), _cursorForeignKeys.getString(_onUpdateIndex),
                      _fromColumns, _toColumns));
            }
          }
        } finally {
          _cursorForeignKeys.close();
        }

        // stays null when the index list cannot be read completely
        Set<TableInfo.Index> _existingIndices = null;
        final Cursor _cursorIndices = _db.query("PRAGMA index_list(`" + "things" + "`)");
        try {
          final int _nameIndex = _cursorIndices.getColumnIndex("name");
          final int _originIndex = _cursorIndices.getColumnIndex("origin");
          final int _uniqueIndex = _cursorIndices.getColumnIndex("unique");
          // getColumnIndex returns -1 for a missing column; if any of the three is missing,
          // _existingIndices stays null rather than becoming an empty set.
          if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
            final Set<TableInfo.Index> _indices = new HashSet<TableInfo.Index>();
            boolean _allRead = true;
            while (_cursorIndices.moveToNext()) {
              // In SQLite's index_list, origin "c" marks an index made by CREATE INDEX. Indices
              // from UNIQUE or PRIMARY KEY constraints (origins "u" and "pk") are skipped.
              if (!"c".equals(_cursorIndices.getString(_originIndex))) {
                continue;
              }
              final TableInfo.Index _index = TableInfo.readIndex(_db, _cursorIndices.getString(_nameIndex),
                      _cursorIndices.getInt(_uniqueIndex) == 1);
              // One unreadable index abandons the whole set: the loop stops, and _allRead keeps
              // the partial set from being used.
              if (_index == null) {
                _allRead = false;
                break;
              }
              _indices.add(_index);
            }
            if (_allRead) {
              _existingIndices = _indices;
            }
          }
        } finally {
          _cursorIndices.close();
        }

        final TableInfo _existingThings = new TableInfo("things", _existingColumns, _existingForeignKeys, _existingIndices);
        // Any difference that TableInfo.equals finds makes the result invalid. The message lists
        // the expected schema and the found schema.
        if (!_infoThings.equals(_existingThings)) {
          return new RoomOpenHelper.ValidationResult(false, "things(com.prinonor.mythings.model.Thing).\n"
                  + " Expected:\n" + _infoThings + "\n"
                  + " Found:\n" + _existingThings);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e29f65cff137576721e01d3bb9402325", "04cb9510c10d76172a5ae6d63266556f");
    // The context is checked only after the helper is built, so a null context fails here, before
    // the factory is called.
    final Context _context = config.context;
    final String _name = config.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The factory in config.openHelperFactory picks the concrete helper; this method supplies only
    // the context, the file name and the callbacks.
    final SqliteOpenHelper.Config _sqliteConfig = new SqliteOpenHelper.Config(_context, _name, openHelper);
    return config.openHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no shadow tables or views, so only changes to
    // things are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "things");
  }

  @Override
  public ThingDao thingDao() {
    // Double-checked: the first read takes no lock, and the repeated check inside the lock ensures
    // that two threads arriving together create only one ThingDaoImpl.
    if (thingDaoInstance != null) {
      return thingDaoInstance;
    } else {
      synchronized(this) {
        if(thingDaoInstance == null) {
          thingDaoInstance = new ThingDaoImpl(this);
        }
        return thingDaoInstance;
      }
    }
  }
}
