package unnamed;

import com.prinonor.mythings.model.Thing;

import java.util.List;

/**
 * Reads and writes the things table.
 */
public interface ThingDao {
    long insert(Thing thing);

    void update(Thing thing);

    void delete(Thing thing);

    /** The things whose name contains search (all when it is empty), ordered by orderBy. */
    List<Thing> getThings(String orderBy, String search);
}
