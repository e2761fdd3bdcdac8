/*
 * Gives the dialog fragment a dependency component and injects it once when it is attached. On
 * attach it builds a context wrapper around the host context, and getContext returns that wrapper
 * in place of the plain context. Layout inflaters are rebuilt over a similar wrapper. The
 * component manager is built on first use under a lock with a second null check. The view-model
 * factory comes from a helper that is given this fragment and the default factory.
 */
package com.rendarex.screenlock.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import c7.a_2;

import d7.FragmentComponentManager;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import n5.c0_2;

import z0.ViewModelProvider;

import f7.GeneratedComponentManager;

import t2.CommonDialogFragmentInjector;

public abstract class Hilt_CommonDialogFragment extends DialogFragment implements GeneratedComponentManager {
  // Created lazily on first access.
  public volatile FragmentComponentManager componentManager;

  // Context wrapper that carries this fragment's component.
  public ContextWrapper componentContext;

  public final void initContext() {
    // The wrapper is built only once, so later calls keep the first wrapper even if the host
    // context has changed.
    if (componentContext == null) {
      Context superContext = super.getContext();
      componentContext = new ViewComponentManager.FragmentContextWrapper(superContext, this);
    }
  }

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public Context getContext() {
    // Before attach, when there is no host context and no wrapper yet, this returns null instead
    // of wrapping a null context.
    if (super.getContext() == null && componentContext == null) {
      return null;
    }
    initContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Each call builds a new wrapper from the superclass inflater and this fragment, then returns
    // an inflater for that wrapper.
    return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(inflater, this));
  }

  public void inject() {
    // The flag limits injection to the first attach, even though both attach overloads call this.
    if (!injected) {
      injected = true;
      ((CommonDialogFragmentInjector) generatedComponent()).inject((CommonDialogFragment) this);
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper componentContext = this.componentContext;
    // An existing wrapper must belong to the same activity.
    c0_2.c(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    // The wrapper is set up before injecting, in the same order as the Context overload.
    initContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }
}
