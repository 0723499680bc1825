/*
 * Supplies encoder input buffers as futures; AudioCapture.readNext asks it for the next one.
 */
package encoding;

import java.util.concurrent.CompletableFuture;

/**
 * Where an encoder's input buffers come from; handed in by the caller.
 */
public interface BufferSource {
    CompletableFuture<InputBuffer> acquireBuffer();
}
