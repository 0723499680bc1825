/*
 * Receives the failure message for a result that could not be produced.
 */
package imaging;

/**
 * Receives a result or its failure; handed in by the caller.
 */
public interface ResultSink {
    void fail(String message);
}
