/*
 * Whether the video source is active; in the tests an inactive source finishes a pending
 * recording.
 */
package recording;

public enum SourceState {
    ACTIVE, INACTIVE
}
