/*
 * Sets up process-wide state when the app starts, and keeps activity lifecycle callbacks
 * registered only while the process is started. onCreate runs a fixed sequence: it adds a
 * DebugTree, passes the Android ID and an enabled collection flag to the y5.f_2 instance, and
 * installs the injected CrashHandler as the default uncaught handler. It then updates the
 * persisted crash and open counters, prepares the overlay and notification helpers, migrates four
 * string preferences to ints and applies night mode. The callbacks object is registered at the end
 * of onCreate, after which c drops it and d recreates it, with callbacksRegistered preventing a
 * double registration or unregistration.
 */
package com.rendarex.screenlock

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import c4.g_2
import c6.i0_2
import c6.t_2
import c8.a_2
import callbacks.ActivityCallbacks
import dagger.hilt.android.HiltAndroidApp
import h.h_2
import logging.DebugTree
import notification.NotificationHelper
import persistence.PersistenceManager
import prefs.AppStore
import prefs.PrefKeys
import theme.ThemeManager
import utils.CrashHandler
import utils.OverlayManager
import z0.d_2
import z0.j_2
import java.util.Objects
import javax.inject.Inject

@HiltAndroidApp
class TouchBlockerApp : Hilt_TouchBlockerApp(), d_2 {
    @Inject lateinit var themeManager: ThemeManager
    @Inject lateinit var appStore: AppStore
    @Inject lateinit var exceptionHandler: CrashHandler
    @Inject lateinit var persistenceManager: PersistenceManager
    /**
     * Null after c has run; each re-registration in d builds a new instance rather than reusing
     * the old one.
     */
    var activityCallbacks: ActivityCallbacks? = null
    /**
     * Set true by onCreate and d and false by c, so registerActivityLifecycleCallbacks and
     * unregisterActivityLifecycleCallbacks never run twice in a row.
     */
    var callbacksRegistered = false

    // activity callbacks are only kept while the process is in the foreground
    override fun c(owner: j_2) {
        a_2.c("onStop")
        // A c that arrives before any registration, or a second c in a row, skips the unregister
        // and only clears the field.
        if (callbacksRegistered) {
            unregisterActivityLifecycleCallbacks(activityCallbacks)
            callbacksRegistered = false
        }
        activityCallbacks = null
    }

    override fun d(owner: j_2) {
        a_2.c("onStart")
        // onCreate has already registered and set the flag, so the first d after launch creates
        // nothing; only a d that follows c builds a fresh instance.
        if (!callbacksRegistered) {
            activityCallbacks = ActivityCallbacks()
            registerActivityLifecycleCallbacks(activityCallbacks)
            callbacksRegistered = true
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Timber
        val tree = DebugTree()
        if (tree === a_2.c) {
            throw IllegalArgumentException("Cannot plant Timber into itself.")
        }
        // The list is changed and the array a_2.b is rebuilt under the same lock, so the array
        // matches the list after each addition.
        synchronized(a_2.a) {
            a_2.a.add(tree)
            a_2.b = a_2.a.toTypedArray()
        }


        // Crashlytics
        val androidID: String = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        // The Android ID is logged here and is then passed through i0_2.a into controller.d before
        // the t_2 task is handed to controller.e.
        a_2.a("Device ID: $androidID")
        val controller = y5.f_2.a().a.f
        val userMetadata = controller.d
        userMetadata.n = (userMetadata.o as i0_2).a(androidID)
        controller.e.b(t_2(controller, controller.d))

        // Enable Crashlytics data collection
        val core = y5.f_2.a().a
        // Held as a nullable constant true, so every null check below takes its non-null branch: f
        // is cleared, g becomes true and the stored key is written as true rather than removed,
        // while the else branches never run here.
        val collectionEnabled: Boolean? = true
        val arbiter = core.b
        synchronized(arbiter) {
            if (collectionEnabled != null) {
                arbiter.f = false
            }
            val enabled: Boolean?
            if (collectionEnabled != null) {
                enabled = collectionEnabled
            } else {
                val app = arbiter.b
                app.a()
                enabled = arbiter.a(app.a)
            }
            arbiter.g = enabled
            val editor = arbiter.a.edit()
            if (collectionEnabled != null) {
                editor.putBoolean("firebase_crashlytics_collection_enabled", true)
            } else {
                editor.remove("firebase_crashlytics_collection_enabled")
            }
            // commit() writes synchronously, so the flag is on disk before the inner block runs.
            editor.commit()
            // Under the second lock, e records whether d.b(null) has been called: the call happens
            // once, when arbiter.b() is true, and d is replaced with a new g_2 when b() is false
            // after e was set.
            synchronized(arbiter.c) {
                if (arbiter.b()) {
                    if (!arbiter.e) {
                        arbiter.d.b(null)
                        arbiter.e = true
                    }
                } else if (arbiter.e) {
                    arbiter.d = g_2()
                    arbiter.e = false
                }
            }
        }


        a_2.c("onCreate")


        // Crash logging
        exceptionHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)


        // Determine whether the app didn't crash the last time it was run
        if (!persistenceManager.status) {
            a_2.d("Last session crashed")
            persistenceManager.status = true
        }
        // Counts each onCreate of the application, so every process start adds one, for example 4
        // becomes 5.
        persistenceManager.opened = persistenceManager.opened + 1
        a_2.c("App opened count: ${persistenceManager.opened}")


        // Window manager for showing and hiding the overlay
        OverlayManager.windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        OverlayManager.initialize()


        // Initialize notification helper
        if (NotificationHelper.instance == null) {
            NotificationHelper.instance = NotificationHelper(applicationContext)
        }
        // Channels exist only on API 26 and up; creating the channel again with the same id on
        // each start does not add a duplicate, and IMPORTANCE_LOW with no badge keeps it quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationHelper = NotificationHelper.instance
            val notificationManager = getSystemService(NotificationManager::class.java)
            val channelName = getString(R.string.notification_channel_name)
            Objects.requireNonNull(notificationHelper)
            val channel = NotificationChannel("lock_notification_channel", channelName, NotificationManager.IMPORTANCE_LOW)
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }
        NotificationHelper.getInstance().setUp(this)

