// Stands in for Firebase's FirebaseApp: Firebase is not served by any registry reachable here.
package com.google.firebase;

import android.content.Context;

/**
 * The app's Firebase set-up, through which the stand-ins reached without a context
 * ({@code FirebaseRemoteConfig.getInstance()}, Dynamic Links' Android parameters) get the
 * application context. The real SDK sets it up from a manifest ContentProvider; Robolectric
 * does not create manifest providers, so here it is the process's {@code Application}, which
 * Android and Robolectric both create before {@code Application.onCreate()} runs.
 */
public class FirebaseApp {

    /** The application context. */
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * @return the Firebase set-up of the process's current application (Robolectric makes a
     *         new application for every test, so nothing is kept between calls)
     * @throws IllegalStateException when the process has no application yet
     */
    public static FirebaseApp getInstance() {
        Object application;
        try {
            application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot reach the process's application", e);
        }
        if (!(application instanceof Context)) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process: "
                    + "it has no application yet");
        }
        return new FirebaseApp((Context) application);
    }

    /**
     * @return the application context
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
