/*
 * Tells SensorService whether the proximity sensor should be on: screen on sends true, screen off
 * sends false, and any other or null action is ignored.
 */
package com.rendarex.screenlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendarex.screenlock.service.SensorService;

public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null)
            return;

        Intent serviceIntent = new Intent(context, SensorService.class);
        boolean proximityEnabled;
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            proximityEnabled = true;
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            proximityEnabled = false;
        } else {
            return;
        }

        serviceIntent.putExtra("proximity_sensor_enabled", proximityEnabled);
        // startService creates SensorService if needed and otherwise hands it this intent again.
        context.startService(serviceIntent);
    }
}
