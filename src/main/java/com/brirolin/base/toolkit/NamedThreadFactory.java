package com.brirolin.base.toolkit;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * thread factory for thread pool create
 */
public class NamedThreadFactory implements ThreadFactory {

    private int threadCount = 0; // num of threads created by this factory
    private String namePrefix = null; // name prefix of thread
    private ThreadFactory defaultFactory;   // default thread factory from JDK

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        this.defaultFactory = Executors.defaultThreadFactory();
    }

    //create unique thread name
    @NonNull
    private synchronized String nextThreadName() {
        // Numbers start at 1 in creation order, e.g. prefix "io" gives "io-thread-1", then
        // "io-thread-2".
        threadCount++;
        return namePrefix + "-thread-" + threadCount;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // The JDK default factory sets the group, daemon flag and priority; only the name is
        // replaced.
        Thread thread = defaultFactory.newThread(runnable);
        if (thread != null) {
            thread.setName(nextThreadName());
        }
        return thread;
    }
}
