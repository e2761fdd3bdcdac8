/*
 * Exposes two event holders as read-only LiveData views over the same mutable objects. One carries
 * no payload and the other carries a boolean.
 */
package com.rendarex.screenlock.ui;

import androidx.lifecycle.LiveData;

import i7.Unit;

import s2.SingleLiveEvent;

import z0.ViewModel;

public final class MainActivityViewModel extends ViewModel {

    public final SingleLiveEvent<Unit> mutableEvent = new SingleLiveEvent<>();
    public final LiveData<Unit> event = mutableEvent;
    public final SingleLiveEvent<Boolean> mutableFlag = new SingleLiveEvent<>();
    public final LiveData<Boolean> flag = mutableFlag;

}
