/*
 * Converts four count and duration settings from stored strings into ints in the default
 * preferences. It can run on every start: once the values are ints, getString throws a
 * ClassCastException, and the method logs and returns without writing anything.
 */
package com.rendarex.screenlock.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PreferenceMigrator {
    // converts values stored as strings into ints
    public static void migrate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            // An absent key returns the default as a string, such as "2", so missing settings are
            // written as their int defaults.
            String pressCount = preferences.getString(
                    PreferenceKeys.pressCount.getKey(),
                    String.valueOf(PreferenceKeys.pressCount.getValue()));

            String touchDuration = preferences.getString(
                    PreferenceKeys.touchDuration.getKey(),
                    String.valueOf(PreferenceKeys.touchDuration.getValue()));

            String volumePressCount = preferences.getString(
                    PreferenceKeys.volumePressCount.getKey(),
                    String.valueOf(PreferenceKeys.volumePressCount.getValue()));

            String volumeTouchDuration = preferences.getString(
                    PreferenceKeys.volumeTouchDuration.getKey(),
                    String.valueOf(PreferenceKeys.volumeTouchDuration.getValue()));


            SharedPreferences.Editor editor = preferences.edit();

            editor.remove(PreferenceKeys.pressCount.getKey());
            editor.remove(PreferenceKeys.touchDuration.getKey());
            editor.remove(PreferenceKeys.volumePressCount.getKey());
            editor.remove(PreferenceKeys.volumeTouchDuration.getKey());

            // For example, a stored "3" becomes the int 3 under the same key.
            editor.putInt(PreferenceKeys.pressCount.getKey(), Integer.valueOf(pressCount));
            editor.putInt(PreferenceKeys.touchDuration.getKey(), Integer.valueOf(touchDuration));
            editor.putInt(PreferenceKeys.volumePressCount.getKey(), Integer.valueOf(volumePressCount));
            editor.putInt(PreferenceKeys.volumeTouchDuration.getKey(), Integer.valueOf(volumeTouchDuration));

            // apply updates the in-memory values at once and writes to disk in the background.
            editor.apply();

        } catch (ClassCastException ignored) {
            // Reached on the first getString that meets an int, before the editor is created, so
            // nothing is partly written.
            Log.d("Migrator", "Preferences types are already migrated");
        }
    }
}
