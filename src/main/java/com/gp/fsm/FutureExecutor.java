package com.gp.fsm;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide pool reached through instance(). The fields below are its defaults: 8 core threads,
 * at most 32, and extra threads idle out after 10 seconds.
 */
public class FutureExecutor {

    int corePoolSize = 8;

    int maximumPoolSize = 32;

    long keepAliveTime = 10;

    private ListeningExecutorService executor;

    private static FutureExecutor Instance;

    private FutureExecutor() {
        buildExecutor();
    }

    public static synchronized FutureExecutor instance() {
        if (null == Instance) {
            Instance = new FutureExecutor();
        }
        return Instance;
    }


    public void initial(int poolSize, int maxSize, long aliveTime) {
        this.corePoolSize = poolSize;
        this.maximumPoolSize = maxSize;
        this.keepAliveTime = aliveTime;
        // The pool is built anew with these sizes; the old one finishes its tasks and ends.
        ListeningExecutorService former = this.executor;
        buildExecutor();
        former.shutdown();
    }


    /**
     * Runs from the constructor and from initial, so the pool takes the field values present at
     * that moment.
     */
    private ListeningExecutorService buildExecutor() {

        // A SynchronousQueue holds no tasks, so each submit needs a free or new thread. Once
        // maximumPoolSize threads are busy, the default policy rejects the task with
        // RejectedExecutionException.
        BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();

        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

        this.executor = MoreExecutors.listeningDecorator(executor);

        return this.executor;
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public <T> ListenableFuture<T> submitCall(Callable<T> call) {
        return this.executor.submit(call);
    }

    public ListenableFuture<?> submitTask(Runnable runnable) {
        return this.executor.submit(runnable);
    }
}
