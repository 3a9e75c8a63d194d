/*
 * Runs background Runnables on one lazily created, process-wide thread pool that can be shut down
 * and later recreated. getInstance, execute and shutdown all lock TaskExecutor.class, so a
 * shutdown cannot interleave with a submission.
 */
package com.tg.appcommon.android;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行器
 *
 */
public class TaskExecutor {

    private static volatile TaskExecutor INSTANCE = null;
    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    private ExecutorService       executor  = null;
    private TaskExecutor() {
        int threadCount = Runtime.getRuntime().availableProcessors();
        // With an unbounded queue, ThreadPoolExecutor only adds threads beyond the core size when
        // the queue refuses a task. In practice at most availableProcessors threads run: on 8
        // cores, 8 threads work and later tasks wait in the queue.
        executor = new ThreadPoolExecutor(threadCount, threadCount * 2, 1,
                TimeUnit.SECONDS, workQueue,
                new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 获取单例
     * @return 单例对象
     */
    public static TaskExecutor getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance.
        if (INSTANCE == null) {
            synchronized (TaskExecutor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskExecutor();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 任务执行
     * @param task 任务
     */
    public void execute(Runnable task)
    {
        synchronized (TaskExecutor.class) {
            Executor current = executor;
            // After shutdown, the executor of an old instance is null, so tasks sent through a
            // held reference are silently dropped. A later getInstance call builds a fresh pool.
            if (current != null) {
                current.execute(task);
            }
        }
    }

    /**
     * 关闭任务执行器, 取消所有正在执行的任务
     */
    public static synchronized void shutdown() {
        TaskExecutor instance = INSTANCE;
        if (instance != null) {
            ExecutorService current = instance.executor;
            instance.executor = null;
            INSTANCE = null;
            if (current != null) {
                current.shutdownNow();
            }
        }
    }
}
