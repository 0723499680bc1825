/*
 * Calling scheduler() forces SharedExecutors to initialize, which creates its daemon thread.
 */
package transport;

import support.SharedExecutors;

/**
 * Makes sure the transport's shared scheduler exists before a sender uses it.
 */
public class TransportSetup {
    public static void ensure() {
        SharedExecutors.scheduler();
    }
}
