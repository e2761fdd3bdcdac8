/*
 * Turns blocking support off on any broadcast it receives: it saves the notification setting as
 * false, tells BlockNotification to disable blocking and stops SensorService.
 */
package com.rendarex.screenlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.service.SensorService;

public class RemoveNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every delivery stops blocking.
        stopBlocking(context);
    }

    private void stopBlocking(Context context) {
        PreferenceStore.getInstance().put(PreferenceKeys.notificationEnabled, false);
        BlockNotification.getInstance().setBlockEnabled(context, false);
        context.stopService(new Intent(context, SensorService.class));
    }
}
