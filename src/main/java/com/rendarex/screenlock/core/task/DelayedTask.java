/*
 * Holds a runnable, its delay in milliseconds and the Future of its current scheduling, so a
 * TaskController can start and cancel it; a null future means it is not scheduled.
 */
package com.rendarex.screenlock.core.task;

import java.util.concurrent.Future;

public class DelayedTask {
    private Runnable runnable;
    private long delayMillis;
    private Future future;

    public DelayedTask(Runnable runnable, long delayMillis) {
        this.runnable = runnable;
        this.delayMillis = delayMillis;
    }

    public Future getFuture() {
        return future;
    }
    public void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public long getDelay() {
        return delayMillis;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
