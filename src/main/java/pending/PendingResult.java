package pending;

import java.util.concurrent.CompletableFuture;

/**
 * A result that its producer completes later.
 */
public class PendingResult extends CompletableFuture<Object> {
}
