/*
 * Process-wide singleton, created when the class loads, that owns one single-thread executor;
 * everything submitted to it runs strictly in submission order on that one thread, which is what
 * waitForSdk in the example relies on.
 */
package com.fentavel.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the executor shared by the drivers: one daemon thread, so queued commands run in order.
 */
public class DriverManager {
    private static final DriverManager instance = new DriverManager();
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DriverManager");
            // Daemon, so this thread, which is never shut down, does not keep the JVM alive once
            // the app or tests finish.
            thread.setDaemon(true);
            return thread;
        }
    });

    private DriverManager() {
    }

    public static DriverManager getInstance() {
        return instance;
    }

    public ExecutorService getSingleThreadExecutor() {
        return singleThreadExecutor;
    }
}
