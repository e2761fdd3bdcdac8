/*
 * Wraps the app's default SharedPreferences in typed get and put calls keyed by PreferenceKeys
 * pairs. The type of a pair's default chooses the accessor. init must run before getInstance, and
 * each init replaces the instance. One SharedPreferences change listener fans each change out to
 * the listeners registered for the pair whose key matches. Each of those listeners receives the
 * pair and its newly read value.
 */
package com.rendarex.screenlock.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rendarex.screenlock.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceStore {

    private static PreferenceStore instance;

    public static void init(Context context) {
        instance = new PreferenceStore(context);
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("init() must be called before getInstance");
        }

        return instance;
    }

    private SharedPreferences preferences;
    /**
     * Maps each pair to the listeners watching it; addListener fills it and removeListener empties
     * it.
     */
    private Map<Pair, List<PreferenceListener>> listeners
            = new HashMap<>();
    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly. A
     * lambda held by nothing else could be garbage collected, and notifications would stop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener
            = (sharedPreferences, key) -> {
                for (Map.Entry<Pair, List<PreferenceListener>> entry : listeners.entrySet()) {
                    if (entry.getValue() == null) continue;

                    // Matches by the stored key string. The value comes from a fresh get, so when
                    // a key is removed, listeners receive the pair's default.
                    if (entry.getKey().getKey().equals(key)) {
                        for (PreferenceListener listener : entry.getValue()) {
                            listener.onPreferenceChanged(entry.getKey(), get(entry.getKey()));
                        }
                    }
                }
            };

    private PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * Example: pressCount has default 2, so this calls getInt("prefPressCount", 2). A default of
     * any type not listed here, or a null default, returns null. A stored value of another type
     * makes the SharedPreferences getter throw a ClassCastException.
     */
    public <T> T get(Pair<T> keyDefaultPair) {
        T value = keyDefaultPair.getValue();

        if (value instanceof Boolean) {
            return (T) (Boolean) preferences.getBoolean(keyDefaultPair.getKey(),
                    (Boolean) value);
        } else if (value instanceof String) {
            return (T) preferences.getString(keyDefaultPair.getKey(),
                    (String) value);
        } else if (value instanceof Integer) {
            return (T) (Integer) preferences.getInt(keyDefaultPair.getKey(),
                    (Integer) value);
        } else if (value instanceof Float) {
            return (T) (Float) preferences.getFloat(keyDefaultPair.getKey(),
                    (Float) value);
        } else if (value instanceof Long) {
            return (T) (Long) preferences.getLong(keyDefaultPair.getKey(),
                    (Long) value);
        }

        return null;
    }

    /**
     * The runtime type of value chooses the putter. A null value or an unlisted type writes
     * nothing, and the empty edit is still applied.
     */
    public <T> void put(Pair<T> keyDefaultPair, T value) {
        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(keyDefaultPair.getKey(), (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(keyDefaultPair.getKey(), (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(keyDefaultPair.getKey(), (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(keyDefaultPair.getKey(), (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(keyDefaultPair.getKey(), (Long) value);
        }

        editor.apply();
    }

    /**
     * True only when a value is actually stored, even one equal to the default.
     */
    public <T> boolean contains(Pair<T> keyDefaultPair) {
        return preferences.contains(keyDefaultPair.getKey());
    }

    /**
     * Registers one listener for each given pair. Adding the same listener twice for a pair stores
     * it twice, so it is called twice per change.
     */
    @SafeVarargs
    public final <T> void addListener(PreferenceListener<T> listener,
            Pair<T>... keyDefaultPair) {
        for (Pair<T> pair : keyDefaultPair) {
            List<PreferenceListener> list = listeners.get(pair);

            if (list == null) {
                list = new ArrayList<>(1);
                list.add(listener);
                listeners.put(pair, list);
            } else {
                list.add(listener);
            }
        }
    }

    /**
     * Removes each given listener from every pair's list. List.remove drops only the first
     * occurrence, so a listener added twice stays once.
     */
    public void removeListener(PreferenceListener... listener) {
        List<Pair> removeKeys = new ArrayList<>();

        for (Map.Entry<Pair, List<PreferenceListener>> entry : listeners.entrySet()) {
            List<PreferenceListener> list = entry.getValue();

            if (list == null) break;

            for (PreferenceListener pl : listener) {
                if (list.contains(pl)) {
                    list.remove(pl);

                    if (list.isEmpty())
                        removeKeys.add(entry.getKey());
                }
            }
        }

        // Empty entries are removed after the loop, because removing from a HashMap while
        // iterating its entry set throws a ConcurrentModificationException.
        for (Pair key : removeKeys) {
            listeners.remove(key);
        }
    }
}
