/*
 * Holds the list screen's things as LiveData and reads them again from the DAO whenever the sort
 * order or search text changes or the invalidation tracker reports a write. The constructor
 * registers it as a tracker observer and clear removes it. Each load takes the current order and
 * query, runs getThings in doInBackground and sets the result on the main thread in onPostExecute.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prinonor.mythings.db.AppDatabase;
import com.prinonor.mythings.model.Thing;

import java.util.List;

/**
 * The list screen's things, in the chosen order and filtered by the search text. The list is read
 * again whenever the things table changes.
 */
public final class ThingsViewModel implements ViewModelInstance, InvalidationTracker.Observer {
    private final AppDatabase database;
    private final MutableLiveData<List<Thing>> things = new MutableLiveData<>();
    private final MutableLiveData<SearchState> searchState = new MutableLiveData<>();
    /**
     * Null until setSortOrder is called, and getThings then gets a null orderBy.
     */
    private String sortOrder;

    public ThingsViewModel(Context context) {
        this.database = AppDatabase.Companion.getInstance(context);
        database.invalidationTracker.addObserver(this);
        // The first load has no order and no query, so it reads the whole table.
        load();
    }

    public LiveData<List<Thing>> getThings() {
        return things;
    }

    public LiveData<SearchState> getSearchState() {
        return searchState;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        load();
    }

    public void search(String query) {
        // The new state is set before load, because load reads its query from searchState.
        searchState.setValue(new SearchState(query));
        load();
    }

    @Override
    public void onInvalidated(String table) {
        // The table name is not checked: any invalidation starts a reload.
        load();
    }

    @Override
    public void clear() {
        database.invalidationTracker.removeObserver(this);
    }

    private void load() {
        // Copied into locals so the background task uses the values as they were when load was
        // called; each later change starts its own load.
        String order = sortOrder;
        SearchState state = searchState.getValue();
        String query = state != null ? state.query : null;
        new AsyncTask<Void, Void, List<Thing>>() {
            @Override
            protected List<Thing> doInBackground(Void... params) {
                return database.thingDao().getThings(order, query);
            }

            @Override
            protected void onPostExecute(List<Thing> result) {
                things.setValue(result);
            }
        }.execute();
    }
}
