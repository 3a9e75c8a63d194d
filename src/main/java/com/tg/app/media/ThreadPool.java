/*
 * Keeps one shared cached thread pool, created on first submit under a lock and handed tasks from
 * there on. Whichever submit method runs first picks the thread factory: submitRunnable names
 * threads "ThreadPool_0", "ThreadPool_1" and so on, while submitCallable uses the default factory.
 * shutdown stops the pool and clears the reference, so a later submit builds a fresh pool.
 */
package com.tg.app.media;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {

    private static volatile ExecutorService executor;
    /**
     * Guards creation, submission and clearing of executor so two first callers cannot each build
     * a pool.
     */
    private static byte[] lock = new byte[0];

    public static Future<Integer> submitCallable(Callable<Integer> call) {
        synchronized (lock) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
            return executor.submit(call);
        }
    }


    public static Future<?> submitRunnable(Runnable runnable) {
        synchronized (lock) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    private int counter = 0;
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable);
                        thread.setName("ThreadPool_" + counter++);
                        return thread;
                    }
                });
            }
            return executor.submit(runnable);
        }
    }

    public static void shutdown() {
        synchronized (lock) {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
            // Cleared even when the pool was already shut down, so the next submit always gets a
            // live pool.
            executor = null;
        }
    }
}
