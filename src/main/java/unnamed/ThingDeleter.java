/*
 * Deletes a thing's row and then its image file from the app's images directory, both inside one
 * AsyncTask so the caller's thread does no disk work. The single instance holds no state.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.prinonor.mythings.App;
import com.prinonor.mythings.model.Thing;

import java.io.File;

/**
 * Deletes a thing's row and its image file off the main thread.
 */
public final class ThingDeleter {
    public static final ThingDeleter INSTANCE = new ThingDeleter();

    private ThingDeleter() {
    }

    public void delete(Context context, Thing thing) {
        // The DAO and the directory are looked up on the calling thread, before the task starts.
        ThingDao dao = new ThingStore(context).dao;
        File imagesDir = App.Companion.getFilesImageDir(context);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                dao.delete(thing);
                String image = thing.getImage();
                // A null or empty image name means there is no file to remove; the row is deleted
                // either way.
                if (image != null && image.length() > 0) {
                    new File(imagesDir, image).delete();
                }
                return null;
            }
        }.execute();
    }
}
