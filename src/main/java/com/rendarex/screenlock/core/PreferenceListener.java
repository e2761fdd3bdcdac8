/*
 * A listener that receives the watched key/default pair and the value read from the store after a
 * change.
 */
package com.rendarex.screenlock.core;

import com.rendarex.screenlock.util.Pair;

@FunctionalInterface
public interface PreferenceListener<T> {
    void onPreferenceChanged(Pair<T> preference, T value);
}
