/*
 * Supplies the app's two image directories, an "images" folder under the private files directory
 * and one under the cache directory. Each is created on its first request and kept in a static
 * field, so later calls return the same File.
 */
package com.prinonor.mythings;

import android.app.Application;
import android.content.Context;

import java.io.File;

import unnamed.Defaults;
import unnamed.Checks;

public final class App extends Application {

    /**
     * Null until the first getFilesImageDir call, then shared by every caller through this static
     * field.
     */
    public static File filesImageDir;
    public static File cacheImageDir;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(Defaults marker) {}

        public final File getFilesImageDir(Context context) {
            // The throw null line is reached only if the check call returns; throwing null itself
            // raises a NullPointerException, so a null context never gets past here.
            if (context == null) {
                Checks.throwParameterIsNullException("context");
                throw null;
            }
            if (filesImageDir == null) {
                Context applicationContext = context.getApplicationContext();
                Checks.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
                filesImageDir = new File(applicationContext.getFilesDir(), "images");
                if (!filesImageDir.exists()) filesImageDir.mkdirs();    // create the directory on first use
            }
            return filesImageDir;
        }

        public final File getCacheImageDir(Context context) {
            if (context == null) {
                Checks.throwParameterIsNullException("context");
                throw null;
            }
            // Same lazy scheme as getFilesImageDir, but rooted in the cache directory, whose
            // contents the system may clear.
            if (cacheImageDir == null) {
                Context applicationContext = context.getApplicationContext();
                Checks.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
                cacheImageDir = new File(applicationContext.getCacheDir(), "images");
                if (!cacheImageDir.exists()) cacheImageDir.mkdirs();
            }
            return cacheImageDir;
        }
    }
}
