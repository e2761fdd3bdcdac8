/*
 * Injects a ScreenStateReceiver at most once, on its first onReceive. The volatile flag is checked
 * both outside and inside the lock, and it is set only after injectReceiver returns, so an
 * injection that fails is retried.
 */
package com.rendarex.screenlock.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import receiverinjection.ScreenStateComponent;

import t4.m_2;

public abstract class Hilt_ScreenStateReceiver extends BroadcastReceiver {
  public volatile boolean injected = false;

  public final Object injectLock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!injected) {
      synchronized(injectLock) {
        if (!injected) {
          ((ScreenStateComponent) m_2.j(context)).injectReceiver((ScreenStateReceiver) this);
          injected = true;
        }
      }
    }
  }
}
