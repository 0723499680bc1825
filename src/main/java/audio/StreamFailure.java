/*
 * Checked exception that AudioInput.start throws; it carries only a message.
 */
package audio;

public class StreamFailure extends Exception {
    public StreamFailure(String message) {
        super(message);
    }
}
