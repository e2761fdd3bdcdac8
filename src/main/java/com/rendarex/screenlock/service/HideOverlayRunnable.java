package com.rendarex.screenlock.service;

import com.rendarex.screenlock.core.ScreenBlocker;

/**
 * Posted after the idle delay; calls fadeOut(), which in OverlayAnimator fades the view to zero
 * alpha.
 */
final class HideOverlayRunnable implements Runnable {

    private final ScreenBlocker target;

    private HideOverlayRunnable(ScreenBlocker target) {
        this.target = target;
    }

    static Runnable create(ScreenBlocker target) {
        return new HideOverlayRunnable(target);
    }

    @Override
    public void run() {
        target.fadeOut();
    }

}
