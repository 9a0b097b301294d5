/*
 * Writes warnings to the Android log, prefixing each tag with "BF/".
 */
package app.bugfender.core.log;

import android.util.Log;

public class BfLog {
    public static void warn(String tag, String message) {
        Log.w("BF/" + tag, message);
    }
}
