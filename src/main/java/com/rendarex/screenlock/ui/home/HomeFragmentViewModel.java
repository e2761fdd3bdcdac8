/*
 * Holds two Boolean n_2 values, each exposed again through a LiveData field that points to the
 * same object. HomeFragment writes notificationEnabled and observes statusMessageState.
 */
package com.rendarex.screenlock.ui.home;

import androidx.lifecycle.LiveData;

import z0.n_2;
import z0.r_2;

public final class HomeFragmentViewModel extends r_2 {
    public final n_2<Boolean> notificationEnabled;
    public final LiveData<Boolean> notificationEnabledState;
    public final n_2<Boolean> statusMessage;
    public final LiveData<Boolean> statusMessageState;


    public HomeFragmentViewModel() {
        notificationEnabled = new n_2<>();
        this.notificationEnabledState = this.notificationEnabled;
        this.statusMessage = new n_2<>();
        this.statusMessageState = this.statusMessage;
    }

}
