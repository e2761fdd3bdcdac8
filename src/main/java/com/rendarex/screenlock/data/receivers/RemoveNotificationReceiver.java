/*
 * Turns the notification off when its broadcast arrives. The NOTIFICATION_ENABLED preference is
 * stored as false first, so the setting stays off afterwards. Then NotificationHelper updates the
 * visible notification to the disabled state.
 */
package com.rendarex.screenlock.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import notification.NotificationHelper;

import preferences.AppStore;
import preferences.PrefKeys;

/**
 * Receiver for dismissing the lock notification.
 */
public final class RemoveNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        AppStore.getInstance().setValue(PrefKeys.NOTIFICATION_ENABLED, Boolean.FALSE);
        NotificationHelper.getInstance().updateNotification(context, false);
    }
}
