/*
 * Injects a RunOnBootReceiver at most once, on its first onReceive. A volatile flag is checked
 * both outside and inside the lock, so concurrent calls cannot inject twice, and the flag is set
 * only after injection succeeds.
 */
package com.rendarex.screenlock.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import receiverinjection.RunOnBootComponent;

import t4.m_2;

public abstract class Hilt_RunOnBootReceiver extends BroadcastReceiver {
  public volatile boolean injected = false;

  public final Object injectLock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!injected) {
      synchronized(injectLock) {
        if (!injected) {
          ((RunOnBootComponent) m_2.j(context)).injectReceiver((RunOnBootReceiver) this);
          injected = true;
        }
      }
    }
  }
}
