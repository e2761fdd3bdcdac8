/*
 * Sends events through an in-process broadcast manager. Post wraps an Event in an intent with a
 * fixed action and carries the event as an extra. The receiver registered in the constructor reads
 * the event back from that extra and hands it to each listener in the subscriber list. The list is
 * copy-on-write, so listeners added or removed during a delivery do not disturb the loop in
 * progress.
 */
package com.rendarex.screenlock.domain.eventbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import i7.Unit;

import java.util.concurrent.CopyOnWriteArrayList;

import p7.Function2;

import r5.Intrinsics;

import w1.Event;

import d1.LocalBroadcastManager;

public final class EventBus {

    public final LocalBroadcastManager broadcastManager;
    public final CopyOnWriteArrayList<Function2<Subscription, Event, Unit>> subscribers;

    public EventBus(LocalBroadcastManager broadcastManager) {
        this.broadcastManager = broadcastManager;
        BroadcastReceiver broadcastReceiver = new EventReceiver();

        // Only events which have this action will pass through.
        IntentFilter filter = new IntentFilter("event_action");

        // The list is assigned before the receiver is registered, so no delivery finds it null.
        subscribers = new CopyOnWriteArrayList<>();

        broadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    public void post(Event event) {
        // All events share one action and carry the event itself as an extra.
        Intent broadcast = new Intent("event_action").putExtra("event_key", event);

        broadcastManager.c(broadcast);
    }

    public final class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Each listener receives a new Subscription that wraps that same listener. The
                // event is read from the extra again for each listener.
                for (Function2 listener : subscribers) {
                    assert listener != null;
                    Subscription subscription = new Subscription(listener);
                    Parcelable parcelable = intent.getParcelableExtra("event_key");

                    assert parcelable != null;
                    listener.invoke(subscription, parcelable);
                }
            }
        }

    }

    /**
     * Wraps a single listener. The receiver builds one for each delivery and passes it as the
     * listener's first argument.
     */
    public final class Subscription {
        public final Function2<Subscription, Event, Unit> listener;

        public Subscription(Function2<? super Subscription, ? super Event, Unit> listener) {
            // The cast only narrows the wildcard generic type. The listener object is stored as
            // given.
            this.listener = (Function2<Subscription, Event, Unit>) listener;
        }

    }

}
