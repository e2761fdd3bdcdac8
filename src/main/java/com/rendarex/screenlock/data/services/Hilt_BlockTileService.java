/*
 * Gives the tile service a dependency component that is built on first use, and injects the
 * service once before the platform's own onCreate runs. The component manager is created under a
 * lock with a second null check, so callers that arrive together share one instance.
 */
package com.rendarex.screenlock.data.services;

import android.service.quicksettings.TileService;

import d7.ServiceComponentManager;

import f7.GeneratedComponentManager;

import t1.TileServiceInjector;

public abstract class Hilt_BlockTileService extends TileService implements GeneratedComponentManager {
  // Created lazily on first access.
  public volatile ServiceComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    // The flag makes a repeated onCreate skip a second injection.
    if (!injected) {
      injected = true;
      ((TileServiceInjector) generatedComponent()).inject((BlockTileService) this);
    }
    super.onCreate();
  }
}
