package com.rendarex.screenlock.core;

/**
 * Implementations report being hidden and fading out through two separate queries.
 */
public interface ScreenBlocker {
    void show();
    void fadeIn();
    void fadeOut();

    boolean isHidden();
    boolean isFadingOut();
}
