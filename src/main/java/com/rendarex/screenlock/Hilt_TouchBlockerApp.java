/*
 * Injects the application before the base onCreate runs. The object returned by j() is cast to
 * AppComponent, which then receives this TouchBlockerApp.
 */
package com.rendarex.screenlock;

import androidx.multidex.MultiDexApplication;

import d7.d_2;
import d7.e_2;

import f7.b_2;

import injection.AppComponent;

public abstract class Hilt_TouchBlockerApp extends MultiDexApplication implements b_2 {
  public final d_2 componentManager = new d_2(
      new e_2() {

      });

  @Override
  public final Object j() {
    return componentManager.j();
  }

  @Override
  public void onCreate() {
    ((AppComponent) j()).inject((TouchBlockerApp) this);
    // Injection comes first, so the injected fields are already set when startup in the superclass
    // continues.
    super.onCreate();
  }
}
