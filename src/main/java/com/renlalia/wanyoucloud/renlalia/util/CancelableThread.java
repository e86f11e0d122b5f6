package com.renlalia.wanyoucloud.renlalia.util;

/**
 * A thread whose work can be asked to stop: cancel() sets a flag that the running
 * CancelableRunnable checks with isCancelled(), and interrupts the thread.
 */
public class CancelableThread extends Thread {
    private final CancelableRunnable runnable;

    public CancelableThread(CancelableRunnable runnable) {
        super(runnable);
        this.runnable = runnable;
    }

    public void cancel() {
        runnable.cancel();
        interrupt();
    }

    public static abstract class CancelableRunnable implements Runnable {
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
