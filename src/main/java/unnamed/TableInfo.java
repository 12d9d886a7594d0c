package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * A table's schema, either as the code expects it or as read from a database file, so that the
 * two can be compared.
 */
public final class TableInfo {
    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    /** Null when the indices could not be read; then they are left out of the comparison. */
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        // Unmodifiable views over the maps and sets given, so any attempt to change them through
        // this object throws.
        this.columns = Collections.unmodifiableMap(columns);
        this.foreignKeys = Collections.unmodifiableSet(foreignKeys);
        // A null indices set stays null rather than becoming an empty set, because equals treats
        // null as not known.
        this.indices = indices == null ? null : Collections.unmodifiableSet(indices);
    }

    /**
     * Reads the id, seq, from and to of every row of PRAGMA foreign_key_list, ordered by key and
     * position in the key.
     */
    public static List<ForeignKeyWithSequence> readForeignKeyFieldMappings(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        int seqIndex = cursor.getColumnIndex("seq");
        int fromIndex = cursor.getColumnIndex("from");
        int toIndex = cursor.getColumnIndex("to");
        List<ForeignKeyWithSequence> result = new ArrayList<>();
        // Rewinds before the loop, so every row is read even if the cursor had already been moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            result.add(new ForeignKeyWithSequence(cursor.getInt(idIndex), cursor.getInt(seqIndex),
                    cursor.getString(fromIndex), cursor.getString(toIndex)));
        }
        // Sorts by key id, then by position within the key: rows (1,0), (0,1), (0,0) come out as
        // (0,0), (0,1), (1,0).
        Collections.sort(result);
        return result;
    }

    /**
     * Reads the columns of one index in their order; null when PRAGMA index_info does not give
     * them.
     */
    public static Index readIndex(FrameworkSqliteDatabase db, String name, boolean unique) {
        try (Cursor cursor = db.query("PRAGMA index_info(`" + name + "`)")) {
            int seqnoIndex = cursor.getColumnIndex("seqno");
            int cidIndex = cursor.getColumnIndex("cid");
            int nameIndex = cursor.getColumnIndex("name");
            // Without any one of these three columns the index cannot be described.
            if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1) {
                return null;
            }
            // Keyed by seqno, so the columns come out in index order whatever order the rows
            // arrive in: seqno 1 b followed by seqno 0 a gives [a, b].
            TreeMap<Integer, String> columnsBySeqno = new TreeMap<>();
            while (cursor.moveToNext()) {
                // a negative cid is the rowid or an expression, not a named column
                if (cursor.getInt(cidIndex) >= 0) {
                    columnsBySeqno.put(cursor.getInt(seqnoIndex), cursor.getString(nameIndex));
                }
            }
            return new Index(name, unique, new ArrayList<>(columnsBySeqno.values()));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) {
            return false;
        }
        TableInfo other = (TableInfo) o;
        // When either side has null indices they are not compared, so a file whose indices could
        // not be read can still match.
        return name.equals(other.name) && columns.equals(other.columns) && foreignKeys.equals(other.foreignKeys)
                && (indices == null || other.indices == null || indices.equals(other.indices));
    }

    @Override
    public int hashCode() {
        // Indices are left out because equals can ignore them, and two equal tables with different
        // indices must still hash alike.
        return Objects.hash(name, columns, foreignKeys);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys
                + ", indices=" + indices + "}";
    }

    public static final class Column {
        public final String name;
        public final String type;
        public final boolean notNull;
        /** 1-based position in the primary key, 0 when the column is not part of it. */
        public final int primaryKeyPosition;
        public final String defaultValue;
        /**
         * Kept with the column but not used by equals or hashCode.
         */
        public final int createdFrom;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue,
                      int createdFrom) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
            this.defaultValue = defaultValue;
            this.createdFrom = createdFrom;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) {
                return false;
            }
            Column other = (Column) o;
            // Type ignores case, so integer matches INTEGER; defaultValue and createdFrom are not
            // compared.
            return name.equals(other.name) && type.equalsIgnoreCase(other.type) && notNull == other.notNull
                    && primaryKeyPosition == other.primaryKeyPosition;
        }

        @Override
        public int hashCode() {
            // The type is upper-cased so that types differing only in case hash alike, as equals
            // requires.
            return Objects.hash(name, type.toUpperCase(), notNull, primaryKeyPosition);
        }

        @Override
        public String toString() {
            // Shows defaultValue, which equals ignores, so two equal columns can print
            // differently.
            return "Column{name='" + name + "', type='" + type + "', notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + ", defaultValue='" + defaultValue + "'}";
        }
    }

    public static final class ForeignKey {
        public final String referenceTable;
        public final String onDelete;
        public final String onUpdate;
        public final List<String> columnNames;
        public final List<String> referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames,
                          List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ForeignKey)) {
                return false;
            }
            ForeignKey other = (ForeignKey) o;
            // Every field counts, and the column lists are compared in order, so [a, b] and [b, a]
            // differ.
            return referenceTable.equals(other.referenceTable) && onDelete.equals(other.onDelete)
                    && onUpdate.equals(other.onUpdate) && columnNames.equals(other.columnNames)
                    && referenceColumnNames.equals(other.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }

        @Override
        public String toString() {
            return "ForeignKey{referenceTable='" + referenceTable + "', onDelete='" + onDelete + "', onUpdate='"
                    + onUpdate + "', columnNames=" + columnNames + ", referenceColumnNames=" + referenceColumnNames + "}";
        }
    }

    /** One column pair of a foreign key, with the key's id and the pair's position in it. */
    public static final class ForeignKeyWithSequence implements Comparable<ForeignKeyWithSequence> {
        public final int id;
        public final int sequence;
        public final String from;
        public final String to;

        public ForeignKeyWithSequence(int id, int sequence, String from, String to) {
            this.id = id;
            this.sequence = sequence;
            this.from = from;
            this.to = to;
        }

        @Override
        public int compareTo(ForeignKeyWithSequence other) {
            // Compares ids first, and positions only when the ids are the same; Integer.compare
            // avoids the overflow that subtracting could cause.
            return id != other.id ? Integer.compare(id, other.id) : Integer.compare(sequence, other.sequence);
        }
    }

    public static final class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;

        public Index(String name, boolean unique, List<String> columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) {
                return false;
            }
            Index other = (Index) o;
            // Column order counts, so an index on (a, b) differs from one on (b, a).
            return name.equals(other.name) && unique == other.unique && columns.equals(other.columns);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, unique, columns);
        }

        @Override
        public String toString() {
            return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + "}";
        }
    }
}
