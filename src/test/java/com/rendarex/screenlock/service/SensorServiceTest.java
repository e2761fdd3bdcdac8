/*
 * Exercises the proximity sensor service against a shadowed proximity sensor with a maximum range
 * of 5. Near readings are expected to start the block service with the block action after a delay,
 * and far readings to send the unblock action only when unblockOnProximity is set. Screen-off and
 * screen-on broadcasts remove the sensor listener and add it back. Results are read from the
 * application's started-services queue after real Thread.sleep waits, so the service's delay is
 * measured in wall-clock time.
 */
package com.rendarex.screenlock.service;

import static com.rendarex.screenlock.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
    private Application app;
    private Sensor proximity;
    private SensorManager sensorManager;
    private ServiceController<SensorService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // blockOnProximity is set before the service is created and started.
        PreferenceStore.getInstance().put(PreferenceKeys.blockOnProximity, true);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        ((ShadowSensor) Shadow.extract(proximity)).setMaximumRange(5f);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(proximity);
        service = Robolectric.buildService(SensorService.class,
                new Intent(app, SensorService.class).putExtra("proximity_sensor_enabled", true)).create().startCommand(0, 1);
    }

    private void sense(float distance) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[]{distance}).build());
    }

    /**
     * Each call takes one intent from the queue. It returns null when no service has been started
     * since the last read.
     */
    private String blockServiceAction() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void coveringBlocksAfterADelayAndUncoveringUnblocks() throws Exception {
        // A near reading followed at once by a far one cancels the pending block, so nothing has
        // started even after 1000 ms.
        sense(0f);
        sense(5f);
        Thread.sleep(1000);
        assertNull(blockServiceAction());

        // A near reading at 0 ms and another at 500 ms lead to a block by about 1000 ms. If the
        // second reading restarted the delay, the block would come at about 1500 ms. So the delay
        // runs from the first near reading and lies between 500 and 1000 ms.
        sense(0f);
        Thread.sleep(500);
        assertNull(blockServiceAction());
        sense(1f);
        Thread.sleep(500);
        assertEquals("com.rendarex.screenlock.ACTION_BLOCK_SCREEN", blockServiceAction());

        // A far reading starts nothing while unblockOnProximity is off.
        sense(5f);
        Thread.sleep(700);
        assertNull(blockServiceAction());

        PreferenceStore.getInstance().put(PreferenceKeys.unblockOnProximity, true);
        sense(5f);
        Thread.sleep(700);
        assertEquals("com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN", blockServiceAction());

        // a block still pending when the service is destroyed never comes
        sense(0f);
        // Destroying the service drops the block that is still pending from the near reading just
        // sent.
        service.destroy();
        Thread.sleep(1000);
        assertNull(blockServiceAction());
    }

    @Test
    public void screenOffStopsListeningAndScreenOnStartsAgain() {
        // The service object itself is the registered sensor listener.
        assertTrue(shadowOf(sensorManager).hasListener(service.get()));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // The broadcast leads to a started-service intent, which the test delivers back to the
        // same service instance as start id 2. The listener is checked only after that start
        // command has run.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(shadowOf(sensorManager).hasListener(service.get()));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(sensorManager).hasListener(service.get()));
    }
}
