/*
 * Gives the activity a dependency component built on first use, injects the activity once, and
 * routes default view-model creation through an entry point. The constructor registers a
 * context-available listener built with this activity. The component manager is created under a
 * lock with a second null check.
 */
package com.rendarex.screenlock.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import t4.m_2;

import z0.ViewModelProvider;

import c7.a_2;

import d7.ActivityComponentManager;

import f7.GeneratedComponentManager;

import p2.BaseActivityInjector;
import p2.OnContextAvailableInjector;

public abstract class Hilt_BaseActivity extends AppCompatActivity
        implements GeneratedComponentManager {
  // Created lazily on first access.
  public volatile ActivityComponentManager componentManager;

  public Hilt_BaseActivity() {
    addOnContextAvailableListener(new OnContextAvailableInjector(this));
  }

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
            componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();

    // The entry point is looked up for this activity by its class.
    a_2.a_3 entryPoint = m_2.k(this, a_2.a_3.class);

    // The default factory, this activity and its intent extras go to the object from the entry
    // point, and its result replaces the default factory. The extras are null when there is no
    // intent.
    return entryPoint.a().a(this, this.getIntent() != null ? this.getIntent().getExtras() : null, superFactory);
  }

  public void inject() {
    // The flag keeps repeated calls from injecting more than once.
    if (!injected) {
      injected = true;
      ((BaseActivityInjector) generatedComponent()).inject((BaseActivity) this);
    }
  }
}
