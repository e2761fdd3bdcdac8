/*
 * Declares the calls BlockPresenter makes back into its host: adding and removing overlay views,
 * moving the icon and timer, toasts and hints, call listening, event logging, tile updates and
 * stopping the service and its helpers.
 */
package com.rendarex.screenlock.service;

import com.crashlytics.android.answers.CustomEvent;

/**
 * What BlockPresenter asks of the service that shows its windows; BlockScreenService implements
 * it.
 */
public interface ServiceListener {
    void showMoveHint();
    void resetBlockTimer();
    boolean isTimerMoved();
    void showTimer();
    void hideTimer();
    void setIconPosition(float posX, float posY);
    void logEvent(CustomEvent logEvent);
    void runOnUi(Runnable runnable);
    void showToast(String text);
    void addViews(boolean centerIcon);
    void applySettings();
    void setTimerText(String s);
    void updateIconPosition();
    boolean isIconMoved();
    boolean isIconPressed();
    void requestTileUpdate();
    void startCallListening();
    void stopCallListening();
    void startAccessibilityService();
    void sendUnbindBroadcast();
    void stopSensorService();
    /**
     * Icon coordinates come back as ints, while setIconPosition takes floats.
     */
    int getIconX();
    int getIconY();
    void removeViews();
    void stopSelf();
}
