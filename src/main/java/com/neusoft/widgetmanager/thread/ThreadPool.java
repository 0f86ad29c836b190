/*
 * A shared worker pool that runs IThreadHandler tasks on a ThreadPoolExecutor. getInstance hands
 * out one lazily built pool, while newInstance builds separate pools that nothing else holds.
 * execute wraps each handler in a Runnable that catches any Throwable, so a failing task is logged
 * instead of escaping into the executor.
 */
package com.neusoft.widgetmanager.thread;

import android.util.Log;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 实现线程池
 * 
 * @ClassName: ThreadPool
 * 
 */
public class ThreadPool {
    // thread pool's object
    private ThreadPoolExecutor pool;

    // thread pool's object
    private static ThreadPool instance;

    // min pool size
    public static int MIN_POOL_SIZE = 15;
    // max pool size
    public static int MAX_POOL_SIZE = 1000;

    private ThreadPool() {
        this(MIN_POOL_SIZE, MAX_POOL_SIZE);
    }

    /**
     * The SynchronousQueue holds no tasks, so each submit needs a free thread or starts a new one
     * up to maxPoolSize. With the defaults, a 16th concurrent task gets a new thread, and the
     * 1001st runs on the caller's thread because of CallerRunsPolicy. Threads above the core size
     * end after 60 idle seconds.
     */
    private ThreadPool(int minPoolSize, int maxPoolSize) {
        this.pool = new ThreadPoolExecutor(minPoolSize, maxPoolSize, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        pool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * The pool is built on the first call and reused until shutdown clears it.
     */
    public static ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    /**
     * After the singleton is cleared, the next getInstance builds a fresh pool.
     */
    public void shutdown() {
        if (instance != null) {
            pool.shutdown();
            instance = null;
        }
    }

    public static ThreadPool newInstance(int minPoolSize, int maxPoolSize) {
        return new ThreadPool(minPoolSize, maxPoolSize);
    }

    public void removeTask(IThreadHandler runnable) {
        pool.purge();
    }

    public void setMaxPoolSize(int maxPoolSize) {
        pool.setMaximumPoolSize(maxPoolSize);
    }

    public void setMinPoolSize(int minPoolSize) {
        pool.setCorePoolSize(minPoolSize);
    }

    public void setThreadFactory(ThreadFactory thFactory) {
        pool.setThreadFactory(thFactory);
    }

    /**
     * The log shows the pool size, the active count and the total task count at the moment of
     * submit.
     */
    public void execute(final IThreadHandler handler) {
        Log.d("ThreadPool.execute: ", "thread pool execute-currentSize:" + pool.getPoolSize()
                + ";active count:" + pool.getActiveCount() + ";total count:" + pool.getTaskCount());
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.action();
                } catch (Throwable e) {
                    Log.e("ThreadPool.execute: ", "in thread pool: " + e + "\n" + e.getMessage());
                    pool.remove(this); // 将该线程任务从线程池中剔除
                }
            }
        });
    }
}
