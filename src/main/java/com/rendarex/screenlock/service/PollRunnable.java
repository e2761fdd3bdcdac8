/*
 * Collapses the status bar each time it runs; BlockPresenter schedules it every 100 ms while
 * blocking, so an opened panel is pulled back.
 */
package com.rendarex.screenlock.service;

import com.rendarex.screenlock.core.statusbar.StatusBarExpander;

final class PollRunnable implements Runnable {

    private final StatusBarExpander statusBarExpander;

    private PollRunnable(StatusBarExpander statusBarExpander) {
        this.statusBarExpander = statusBarExpander;
    }

    static Runnable create(StatusBarExpander statusBarExpander) {
        return new PollRunnable(statusBarExpander);
    }

    @Override
    public void run() {
        statusBarExpander.collapse();
    }

}
