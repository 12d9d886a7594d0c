/*
 * Maps Thing objects to rows of the things table and back, using insertOrThrow, update, delete and
 * query on the database's delegate. Each of the three writes then calls notifyChanged("things") on
 * the invalidation tracker, which is how observers such as the list view model learn to read
 * again. Dates go in as UTC text made by dateFormat and are parsed back with the same pattern on
 * read. Update and delete find their row by the thing's _id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.prinonor.mythings.model.Thing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ThingDao on the database's things table. Every write tells the invalidation tracker.
 */
public final class ThingDaoImpl implements ThingDao {
    private final DatabaseBase database;

    public ThingDaoImpl(DatabaseBase database) {
        this.database = database;
    }

    @Override
    public long insert(Thing thing) {
        // insertOrThrow throws when the insert fails instead of returning -1, so the notify below
        // runs only after a row exists. The new row id is returned but not set on thing.
        long id = database.getDatabase().delegate.insertOrThrow("things", null, toValues(thing));
        database.invalidationTracker.notifyChanged("things");
        return id;
    }

    @Override
    public void update(Thing thing) {
        // toValues carries no _id, so the key is never changed; an id that matches no row changes
        // nothing, yet observers are still notified.
        database.getDatabase().delegate.update("things", toValues(thing), "_id = ?", new String[]{String.valueOf(thing.getId())});
        database.invalidationTracker.notifyChanged("things");
    }

    @Override
    public void delete(Thing thing) {
        database.getDatabase().delegate.delete("things", "_id = ?", new String[]{String.valueOf(thing.getId())});
        database.invalidationTracker.notifyChanged("things");
    }

    @Override
    public List<Thing> getThings(String orderBy, String search) {
        // Null and empty search both mean no WHERE clause. Otherwise "amp" becomes the bound
        // argument "%amp%", which matches "Lamp"; being an argument, quotes in the text cannot
        // alter the SQL.
        boolean filtered = search != null && search.length() > 0;
        List<Thing> things = new ArrayList<>();
        // orderBy is used as the ORDER BY text as given, and null leaves the order to SQLite. The
        // try-with-resources closes the cursor even when a date fails to parse.
        try (Cursor cursor = database.getDatabase().delegate.query("things", null, filtered ? "name LIKE ?" : null,
                filtered ? new String[]{"%" + search + "%"} : null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // A NULL date column stays a null Date rather than being parsed.
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                Thing thing = new Thing(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("place")),
                        cursor.getString(cursor.getColumnIndexOrThrow("description")),
                        cursor.getString(cursor.getColumnIndexOrThrow("image")),
                        date == null ? null : dateFormat().parse(date));
                // The constructor takes no id, so it is set afterwards from the _id column.
                thing.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                things.add(thing);
            }
        } catch (ParseException e) {
            // One unparseable date fails the whole read as an unchecked exception; no row is
            // skipped.
            throw new IllegalStateException("Unreadable date in things", e);
        }
        return things;
    }

    /**
     * No _id is put, so inserts let SQLite choose the key.
     */
    private static ContentValues toValues(Thing thing) {
        ContentValues values = new ContentValues();
        values.put("name", thing.getName());
        values.put("place", thing.getPlace());
        values.put("description", thing.getDescription());
        values.put("image", thing.getImage());
        values.put("date", thing.getDate() == null ? null : dateFormat().format(thing.getDate()));
        return values;
    }

    /** UTC with fixed-width fields, so the text sorts in time order. */
    private static SimpleDateFormat dateFormat() {
        // A new format on each call, since SimpleDateFormat keeps mutable state. A stored value
        // looks like 2021-06-07T08:09:10.000Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
