/*
 * Names the backend used to look up the context's row in the event store.
 */
package sending;

/**
 * Where events go: the backend that sends them.
 */
public class SendContext {
    public final String backendName;

    public SendContext(String backendName) {
        this.backendName = backendName;
    }
}
