package com.rendarex.screenlock.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.PreferenceSummaries;
import com.rendarex.screenlock.receiver.ScreenStateReceiver;

/**
 * Receiver that restores the lock notification after boot when enabled.
 */
public final class RunOnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (PreferenceSummaries.isOverlayPermissionGranted(context)) {
                if (PreferenceStore.getInstance().get(PreferenceKeys.runOnBoot)) {
                    BlockNotification.getInstance().setBlockEnabled(context, true);
                    // The sensor is switched on as for screen on only when proximity blocking is
                    // also enabled. Otherwise only block mode is restored.
                    if (PreferenceStore.getInstance().get(PreferenceKeys.blockOnProximity)) {
                        new ScreenStateReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
                    }
                }
            }
        }
    }
}
