/*
 * Thread pool whose workers can be held between tasks. pause sets a flag under pauseLock; each
 * worker checks it before and after running a task, waiting on the unpaused condition until resume
 * clears the flag and wakes them all. A task already running is not stopped by pause.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一个可以暂停线程的线程池
 *  */
public class PausableThreadPool extends ThreadPoolExecutor {
    public static final String TAG = "PausableThreadPool";
    /**
     * Written only while holding pauseLock, so the wait loops and signalAll agree; volatile lets
     * isPaused() read it without the lock.
     */
    private volatile boolean isPaused;
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition unpaused = pauseLock.newCondition();

    public PausableThreadPool(final int corePoolSize, final int maximumPoolSize,
                              final long keepAliveTime, final TimeUnit unit,
                              final BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    // 在任务开始前执行的方法
    @Override
    protected void beforeExecute(final Thread thread, final Runnable r) {
        super.beforeExecute(thread, r);
        // A worker also waits here before starting a task, so a paused pool starts no new task.
        pauseLock.lock();
        try {
            while (isPaused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // The interrupt status is restored rather than lost, and the task then goes ahead even
            // if the pool is still paused.
            thread.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    // 在任务结束后执行的方法
    @Override
    protected void afterExecute(final Runnable r, final Throwable t) {
        super.afterExecute(r, t);
        // Holds the finishing worker too, so a worker that completes a task during a pause stays
        // here until resume.
        pauseLock.lock();
        try {
            while (isPaused) { // 如果isPause为True表示不执行线程
                unpaused.await();
            }
        } catch (InterruptedException ie) {
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * 暂停线程的执行
     * */
    public void pause() {
        pauseLock.lock();
        try {
            isPaused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * 恢复线程的执行
     * */
    public void resume() {
        pauseLock.lock();
        try {
            isPaused = false;
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Removes only the head of the work queue on each call. The size check keeps remove() from
     * throwing on an empty queue.
     */
    public void removeTasks() {
        if (getQueue() != null && getQueue().size() > 0) {
            getQueue().remove();
            Log.i(TAG, "queue clear called");
        }
    }

    public boolean isPaused() {
        return isPaused;
    }
}
