package com.rendarex.screenlock.telephony;

/**
 * Told by PhoneStateMonitor when a call rings or is answered, and when it ends.
 */
public interface PhoneStateCallback {
    void onCallStarted();
    void onCallEnded();
}
