package com.rendarex.screenlock.telephony;

/**
 * Declares no methods; PhoneStateMonitor only stores an instance through setListener().
 */
public interface PhoneStateCallback {
}
