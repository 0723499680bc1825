/*
 * Empty stats snapshot; buildStats creates a fresh one for each event.
 */
package recording;

public class RecordingStats {
}
