package com.cynovio.android.push.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread carrying the given name; tasks run one at a time in the order given.
 */
public class NamedExecutor {
    /**
     * Never shut down here, so once started the thread lives for the rest of the process.
     */
    private final ExecutorService executor;

    public NamedExecutor(final String name) {
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            // A daemon thread, so a pending or running task never keeps the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        });
    }

    public Executor getExecutor() {
        return executor;
    }
}
