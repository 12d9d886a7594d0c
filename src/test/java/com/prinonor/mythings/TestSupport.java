package com.prinonor.mythings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prinonor.mythings.db.AppDatabase;
import com.prinonor.mythings.model.Thing;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh start for each test, the app's own DAO, and waiting for the main
 * thread and Picasso.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Statics outlive a test in the same sandbox, so the database and image directories of the
     * last test are dropped. Background tasks run at once, and Picasso gets its context as the
     * host would give it at start.
     */
    public static Application start() {
        AppDatabase.INSTANCE = null;
        App.filesImageDir = null;
        App.cacheImageDir = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.prinonor.mythings.com.squareup.picasso");
        return RuntimeEnvironment.getApplication();
    }

    public static Thing save(String name, String place, String image, long time) {
        Thing thing = new Thing(name, place, "about " + name, image, new Date(time));
        thing.setId((int) AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).thingDao().insert(thing));
        return thing;
    }

    /** Runs what the main thread has due, including the next frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main thread until condition holds, for work of other threads such as Picasso's. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }
}
