package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.prinonor.mythings.db.AppDatabase;
import com.prinonor.mythings.model.Thing;

/**
 * The app's database DAO, and the tasks that write things off the main thread.
 */
public final class ThingStore {
    public final ThingDao dao;

    public ThingStore(Context context) {
        this.dao = AppDatabase.Companion.getInstance(context).thingDao();
    }

    public static final class InsertTask extends AsyncTask<Thing, Void, Void> {
        private final ThingDao dao;

        public InsertTask(ThingDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Thing... things) {
            for (Thing thing : things) {
                dao.insert(thing);
            }
            return null;
        }
    }

    public static final class UpdateTask extends AsyncTask<Thing, Void, Void> {
        private final ThingDao dao;

        public UpdateTask(ThingDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Thing... things) {
            for (Thing thing : things) {
                dao.update(thing);
            }
            return null;
        }
    }
}
