package com.rendarex.screenlock.service;

import com.rendarex.screenlock.core.statusbar.StatusBarExpander;

/**
 * Periodic task from startBlocking; each run collapses the status bar, every 100 ms while blocking
 * lasts.
 */
final class PollRunnable implements Runnable {

    private final StatusBarExpander executor;

    private PollRunnable(StatusBarExpander executor) {
        this.executor = executor;
    }

    static Runnable create(StatusBarExpander executor) {
        return new PollRunnable(executor);
    }

    @Override
    public void run() {
        executor.collapse();
    }

}
