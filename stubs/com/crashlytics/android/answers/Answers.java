/*
 * Stand-in for the Answers analytics kit, which no registry serves: it logs the events it is
 * handed and sends nothing.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static Answers instance;

    public Answers() {
        instance = this;
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event: " + event.eventName);
    }

    @Override
    public String toString() {
        return "Answers";
    }
}
