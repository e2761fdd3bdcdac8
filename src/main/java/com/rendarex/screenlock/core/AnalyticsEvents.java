/*
 * Holds the app's shared analytics custom events, one logged when the notification is enabled and
 * one when blocking is enabled.
 */
package com.rendarex.screenlock.core;

import com.crashlytics.android.answers.CustomEvent;

public class AnalyticsEvents {
    public static final CustomEvent notificationEnabledEvent =
            new CustomEvent("Notification enabled");

    public static final CustomEvent blockEnabledEvent =
            new CustomEvent("Block enabled");
}
