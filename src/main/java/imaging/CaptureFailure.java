/*
 * Checked exception for a failed capture, carrying a numeric code and a cause.
 */
package imaging;

public class CaptureFailure extends Exception {
    public final int code;

    public CaptureFailure(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
