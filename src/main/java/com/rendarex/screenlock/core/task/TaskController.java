/*
 * Schedules, cancels and reschedules DelayedTask objects; TaskRunner implements it.
 */
package com.rendarex.screenlock.core.task;

public interface TaskController {
    void schedule(DelayedTask task);
    void cancel(DelayedTask task);
    void reschedule(DelayedTask task);
}
