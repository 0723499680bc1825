/*
 * Bridges CompletableFuture to ResultCallback: addCallback routes each outcome to a callback on a
 * chosen executor, and wrap derives a view of a PendingResult.
 */
package futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import pending.PendingResult;

public class FutureUtil {
    /**
     * A view of the pending result: cancelling it leaves the pending result itself untouched.
     */
    public static CompletableFuture<Object> wrap(PendingResult pending) {
        return pending.thenApply(result -> result);
    }

    public static void addCallback(CompletableFuture<?> future, ResultCallback callback, Executor executor) {
        // The callback runs wherever executor runs it, not inside whenComplete itself, whether the
        // future is already done or completes later.
        future.whenComplete((result, throwable) -> executor.execute(() -> {
            if (throwable == null) {
                callback.onSuccess(result);
            } else {
                // Failures from dependent stages arrive wrapped in CompletionException; unwrapping
                // hands the callback the original cause, while any other throwable passes
                // unchanged.
                callback.onFailure(throwable instanceof CompletionException && throwable.getCause() != null
                        ? throwable.getCause() : throwable);
            }
        }));
    }
}
