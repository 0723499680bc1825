/*
 * Reads wall-clock time and uptime since boot, both in milliseconds.
 */
package clock;

import android.os.SystemClock;

public class Ticker {
    public long readTime() {
        return System.currentTimeMillis();
    }

    public long readUptime() {
        return SystemClock.uptimeMillis();
    }
}
