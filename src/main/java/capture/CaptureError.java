/*
 * Immutable pairing of a capture id with the CaptureFailure that ended it.
 */
package capture;

import imaging.CaptureFailure;

public class CaptureError {
    public final int captureId;
    public final CaptureFailure failure;

    public CaptureError(int captureId, CaptureFailure failure) {
        this.captureId = captureId;
        this.failure = failure;
    }
}
