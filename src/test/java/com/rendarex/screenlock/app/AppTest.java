/*
 * Checks what App does at start under Robolectric: that it is the application class, that the
 * preference store, display helper and block notification are ready, and that older string-typed
 * count and duration settings become ints once and are then left alone.
 */
package com.rendarex.screenlock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.DisplayUtils;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsUpTheStoreDisplayAndNotification() {
        assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
        // Block mode starts off in a fresh store.
        assertEquals(false, PreferenceStore.getInstance().get(PreferenceKeys.notificationEnabled));
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The expected value truncates like an int cast: at density 1.5, 10 dp would give 15 px.
        assertEquals((int) (10 * density), DisplayUtils.getInstance().dpToPx(10));
        assertNotNull(BlockNotification.getInstance().getNotification());
    }

    @Test
    public void startMigratesStringSettingsToIntsOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("prefPressCount", "4").putString("prefTouchDuration", "3")
                .putString("prefVolumePressCount", "5").putString("prefVolumeTouchDuration", "2").commit();
        // onCreate is called again by hand so the migration runs on the string values just
        // written.
        app.onCreate();
        assertEquals(4, preferences.getInt("prefPressCount", 0));
        assertEquals(3, preferences.getInt("prefTouchDuration", 0));
        assertEquals(5, preferences.getInt("prefVolumePressCount", 0));
        assertEquals(2, preferences.getInt("prefVolumeTouchDuration", 0));

        // An int written after the migration must survive a second onCreate, and the store must
        // read that same value, so a later start does not convert again.
        preferences.edit().putInt("prefPressCount", 6).commit();
        app.onCreate();
        assertEquals(6, preferences.getInt("prefPressCount", 0));
        assertEquals(6, (int) PreferenceStore.getInstance().get(PreferenceKeys.pressCount));
    }
}
