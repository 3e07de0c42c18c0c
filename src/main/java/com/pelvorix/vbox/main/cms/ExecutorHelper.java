/*
 * Singleton offering three places to run work: a bounded thread pool, a single background
 * HandlerThread that runs its posts in order, and the main thread. postDelayed waits on the
 * background thread and then moves the task into the pool.
 */
package com.pelvorix.vbox.main.cms;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHelper {
    private static volatile ExecutorHelper instance;

    private ThreadPoolExecutor executor;
    private Handler            workHandler;
    private Handler            mainHandler;
    private HandlerThread      handlerThread;

    private ExecutorHelper() {
        // Under ThreadPoolExecutor rules, tasks first start up to 2 threads, then fill the 50-slot
        // queue, then grow the pool to 10 threads. The 61st outstanding task is rejected, logged
        // by execute and dropped.
        executor = new ThreadPoolExecutor(2, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50));
        handlerThread = new HandlerThread("DXThreadPool");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ExecutorHelper getInstance() {
        if (instance == null) {
            synchronized (ExecutorHelper.class) {
                if (instance == null) {
                    instance = new ExecutorHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the other post methods, this one does not filter out a null task.
     */
    public void postWork(Runnable task) {
        workHandler.post(task);
    }

    public void postMain(Runnable task) {
        if (null == task) {
            return;
        }
        mainHandler.post(task);
    }

    public synchronized void execute(Runnable task) {
        if (null == task) {
            return;
        }
        try {
            executor.execute(task);
        } catch (RejectedExecutionException ex) {
            ex.printStackTrace();
        }
    }

    public void postDelayed(final Runnable task,long delay) {
        if (null == task) {
            return;
        }
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay is counted on the work thread, but the task itself runs in the pool
                // and can be dropped when the pool is full.
                execute(task);
            }
        },delay);
    }
}
