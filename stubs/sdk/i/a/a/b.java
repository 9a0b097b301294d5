// Stands in for an unidentified third-party library (the first commit calls it only under its
// shortened name i.a.a.b, and no registry reachable here serves it under that name).
package i.a.a;

import android.content.Context;

/**
 * Start-up entry point of the library: {@link #U(Context)} is called from
 * {@code Application.onCreate()} and keeps the application context.
 */
public final class b {

    /** The application context given at start-up. */
    private static volatile Context context;

    private b() {
    }

    /**
     * Starts the library up.
     * @param context any context of the app; its application context is kept
     */
    public static void U(Context context) {
        Context app = context.getApplicationContext();
        b.context = app != null ? app : context;
    }
}
