/*
 * Each call to a() resolves the hosting activity through requireActivity at that moment, so it
 * must run while the fragment is attached.
 */
package com.rendarex.screenlock.ui.home;

import androidx.fragment.app.Fragment;

import p7.a_2;

import q7.d_2;

import r5.f_2;

import z0.u_2;

/**
 * Supplies the view model store of the fragment's hosting activity.
 */
public final class ActivityViewModelStoreOwner extends d_2 implements a_2 {
    public final Fragment fragment;

    public ActivityViewModelStoreOwner(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object a() {
        // The value comes from the activity's h(), and the label passed to f_2.g names it as the
        // activity's viewModelStore.
        u_2 store = this.fragment.requireActivity().h();
        f_2.g(store, "requireActivity().viewModelStore");
        return store;
    }
}
