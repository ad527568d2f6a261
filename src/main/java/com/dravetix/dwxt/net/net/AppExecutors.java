/*
 * Runs network work on a shared cached thread pool, which reuses idle threads and starts new ones
 * as needed, so no task waits for another to finish.
 */
package com.dravetix.dwxt.net.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static final ExecutorService networkIO = Executors.newCachedThreadPool();

    public static void runNetworkIO(Runnable runnable) {
        networkIO.execute(runnable);
    }
}
