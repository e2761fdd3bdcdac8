package com.rendarex.screenlock.service;

import com.crashlytics.android.answers.CustomEvent;

/**
 * What BlockPresenter asks of the service that shows its windows; BlockScreenService implements
 * it.
 */
public interface ServiceListener {
    void showMoveHint();
    void removeTimerHolder();
    boolean isTimerTouched();
    void showTimer();
    void hideTimer();
    void setIconPosition(float posX, float posY);
    void logEvent(CustomEvent logEvent);
    void runOnUi(Runnable runnable);
    void showToast(String text);
    void setBlocking(boolean show);
    void applySettings();
    void setTimerText(String s);
    void updateIconPosition();
    boolean isTouchActive();
    boolean isTouchMoving();
    void requestTile();
    void startLock();
    void stopLock();
    void startAccessibilityService();
    void sendUnbindBroadcast();
    void stopSensorService();
    int getIconX();
    int getIconY();
    void removeViews();
    void stopSelf();
}
