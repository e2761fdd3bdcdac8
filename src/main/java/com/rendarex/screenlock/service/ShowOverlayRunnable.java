package com.rendarex.screenlock.service;

import com.rendarex.screenlock.core.ScreenBlocker;

/**
 * Posted to the UI thread; calls fadeIn(), which in OverlayAnimator fades the view back to full or
 * 0.8 alpha.
 */
final class ShowOverlayRunnable implements Runnable {

    private final ScreenBlocker target;

    private ShowOverlayRunnable(ScreenBlocker target) {
        this.target = target;
    }

    static Runnable create(ScreenBlocker target) {
        return new ShowOverlayRunnable(target);
    }

    @Override
    public void run() {
        target.fadeIn();
    }

}
