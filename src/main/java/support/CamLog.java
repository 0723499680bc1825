/*
 * Static wrappers over android.util.Log at debug, info and warn levels that pass tag and message
 * through unchanged; warnWithCause also logs the throwable.
 */
package support;

import android.util.Log;

public class CamLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warnWithCause(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }
}
