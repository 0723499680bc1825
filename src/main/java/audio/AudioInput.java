/*
 * Contract for an audio source: start may throw StreamFailure, and read fills a buffer and reports
 * its size and timestamp.
 */
package audio;

import java.nio.ByteBuffer;

/**
 * A stream of audio bytes; the microphone is handed in by the caller.
 */
public interface AudioInput {
    void start() throws StreamFailure;

    ReadResult read(ByteBuffer buffer);
}
