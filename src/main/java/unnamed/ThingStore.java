/*
 * Gets the thing DAO from the shared AppDatabase and offers two AsyncTasks that insert or update
 * things in the background. WriteTask loops over the things passed to execute, and each subclass
 * supplies the single DAO call made per thing.
 */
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

    /** Writes each thing it is given, in the background. */
    private abstract static class WriteTask extends AsyncTask<Thing, Void, Void> {
        final ThingDao dao;

        WriteTask(ThingDao dao) {
            this.dao = dao;
        }

        abstract void write(Thing thing);

        @Override
        protected Void doInBackground(Thing... things) {
            // Things are written one at a time in argument order, each write notifying observers
            // on its own; execute() with no arguments writes nothing.
            for (Thing thing : things) {
                write(thing);
            }
            return null;
        }
    }

    public static final class InsertTask extends WriteTask {
        public InsertTask(ThingDao dao) {
            super(dao);
        }

        @Override
        void write(Thing thing) {
            // The returned row id is dropped, so the Thing passed in keeps whatever id it had.
            dao.insert(thing);
        }
    }

    public static final class UpdateTask extends WriteTask {
        public UpdateTask(ThingDao dao) {
            super(dao);
        }

        @Override
        void write(Thing thing) {
            dao.update(thing);
        }
    }
}
