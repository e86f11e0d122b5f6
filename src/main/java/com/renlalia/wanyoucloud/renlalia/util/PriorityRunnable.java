/*
 * Wraps a Runnable with a fixed priority level and a creation timestamp, estTime, and offers
 * factories that start a transfer task at NORMAL or HIGH priority. run is final and only delegates
 * to the wrapped runnable.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import cn.fentelin.unetworking.transport.transmit.AbsTask;

public class PriorityRunnable implements Runnable {

    public static final String TAG = "PriorityRunnable";
    public static final int LOW = 1;
    public static final int NORMAL = 2;
    public static final int HIGH = 3;

    public final int priority;
    private final Runnable runnable;
    public long estTime;

    public PriorityRunnable(final int runnablePriority, final Runnable r) {
        priority = runnablePriority;
        runnable = r;
        estTime = System.currentTimeMillis();
    }

    public static PriorityRunnable createStartRunnable(final AbsTask task) {

        // Start and resume differ only in priority. Both skip starting the task when its pause
        // flag is set at the moment the runnable runs.
        return new PriorityRunnable(NORMAL, new Runnable() {
            @Override
            public void run() {
                if (!task.checkPauseFlag()) {
                    task.start();
                }
            }
        });
    }

    public static PriorityRunnable createResumeRunnable(final AbsTask task) {
        return new PriorityRunnable(HIGH, new Runnable() {
            @Override
            public void run() {
                if (!task.checkPauseFlag()) {
                    task.start();
                }
            }
        });
    }

    @Override
    public final void run() {
        runnable.run();
    }
}
