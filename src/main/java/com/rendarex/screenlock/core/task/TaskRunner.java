/*
 * Runs DelayedTasks on one background thread and stores each scheduling's Future in the task
 * itself so that cancel can find it.
 */
package com.rendarex.screenlock.core.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskRunner implements TaskController {
    private ScheduledExecutorService executor;

    public TaskRunner() {
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void schedule(DelayedTask task) {
        // A task whose future is still set, even one that has already run, is left alone; cancel
        // it first or use reschedule.
        if (task.getFuture() == null)
            task.setFuture(executor.schedule(task.getRunnable(), task.getDelay(), TimeUnit.MILLISECONDS));
    }

    @Override
    public void cancel(DelayedTask task) {
        if (task.getFuture() != null) {
            // true interrupts the runnable if it is running.
            task.getFuture().cancel(true);
            task.setFuture(null);
        }
    }

    @Override
    public void reschedule(DelayedTask task) {
        cancel(task);
        schedule(task);
    }

}
