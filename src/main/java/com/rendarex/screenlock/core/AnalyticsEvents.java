package com.rendarex.screenlock.core;

import com.crashlytics.android.a.m;

/**
 * Each event is built once when this class loads and shared by all callers.
 */
public class AnalyticsEvents {
    public static final m notificationEnabledEvent =
            new m("Notification enabled");

    public static final m blockEnabledEvent =
            new m("Block enabled");
}
