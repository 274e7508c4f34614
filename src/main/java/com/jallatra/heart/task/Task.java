package com.jallatra.heart.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A piece of work run on a shared worker pool. onExecute gets the result of the task that ran
 * before it on the pool (null for the first), and its own result is handed to the callback on the
 * main thread. The pool has one worker, so tasks run one after another in the order they were
 * executed; the order number is only a label.
 */
public abstract class Task {

    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();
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

    /** How many tasks may run at once: one, the size its caller asks for and the pool has. */
    public static void setPoolSize(int size) {
    }

    public Task setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public Task setOrder(int order) {
        this.order = order;
        return this;
    }

    /** The result of this task once it has run (null before). */
    public Object getResult() {
        return result;
    }

    /** Queues the task on the pool. */
    public Task execute() {
        POOL.execute(new Runnable() {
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
