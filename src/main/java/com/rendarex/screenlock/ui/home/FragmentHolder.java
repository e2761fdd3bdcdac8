/*
 * Each call to a() returns the same fragment it was built with; HomeFragment passes one to
 * OwnerViewModelStore as the owner producer.
 */
package com.rendarex.screenlock.ui.home;

import androidx.fragment.app.Fragment;

import p7.a_2;

import q7.d_2;

public final class FragmentHolder extends d_2 implements a_2 {
    public final Fragment fragment;

    public FragmentHolder(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object a() {
        return this.fragment;
    }
}
