/*
 * Base of HomeFragment that wraps the fragment's context and layout inflater in
 * ViewComponentManager.FragmentContextWrapper and injects its fields once. Both onAttach overloads
 * create the wrapper and then call injectIfNecessary. Injection casts the lazily built component
 * from j() to HomeFragment_GeneratedInjector and casts this to HomeFragment, so any other subclass
 * fails that cast.
 */
package com.rendarex.screenlock.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import c7.a_2;

import d7.f_2;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import injection.HomeFragment_GeneratedInjector;

import n5.c0_2;

import z0.t_2;

public abstract class Hilt_HomeFragment extends Fragment implements f7.b_2 {
  public ContextWrapper contextWrapper;
  public boolean injected = false;
  /**
   * volatile lets the unlocked null check in j() safely see a manager built by another thread.
   */
  public volatile f_2 componentManager;
  public final Object componentLock = new Object();

  @Override
  public void onAttach(Activity activity) {
    O = true;
    ContextWrapper wrapper = contextWrapper;
    // Passes on the first attach, when no wrapper exists yet, or when f_2.b gives back this same
    // activity for the existing wrapper; any other case fails with the stated message.
    c0_2.c(wrapper == null
        || f_2.b(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectIfNecessary();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    injectIfNecessary();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(inflater, this));
  }

  // Lazily creates the component manager using double-checked locking.
  @Override
  public final Object j() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new f_2(this);
        }
      }
    }
    return componentManager.j();
  }

  @Override
  public Context getContext() {
    // Null is returned only while the fragment is unattached and no wrapper was ever made; once a
    // wrapper exists, it is returned.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public t_2.b_2 n() {
    return a_2.a(this, super.n());
  }

  public final void ensureContextWrapper() {
    // The wrapper is built once from the context present at that moment and then reused.
    if (contextWrapper == null) {
      Context context = super.getContext();
      contextWrapper = new ViewComponentManager.FragmentContextWrapper(context, this);
    }
  }

  public void injectIfNecessary() {
    if (!injected) {
      // The flag is set before injecting, so later attaches never inject a second time, even if
      // this call fails.
      injected = true;
      ((HomeFragment_GeneratedInjector) j()).injectHomeFragment((HomeFragment) this);
    }
  }
}
