/*
 * Checks the settings page that MainActivity shows for the settings-open action. fragment() finds
 * that page among the activity's fragments. Unlike the key-event test, this class never lists the
 * accessibility service as enabled. Options that need the service are therefore switched off when
 * the page opens, a snackbar offers to enable it, and the service is stopped. Other tests cover
 * the preference count, summaries that follow the seek bars, and the proximity switch starting and
 * stopping SensorService.
 */
package com.rendarex.screenlock.ui;

import static com.rendarex.screenlock.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SeekBarPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.TextView;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.service.BlockerAccessibilityService;
import com.rendarex.screenlock.service.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private Application app;
    private PreferenceStore settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceStore.getInstance();
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static ActivityController<MainActivity> openSettings() {
        return Robolectric.buildActivity(MainActivity.class, new Intent("com.rendarex.settings.OPEN_SETTINGS")).setup();
    }

    /**
     * Fails the test with an AssertionError if no SettingsFragment exists, instead of returning
     * null.
     */
    private static SettingsFragment fragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) return (SettingsFragment) fragment;
        }
        throw new AssertionError("no settings page");
    }

    @Test
    public void screenShowsEveryPreference() {
        try (ActivityController<MainActivity> controller = openSettings()) {
            SettingsFragment page = fragment(controller.get());
            // Both the preference screen and its list adapter hold 20 items, so every preference
            // is placed directly on the screen. This count changes whenever a preference is added
            // or removed.
            assertEquals(20, page.getPreferenceScreen().getPreferenceCount());
            assertEquals(20, page.getListView().getAdapter().getItemCount());
            // No proximity sensor is added to the sensor manager in this test, and the page shows
            // its no-sensor summary.
            assertEquals(app.getString(R.string.no_proximity_sensor_summary),
                    page.findPreference("prefBlockOnProximity").getSummary().toString());
        }
    }

    @Test
    public void accessibilityOptionsAskForTheServiceAndAreSwitchedOffWithoutIt() {
        try (ActivityController<MainActivity> controller = openSettings()) {
            // With no option that depends on the service turned on, no snackbar appears even after
            // idle(500).
            idle(500);
            assertNull(controller.get().findViewById(android.support.design.R.id.snackbar_text));
        }

        settings.put(PreferenceKeys.volumeKeysEnabled, true);
        settings.put(PreferenceKeys.unblockHoldVolumeKeys, true);
        try (ActivityController<MainActivity> controller = openSettings()) {
            MainActivity activity = controller.get();
            SettingsFragment page = fragment(activity);
            // volumeKeysEnabled was true in the store, yet the switch shows off and the hold
            // option has been reset to false, because the service is not listed as enabled here.
            assertFalse(((SwitchPreferenceCompat) page.findPreference("prefVolumeKeys")).isChecked());
            assertFalse(settings.get(PreferenceKeys.unblockHoldVolumeKeys));
            idle(500);
            assertEquals("Accessibility service disabled, enable it?",
                    ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            assertEquals(BlockerAccessibilityService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());

            // Clicking the hardware keys option opens the system accessibility settings for a
            // result.
            page.findPreference("prefHardwareKeys").performClick();
            Intent accessibilitySettings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibilitySettings.getAction());

            // coming back without enabling the service
            shadowOf(activity).receiveResult(accessibilitySettings, Activity.RESULT_CANCELED, null);
            assertEquals(app.getString(R.string.accessibility_service_not_enabled), ShadowToast.getTextOfLatestToast());
            assertFalse(((SwitchPreferenceCompat) page.findPreference("prefHardwareKeys")).isChecked());
        }
    }

    @Test
    public void pressCountSummariesFollowTheSeekBars() {
        try (ActivityController<MainActivity> controller = openSettings()) {
            SettingsFragment page = fragment(controller.get());
            ((SeekBarPreference) page.findPreference("prefPressCount")).setValue(4);
            assertEquals(app.getString(R.string.unblock_press_summary, 4),
                    page.findPreference("prefUnblockPress").getSummary().toString());
            ((SeekBarPreference) page.findPreference("prefVolumePressCount")).setValue(5);
            assertEquals(app.getString(R.string.volume_unblock_press_summary, 5),
                    page.findPreference("prefUnblockPressVolumeKeys").getSummary().toString());
        }
    }

    @Test
    public void proximitySwitchStartsAndStopsTheSensorService() {
        try (ActivityController<MainActivity> controller = openSettings()) {
            Preference proximity = fragment(controller.get()).findPreference("prefBlockOnProximity");
            shadowOf(app).clearStartedServices();
            proximity.performClick();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(SensorService.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("proximity_sensor_enabled", false));

            // Drains the stops caused so far, so the next stopped service read below comes from
            // the second click.
            while (shadowOf(app).getNextStoppedService() != null) {
                // what starting the screens stopped
            }
            // The second click turns proximity blocking off and stops SensorService.
            proximity.performClick();
            assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }
}
