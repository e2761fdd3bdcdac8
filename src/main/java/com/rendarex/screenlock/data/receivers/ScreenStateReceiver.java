/*
 * Turns the system screen-on and screen-off broadcasts into ScreenOn and ScreenOff events on the
 * injected EventBus. Any other action is ignored. The superclass call injects eventBus the first
 * time, and the bus is read only after that.
 */
package com.rendarex.screenlock.data.receivers;

import android.content.Context;
import android.content.Intent;

import com.rendarex.screenlock.domain.eventbus.EventBus;

import events.Event;

import kotlin.jvm.internal.Intrinsics;

/**
 * Broadcast receiver for events from the screen state change event.
 */
public final class ScreenStateReceiver extends Hilt_ScreenStateReceiver {
    public EventBus eventBus;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This must run first, because it performs the one-time injection that fills eventBus.
        super.onReceive(context, intent);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        // areEqual tolerates a null action, which simply matches neither branch.
        if (Intrinsics.areEqual(action, Intent.ACTION_SCREEN_ON)) {
            EventBus eventBus = this.eventBus;
            // If injection left eventBus null, an UninitializedPropertyAccessException is thrown,
            // not a NullPointerException.
            if (eventBus == null) {
                Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                throw null;
            }
            eventBus.post(Event.ScreenOn.INSTANCE);
        } else if (Intrinsics.areEqual(action, Intent.ACTION_SCREEN_OFF)) {
            EventBus eventBus2 = this.eventBus;
            if (eventBus2 != null) {
                eventBus2.post(Event.ScreenOff.INSTANCE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                throw null;
            }
        }
    }
}
