package com.rendarex.screenlock.ui;

/**
 * A class that wraps an object of type V.
 * @param <V> the type of object this class wraps
 */
public class ValueHolder<V> {
    /**
     * Construct a ValueHolder<V> from a value of type V.
     * @param value the value this object wraps.
     */
    public ValueHolder(V value) {
        this.value = value;
    }

    /**
     * Gets the value this object wraps.
     * @return the value this object wraps.
     */
    public V getValue() {
        return value;
    }

    /**
     * Only assigned in the constructor; there is no setter.
     */
    private V value;
}
