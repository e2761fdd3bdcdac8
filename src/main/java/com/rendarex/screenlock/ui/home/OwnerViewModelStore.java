package com.rendarex.screenlock.ui.home;

import p7.a_2;

import q7.d_2;

import r5.f_2;

import z0.u_2;
import z0.v_2;

/**
 * Supplies the view model store of the owner returned by {@code ownerProducer}.
 */
public final class OwnerViewModelStore extends d_2 implements a_2 {
    public final a_2 ownerProducer;

    public OwnerViewModelStore(a_2 ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public Object a() {
        // The producer's result must be castable to v_2, or this fails with a ClassCastException.
        u_2 store = ((v_2)this.ownerProducer.a())
                .h();
        f_2.g(store, "ownerProducer().viewModelStore");
        return store;
    }
}
