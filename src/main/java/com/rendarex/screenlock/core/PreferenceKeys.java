/*
 * Lists every stored setting as a key paired with its default value. The boxed type of the default
 * decides which typed accessor PreferenceStore uses to read the setting, and the type of the value
 * passed to put decides how it is written. Code that changes a default's type must keep it
 * matching what is already stored. Otherwise a typed read of an existing value can fail with a
 * ClassCastException.
 */
package com.rendarex.screenlock.core;

import com.rendarex.screenlock.util.Pair;

public class PreferenceKeys {
    /**
     * Written by BlockNotification.setBlockEnabled each time blocking is switched on or off.
     */
    public static final Pair<Boolean> notificationEnabled =
            new Pair<>("prefNotification", false);

    public static final Pair<Boolean> hardwareKeysEnabled =
            new Pair<>("prefHardwareKeys", false);

    public static final Pair<Boolean> volumeKeysEnabled =
            new Pair<>("prefVolumeKeys", false);

    public static final Pair<Boolean> keepScreenOn =
            new Pair<>("prefKeepScreenOn", false);

    public static final Pair<Boolean> dimScreen =
            new Pair<>("prefDimScreen", false);

    public static final Pair<Boolean> disableSoundEffects =
            new Pair<>("prefDisableSoundEffects", false);

    public static final Pair<Boolean> lockRotation =
            new Pair<>("prefLockRotation", false);

    public static final Pair<Boolean> unblockPress =
            new Pair<>("prefUnblockPress", true);

    public static final Pair<Boolean> unblockHold =
            new Pair<>("prefUnblockHold", true);

    /**
     * This is one of four integer settings that PreferenceMigrator converts from older string
     * values.
     */
    public static final Pair<Integer> touchDuration =
            new Pair<>("prefTouchDuration", 1);

    /**
     * When nothing is stored, the migrator writes this default of 2 as an int.
     */
    public static final Pair<Integer> pressCount =
            new Pair<>("prefPressCount", 2);

    /**
     * The float default makes PreferenceStore read and write this setting with the float
     * accessors.
     */
    public static final Pair<Float> unblockImagePosXDp =
            new Pair<>("prefUnblockImagePosXDp", 0.0f);

    public static final Pair<Float> unblockImagePosYDp =
            new Pair<>("prefUnblockImagePosYDp", 0.0f);

    public static final Pair<Boolean> blockOnProximity =
            new Pair<>("prefBlockOnProximity", false);

    public static final Pair<Boolean> unblockOnProximity =
            new Pair<>("prefUnblockOnProximity", false);

    public static final Pair<Boolean> unblockPressVolumeKeys =
            new Pair<>("prefUnblockPressVolumeKeys", false);

    public static final Pair<Boolean> unblockHoldVolumeKeys =
            new Pair<>("prefUnblockHoldVolumeKeys", false);

    /**
     * The volume-key counterpart of touchDuration, also converted from a string by
     * PreferenceMigrator.
     */
    public static final Pair<Integer> volumeTouchDuration =
            new Pair<>("prefVolumeTouchDuration", 1);

    public static final Pair<Integer> volumePressCount =
            new Pair<>("prefVolumePressCount", 2);

    public static final Pair<Boolean> showUnblockProgressbar =
            new Pair<>("prefShowUnblockProgressbar", true);

    public static final Pair<Boolean> runOnBoot =
            new Pair<>("prefRunOnBoot", false);

    public static final Pair<Boolean> unblockTempOnIncomingCall =
            new Pair<>("prefUnblockTempOnIncomingCall", true);

    /**
     * An Integer default, so this setting is stored with putInt and read with getInt.
     */
    public static final Pair<Integer> timerTimeSetting =
            new Pair<>("prefTimerTimeSetting", 5);

    /**
     * The only String setting here, read with getString and defaulting to "SYSTEM".
     */
    public static final Pair<String> localeSetting =
            new Pair<>("localeSetting", "SYSTEM");

    public static final Pair<Integer> appThemeColor =
            new Pair<>("prefAppThemeColor", 0);

    /**
     * Defaults to true, so the stored value stays true until something writes false.
     */
    public static final Pair<Boolean> firstTimeRun =
            new Pair<>("firstTimeRun", true);

    public static final Pair<Boolean> firstTimeBlocked =
            new Pair<>("firstTimeBlocked", true);

    public static final Pair<Boolean> hiddenBlockTutorialCard =
            new Pair<>("hiddenBlockTutorialCard", false);
}
