/*
 * FIFO of pending request runnables; issueNext removes the oldest and runs it on the calling
 * thread, and does nothing when the queue is empty.
 */
package capture;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Capture requests waiting their turn; issueNext issues the oldest.
 */
public class RequestPipeline {
    public final Deque<Runnable> requests = new ArrayDeque<>();

    public void issueNext() {
        Runnable next = requests.poll();
        if (next != null) {
            next.run();
        }
    }
}
