package com.rendarex.screenlock.data.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.rendarex.screenlock.domain.eventbus.EventBus;

import events.Event;

import kotlin.jvm.internal.Intrinsics;

import notification.NotificationHelper;

import preferences.AppStore;
import preferences.PrefKeys;

/**
 * Receiver that restores the lock notification after boot when enabled.
 */
public final class RunOnBootReceiver extends Hilt_RunOnBootReceiver {
    public EventBus eventBus;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent injects eventBus. Calling it first keeps the null check below from throwing
        // on the first broadcast.
        super.onReceive(context, intent);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (intent.getAction() != null &&
                Intrinsics.areEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Settings.canDrawOverlays exists only from API 23. Earlier versions skip this check.
            if ((Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context))) {
                Object value = AppStore.getInstance().getValue(PrefKeys.RUN_ON_BOOT);
                Intrinsics.checkNotNullExpressionValue(value, "getInstance().getValue(PrefKeys.RUN_ON_BOOT)");
                // A missing RUN_ON_BOOT value fails the null check above instead of counting as
                // false.
                if (((Boolean) value).booleanValue()) {
                    NotificationHelper.getInstance().updateNotification(context, true);
                    Object value2 = AppStore.getInstance().getValue(PrefKeys.BLOCK_ON_PROXIMITY);
                    Intrinsics.checkNotNullExpressionValue(value2, "getInstance().getValue(PrefKeys.BLOCK_ON_PROXIMITY)");
                    // ScreenOn is posted only when proximity blocking is also enabled. Otherwise
                    // only the notification is restored.
                    if (((Boolean) value2).booleanValue()) {
                        EventBus eventBus = this.eventBus;
                        if (eventBus == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                            throw null;
                        }
                        eventBus.post(Event.ScreenOn.INSTANCE);
                    }
                }
            }
        }
    }
}
