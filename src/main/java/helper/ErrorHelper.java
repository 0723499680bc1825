/*
 * Logs messages at error level under a fixed tag.
 */
package helper;

import android.util.Log;

public class ErrorHelper {
    private static final String TAG = "ErrorHelper";

    public static void reportError(String message) {
        Log.e(TAG, message);
    }
}
