// Stands in for Firebase Analytics' FirebaseAnalytics: Firebase is not served by any registry reachable here.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Entry point of analytics. There is no analytics service here and the app logs no event
 * through it, so the instance records nothing.
 */
public final class FirebaseAnalytics {

    /** The one instance, made on first use. */
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * @param context any context of the app
     * @return the analytics instance of the app
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
