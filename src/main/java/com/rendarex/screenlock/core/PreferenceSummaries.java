/*
 * Answers two questions for the settings screens: whether the app may draw overlays, and which
 * proximity summary string to show, chosen by whether the device reports a default proximity
 * sensor.
 */
package com.rendarex.screenlock.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;

import com.rendarex.screenlock.R;

public class PreferenceSummaries {

    public static boolean isOverlayPermissionGranted(Context context) {
        // Overlays need no grant before API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static String getProximitySummary(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts as no sensor, and the null check keeps getDefaultSensor
        // from being called on null.
        boolean hasSensor = sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
        return context.getString(hasSensor ? R.string.proximity_summary : R.string.no_proximity_sensor_summary);
    }
}
