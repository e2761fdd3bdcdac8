/*
 * Sends the boot-completed broadcast and checks that the receiver restores block mode only when
 * run-on-boot is on and overlays are allowed, starting the block service and then the sensor
 * service with the proximity flag taken from settings.
 */
package com.rendarex.screenlock.data.receivers;

import static com.rendarex.screenlock.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.service.BlockScreenService;
import com.rendarex.screenlock.service.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class RunOnBootReceiverTest {
    private Application app;
    private PreferenceStore settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceStore.getInstance();
        // Overlay permission is granted by default, so each test turns it off only where needed.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the queued broadcast to the receiver before the
        // assertions run.
        idle(0);
    }

    @Test
    public void bootRestoresBlockModeAndTheSensor() {
        settings.put(PreferenceKeys.runOnBoot, true);
        settings.put(PreferenceKeys.blockOnProximity, true);
        boot();
        assertTrue(settings.get(PreferenceKeys.notificationEnabled));
        // Started services are read in order: first the block service, then the sensor service.
        assertEquals(BlockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent sensor = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), sensor.getComponent().getClassName());
        assertTrue(sensor.getBooleanExtra("proximity_sensor_enabled", false));
    }

    @Test
    public void bootDoesNothingWithTheSettingOffOrWithoutOverlayPermission() {
        // The first boot relies on run-on-boot being off by default; the second has it on but
        // overlays refused, and neither may start anything.
        boot();
        settings.put(PreferenceKeys.runOnBoot, true);
        ShadowSettings.setCanDrawOverlays(false);
        boot();
        assertFalse(settings.get(PreferenceKeys.notificationEnabled));
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }
}
