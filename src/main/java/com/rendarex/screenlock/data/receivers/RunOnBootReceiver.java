package com.rendarex.screenlock.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.PreferenceSummaries;
import com.rendarex.screenlock.receiver.ScreenStateReceiver;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receiver that restores the lock notification after boot when enabled.
 */
public final class RunOnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (intent.getAction() != null &&
                Intrinsics.areEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (PreferenceSummaries.isOverlayPermissionGranted(context)) {
                Object value = PreferenceStore.getInstance().get(PreferenceKeys.runOnBoot);
                Intrinsics.checkNotNullExpressionValue(value, "getInstance().get(PreferenceKeys.runOnBoot)");
                if (((Boolean) value).booleanValue()) {
                    BlockNotification.getInstance().setBlockEnabled(context, true);
                    Object value2 = PreferenceStore.getInstance().get(PreferenceKeys.blockOnProximity);
                    Intrinsics.checkNotNullExpressionValue(value2, "getInstance().get(PreferenceKeys.blockOnProximity)");
                    // The sensor is switched on as for screen on only when proximity blocking is
                    // also enabled. Otherwise only block mode is restored.
                    if (((Boolean) value2).booleanValue()) {
                        new ScreenStateReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
                    }
                }
            }
        }
    }
}
