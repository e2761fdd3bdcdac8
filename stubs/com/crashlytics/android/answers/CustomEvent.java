/*
 * Stand-in for the Answers custom event, which no registry serves: it holds the event's name.
 */
package com.crashlytics.android.answers;

public class CustomEvent {
    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
