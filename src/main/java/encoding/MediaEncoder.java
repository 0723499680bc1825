/*
 * Plain state for an encoder: start, pause and release only flip flags, and reportError keeps only
 * the latest message, code and cause.
 */
package encoding;

import android.media.MediaFormat;

import java.util.HashSet;
import java.util.Set;

/**
 * An encoder as its users see it: its format and info, the input buffers still pending, whether it
 * runs, and the last error it reported.
 */
public class MediaEncoder {
    public final Set<EncoderBuffer> pendingBuffers = new HashSet<>();
    public MediaFormat mediaFormat = new MediaFormat();
    public EncoderInfo info = new EncoderInfo();
    public boolean started;
    public boolean paused;
    public boolean released;
    /**
     * Stays -1 until reportError runs.
     */
    public int errorCode = -1;
    public String errorMessage;
    public Throwable error;

    public void start() {
        started = true;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        // Release also clears started, so a released encoder reads as not started; paused is left
        // as it was.
        started = false;
        released = true;
    }

    public void reportError(String message, int code, Throwable cause) {
        errorMessage = message;
        errorCode = code;
        error = cause;
    }
}
