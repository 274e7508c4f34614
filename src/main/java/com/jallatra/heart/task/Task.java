package com.jallatra.heart.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A piece of work run on a shared worker pool. onExecute gets the result of the task that ran
 * before it on the pool (null for the first), and its own result is handed to the callback on the
 * main thread. With a pool of one (setPoolSize(1)) tasks run one after another in the order they
 * were executed; the order number is only a label.
 */
public abstract class Task {

    private static ExecutorService pool = Executors.newSingleThreadExecutor();
    private static int poolSize = 1;
    private static final Object LOCK = new Object();
    private static Object lastResult;

    private Callback callback;
    private int order;
    private Object result;

    public interface Callback {
        void onComplete(Task task, Object result);
    }

    /** Runs on a worker thread; preResult is the result of the task that ran before. */
    public abstract Object onExecute(Task curTask, Object preResult);

    /** Sets how many tasks may run at once; work already queued finishes on the old pool. */
    public static void setPoolSize(int size) {
        synchronized (LOCK) {
            size = Math.max(1, size);
            if (size == poolSize) {
                return;
            }
            pool.shutdown();
            pool = size == 1 ? Executors.newSingleThreadExecutor() : Executors.newFixedThreadPool(size);
            poolSize = size;
        }
    }

    public Task setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public Task setOrder(int order) {
        this.order = order;
        return this;
    }

    public int getOrder() {
        return order;
    }

    /** The result of this task once it has run (null before). */
    public Object getResult() {
        return result;
    }

    /** Queues the task on the pool. */
    public Task execute() {
        ExecutorService executor;
        synchronized (LOCK) {
            executor = pool;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object previous;
                synchronized (LOCK) {
                    previous = lastResult;
                }
                try {
                    result = onExecute(Task.this, previous);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    result = null;
                }
                synchronized (LOCK) {
                    lastResult = result;
                }
                final Callback cb = callback;
                if (cb != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onComplete(Task.this, result);
                        }
                    });
                }
            }
        });
        return this;
    }
}
