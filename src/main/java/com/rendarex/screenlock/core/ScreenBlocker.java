package com.rendarex.screenlock.core;

/**
 * Implementations report showing and blocking through two separate queries.
 */
public interface ScreenBlocker {
    void show();
    void hide();
    void reset();

    boolean isShowing();
    boolean isBlocking();
}
