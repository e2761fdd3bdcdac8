/*
 * Sets up process-wide services when the application starts: Fabric with Crashlytics crash
 * reporting enabled and Answers analytics, then the preference store, display helpers and
 * notification singletons, the notification itself, a preference migration, and AppCompat support
 * for vector drawables from resources.
 */
package com.rendarex.screenlock.app;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.DisplayUtils;
import com.rendarex.screenlock.core.PreferenceMigrator;
import com.rendarex.screenlock.core.PreferenceStore;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this,
                new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build(),
                new Answers());

        PreferenceStore.init(this);
        DisplayUtils.init(this);
        BlockNotification.init(this);
        // Follows BlockNotification.init, so getInstance is used only once init has run.
        BlockNotification.getInstance().buildNotification(this);
        PreferenceMigrator.migrate(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

}
