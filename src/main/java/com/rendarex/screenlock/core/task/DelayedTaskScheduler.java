/*
 * Schedules runnables on one background thread and wraps each ScheduledFuture in a ScheduledTask
 * that callers keep so they can cancel or query it.
 */
package com.rendarex.screenlock.core.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Deprecated
public class DelayedTaskScheduler {
    private ScheduledExecutorService executor;
    private List<ScheduledTask> tasks;

    public DelayedTaskScheduler() {
        executor = Executors.newSingleThreadScheduledExecutor();
        tasks = new ArrayList<>();
    }

    public ScheduledTask schedule(Runnable runnable, int milliseconds) {
        ScheduledFuture<?> future = executor.schedule(runnable, milliseconds, TimeUnit.MILLISECONDS);
        ScheduledTask task = new ScheduledTask(runnable, future);
        tasks.add(task);
        return task;
    }

    public void cancel(ScheduledTask task) {
        if (task == null)
            return;
        // false lets a runnable that has already begun finish; only a run that is still waiting is
        // stopped.
        task.getFuture().cancel(false);
        tasks.remove(task);
    }

    public boolean isPending(ScheduledTask task) {
        if (task == null)
            return false;
        ScheduledFuture<?> future = task.getFuture();
        // Pending means scheduled, not yet run to completion and not cancelled; a null task or
        // future counts as not pending.
        return future != null && !future.isDone() && !future.isCancelled();
    }

    /**
     * An inner class, so each instance also holds its scheduler.
     */
    public class ScheduledTask {
        private ScheduledFuture<?> future;
        private Runnable task;

        public ScheduledTask(Runnable runnable, ScheduledFuture<?> future) {
            this.task = runnable;
            this.future = future;
        }

        public ScheduledFuture<?> getFuture() {
            return future;
        }
    }

}
