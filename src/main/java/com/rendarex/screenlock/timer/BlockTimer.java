package com.rendarex.screenlock.timer;

import android.os.Handler;
import android.os.Looper;

import com.rendarex.screenlock.core.task.DelayedTask;
import com.rendarex.screenlock.core.task.TaskController;
import com.rendarex.screenlock.core.task.TaskRunner;

/**
 * Counts presses and times a hold. Presses count together while each comes within 500 ms of the
 * one before; reaching the press count, or holding for the hold duration, calls the listener on
 * the main thread.
 */
public class BlockTimer {
    private TaskController taskController = new TaskRunner();
    private Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener listener;
    private int pressCount;
    private long holdDuration;
    private volatile int presses;
    private DelayedTask pressWindow = new DelayedTask(() -> presses = 0, 500);
    private DelayedTask hold = new DelayedTask(
            () -> handler.post(() -> listener.onTimeout(holdDuration)), 0);

    public BlockTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void setPressCount(int pressCount) {
        this.pressCount = pressCount;
    }

    public void setHoldDuration(long holdDuration) {
        this.holdDuration = holdDuration;
        hold.setDelay(holdDuration);
    }

    public void startHold() {
        taskController.reschedule(hold);
    }

    public void stopHold() {
        taskController.cancel(hold);
    }

    public void cancelHold() {
        taskController.cancel(hold);
    }

    public void countPress() {
        taskController.reschedule(pressWindow);
        if (++presses >= pressCount) {
            presses = 0;
            listener.onTimeout(pressCount);
        }
    }

    public void reset() {
        taskController.cancel(hold);
        taskController.cancel(pressWindow);
        presses = 0;
    }

    public interface TimerListener {
        /** The press count was reached. */
        void onTimeout(int pressCount);

        /** A hold lasted the hold duration. */
        void onTimeout(long duration);
    }
}
