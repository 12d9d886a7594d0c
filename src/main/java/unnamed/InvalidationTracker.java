package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers when a tracked table of the database has been written to.
 */
public final class InvalidationTracker {
    private final Set<String> tables;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public InvalidationTracker(DatabaseBase database, Map<String, String> shadowTablesMap,
                               Map<String, Set<String>> viewTables, String... tableNames) {
        this.tables = new HashSet<>(Arrays.asList(tableNames));
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** Called after a write to table; observers of an untracked table are not told. */
    public void notifyChanged(String table) {
        if (tables.contains(table)) {
            for (Observer observer : observers) {
                observer.onInvalidated(table);
            }
        }
    }

    public interface Observer {
        void onInvalidated(String table);
    }
}
