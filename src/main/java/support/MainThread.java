/*
 * Fails with IllegalStateException unless called on the thread that owns the main looper; a thread
 * without a looper also fails.
 */
package support;

import android.os.Looper;

public class MainThread {
    public static void check() {
        Checks.check("Not in application's main thread", Looper.myLooper() == Looper.getMainLooper());
    }
}
