/*
 * Adapts BlockTimer to volume keys using only its press counting; the hold callback stays empty
 * because nothing here calls startHold.
 */
package com.rendarex.screenlock.volume;

import com.rendarex.screenlock.timer.BlockTimer;

/**
 * Each start() is one press; when count presses come close together the listener is called.
 */
public class VolumeKeyDetector {
    private BlockTimer timer;

    public VolumeKeyDetector(int count, Listener listener) {
        timer = new BlockTimer(new BlockTimer.TimerListener() {
            @Override
            public void onTimeout(int pressCount) {
                listener.onDetected(pressCount);
            }

            @Override
            public void onTimeout(long duration) {
            }
        });
        timer.setPressCount(count);
    }

    public void start() {
        timer.countPress();
    }

    public void stop() {
        // Cancels the pending press window and zeroes the count, so presses before stop() never
        // add to those after it.
        timer.reset();
    }

    public interface Listener {
        void onDetected(int count);
    }
}
