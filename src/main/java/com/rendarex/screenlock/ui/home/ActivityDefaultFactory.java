package com.rendarex.screenlock.ui.home;

import androidx.fragment.app.Fragment;

import p7.a_2;

import q7.d_2;

/**
 * Supplies the default view model factory of the fragment's hosting activity.
 */
public final class ActivityDefaultFactory extends d_2 implements a_2 {
    public final Fragment fragment;

    public ActivityDefaultFactory(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object a() {
        // requireActivity throws if the fragment is not attached when this runs.
        return this.fragment.requireActivity().o();
    }
}
