/*
 * Holds the shared BugfenderSdk in a static field. isInitialized checks that it is set, and getUrl
 * makes that check before asking the sdk for a dashboard URL.
 */
package app.bugfender.core;

import app.bugfender.core.log.BfLog;
import app.bugfender.core.network.BugfenderSdk;

import java.net.URL;

public class Bugfender {
    public static final String TAG = "Bugfender";

    public static boolean warningShown;
    public static BugfenderSdk sdk;

    public static boolean isInitialized() {
        if (sdk == null) {
            // Only the first failed check logs, because warningShown stays true afterwards, even
            // once sdk is set.
            if (!warningShown) {
                warningShown = true;
                BfLog.warn(TAG, "WARNING: Bugfender SDK is not initialized. You should call " +
                        "first to the method Bugfender.init()" );
            }
            return false;
        }

        return true;
    }

    public static URL getUrl(String section, String id) {
        if (!isInitialized()) {
            return null;
        }

        return sdk.fetchUrl(section, id);
    }
}