        // Migrates count and duration preferences that were stored as strings to ints
        val sharedPreferences = androidx.preference.c_2.a(this)
        // getString throws ClassCastException when a value is already an int, so a migrated store
        // lands in the catch, and if any of the four is an int nothing is written. A missing key
        // yields its PrefKeys default as text, which is then stored as an int, while a stored "3"
        // becomes the int 3.
        try {
            val pressCount = sharedPreferences.getString("prefPressCount", PrefKeys.PRESS_COUNT.default.toString())
            val touchDuration = sharedPreferences.getString("prefTouchDuration", PrefKeys.TOUCH_DURATION.default.toString())
            val volumePressCount = sharedPreferences.getString("prefVolumePressCount", PrefKeys.VOLUME_PRESS_COUNT.default.toString())
            val volumeTouchDuration = sharedPreferences.getString("prefVolumeTouchDuration", PrefKeys.VOLUME_TOUCH_DURATION.default.toString())
            with (sharedPreferences.edit()) {
                remove("prefPressCount")
                remove("prefTouchDuration")
                remove("prefVolumePressCount")
                remove("prefVolumeTouchDuration")
                // The removes and puts share one editor, so the int values replace the strings in
                // a single apply().
                putInt("prefPressCount", Integer.parseInt(pressCount!!))
                putInt("prefTouchDuration", Integer.parseInt(touchDuration!!))
                putInt("prefVolumePressCount", Integer.parseInt(volumePressCount!!))
                putInt("prefVolumeTouchDuration", Integer.parseInt(volumeTouchDuration!!))
                apply()
            }
        } catch (e: ClassCastException) {
            a_2.a("Preferences types are already migrated")
        }


        // The same night-mode call is repeated in BaseActivity.onCreate for each activity.
        h_2.y(themeManager.getNightMode(appStore.getValue(PrefKeys.DARK_THEME)))
        androidx.lifecycle.g_2.u.r.a(this)
        // Registered directly, with the flag set just after, so the d that follows does not
        // register a second instance.
        activityCallbacks = ActivityCallbacks()
        registerActivityLifecycleCallbacks(activityCallbacks)

        callbacksRegistered = true

    }

    // exists only for logging
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels outside the seven listed constants are logged as UNKNOWN.
        var str = "UNKNOWN"
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ->
                str = "TRIM_MEMORY_RUNNING_MODERATE"
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ->
                str = "TRIM_MEMORY_RUNNING_LOW"
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ->
                str = "TRIM_MEMORY_RUNNING_CRITICAL"
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN ->
                str = "TRIM_MEMORY_UI_HIDDEN"
            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ->
                str = "TRIM_MEMORY_BACKGROUND"
            ComponentCallbacks2.TRIM_MEMORY_MODERATE ->
                str = "TRIM_MEMORY_MODERATE"
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE ->
                str = "TRIM_MEMORY_COMPLETE"
        }
        a_2.c("onTrimMemory($str)")
    }
}
