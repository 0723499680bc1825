/*
 * Holds one process-wide single-thread scheduler, created when the class initializes. Its thread
 * is a daemon, so pending tasks never keep the JVM alive.
 */
package support;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SharedExecutors {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SharedScheduler");
        thread.setDaemon(true);
        return thread;
    });

    public static ScheduledExecutorService scheduler() {
        return SCHEDULER;
    }
}
