/*
 * Holds a String key and a value of type T, both set in the constructor and only readable
 * afterwards.
 */
package com.rendarex.screenlock.util;

public class Pair<T> {

    private String key;
    private T value;

    public Pair(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

}
