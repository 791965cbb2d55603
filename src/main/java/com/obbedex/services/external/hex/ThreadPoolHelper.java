/*
 * Runs submitted tasks on one shared ThreadPoolExecutor that is built once, when the class loads.
 */
package com.obbedex.services.external.hex;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHelper {
    private static int corePoolSize;
    private static int maxPoolSize;
    private static int keepAliveTime;
    private static BlockingQueue workQueue;
    private static ThreadFactory threadFactory;
    private static ThreadPoolExecutor threadPool;

    static {
        corePoolSize = 5;
        maxPoolSize = 10;
        keepAliveTime = 10000;
        workQueue = new ArrayBlockingQueue(10);
        threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Each thread the factory creates gets the next number, starting from 0.
                return new Thread(r, "myThreadPool thread:" + this.counter.getAndIncrement());
            }
        };
        // The keep-alive unit is seconds, so threads above the core five wait 10000 seconds idle
        // before ending. Tasks first fill the 5 core threads, then the queue of 10, then up to 5
        // extra threads. For example, with 20 tasks running or queued, a 21st is rejected with
        // RejectedExecutionException by the executor's default policy.
        threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }

}
