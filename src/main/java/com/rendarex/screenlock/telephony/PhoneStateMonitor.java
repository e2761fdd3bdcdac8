/*
 * Reports phone call activity to one PhoneStateCallback. An idle call state maps to onCallEnded,
 * and any other state (ringing or off-hook) maps to onCallStarted. setListener stores the callback
 * and starts listening to the TelephonyManager, and stopListening stops it. A new setListener call
 * replaces the earlier callback.
 */
package com.rendarex.screenlock.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateMonitor {

    private TelephonyManager telephonyManager;
    private PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    PhoneStateMonitor.this.callback.onCallEnded();
                    break;
                // Both ringing and an answered call count as a started call, so a ringing call
                // followed by answering it reports onCallStarted twice.
                default:
                    PhoneStateMonitor.this.callback.onCallStarted();
                    break;
            }
        }
    };

    private PhoneStateCallback callback;

    public PhoneStateMonitor(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void stopListening() {
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void setListener(PhoneStateCallback callback) {
        // The callback is set before listen because registering makes the platform report the
        // current state right away, usually as idle, which reaches onCallEnded.
        this.callback = callback;
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

}
