/*
 * Empty marker carried by each RecordingEvent as the recording's output.
 */
package recording;

public class RecordingOutput {
}
