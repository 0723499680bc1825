/*
 * Supplies two clock readings, current and elapsed, to encoder code.
 */
package encoding;

public interface TimeSource {
    long currentTime();

    long elapsedTime();
}
