/*
 * Shows the settings screen and keeps it consistent with stored preferences and the accessibility
 * permission. Preference listeners are added to AppStore in X and removed in V, so those two
 * methods must stay balanced. boolPrefListener asks for the permission when one of its four
 * boolean keys is turned on, and permissionListener switches the four key options off when the
 * request is refused. w0 inflates the preference hierarchy, adjusts individual preferences and
 * fills the two press summaries, which intPrefListener refreshes later. The updateNotification
 * flag is written by Y and read back in w0 to refresh the notification after recreation.
 */
package com.rendarex.screenlock.ui.settings

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.rendarex.screenlock.R
import com.rendarex.screenlock.data.services.BlockScreenService
import com.rendarex.screenlock.data.services.BlockerAccessibilityService
import com.rendarex.screenlock.domain.eventbus.EventBus
import com.rendarex.screenlock.ui.MainActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import dagger.hilt.android.AndroidEntryPoint
import notification.NotificationHelper
import permissions.PermissionManager
import prefs.AppStore
import prefs.PrefKey
import prefs.PrefKeys
import prefs.PrefListener
import java.util.Objects
import javax.inject.Inject

@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment() {
    /** The host activity while this fragment is attached. */
    var mainActivity: MainActivity? = null

    @Inject lateinit var permissionManager: PermissionManager
    @Inject lateinit var appStore: AppStore
    @Inject lateinit var eventBus: EventBus

    // saved with the instance state; when set, the notification is refreshed once the screen is recreated
    var updateNotification = false

    /**
     * Resets the four key switches whenever a permission request made by boolPrefListener is
     * refused.
     */
    val permissionListener = PermissionManager.Listener { granted ->
        if (!granted) resetSwitchPreferences()
    }

    /**
     * Keeps the context only when it is a MainActivity; any other host leaves mainActivity null,
     * and every use below goes through ?. so it is skipped then.
     */
    override fun N(context: Context) {
        super.N(context)
        if (context is MainActivity) {
            mainActivity = context
        }
    }

    override fun S() {
        super.S()

        mainActivity = null
    }

    override fun V() {
        super.V()

        // unregister this fragment's listeners; keys left without listeners are dropped
        val store = appStore
        // Only this fragment's two listeners are removed; listeners that other objects registered
        // on the same keys stay.
        val listenersToRemove = arrayOf<PrefListener<*>>(boolPrefListener, intPrefListener)
        val emptyKeys = ArrayList<PrefKey<*>>()
        for ((key, listeners) in store.listeners) {
            if (listeners == null) {
                break
            }
            for (listener in listenersToRemove) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener)
                    if (listeners.isEmpty()) {
                        emptyKeys.add(key)
                    }
                }
            }
        }
        // Empty keys are collected first and removed after the loop, because removing entries
        // inside the for loop would change store.listeners while it is being iterated.
        for (key in emptyKeys) {
            store.listeners.remove(key)
        }
    }

    override fun X() {
        super.X()

        // Each key is registered with the listener for its value type; V must remove exactly these
        // two listeners.
        appStore.addListener(
            boolPrefListener,
            PrefKeys.HARDWARE_KEYS,
            PrefKeys.VOLUME_KEYS,
            PrefKeys.VOLUME_HOLD_UNBLOCK,
            PrefKeys.VOLUME_PRESS_UNBLOCK
        )
        appStore.addListener(
            intPrefListener,
            PrefKeys.TOUCH_DURATION,
            PrefKeys.PRESS_COUNT,
            PrefKeys.VOLUME_TOUCH_DURATION,
            PrefKeys.VOLUME_PRESS_COUNT
        )

        // Without the accessibility permission, the service is stopped and all four switches are
        // reset even when none was on; the snackbar appears only when at least one stored option
        // is on.
        if (!permissionManager.hasPermission("com.rendarex.ACCESSIBILITY_PERMISSION")) {
            i0().stopService(Intent(j0(), BlockerAccessibilityService::class.java))

            if (appStore.getValue(PrefKeys.HARDWARE_KEYS) ||
                    appStore.getValue(PrefKeys.VOLUME_KEYS) ||
                    appStore.getValue(PrefKeys.VOLUME_PRESS_UNBLOCK) ||
                    appStore.getValue(PrefKeys.VOLUME_HOLD_UNBLOCK)
            ) {
                // tell the user that accessibility-based features were turned off
                mainActivity?.let { activity ->
                    val snackbar = Snackbar.j(activity.binding.rootLayout,
                            activity.getString(R.string.accessibility_settings_disabled), 0)
                    // The message and action views are reached through child 0 cast to
                    // SnackbarContentLayout, so that layout must be the first child of snackbar.c.
                    snackbar.c.backgroundTintList = ColorStateList.valueOf(d0.a_2.b(activity, R.color.colorBackgroundDarker))
                    val messageColor = d0.a_2.b(activity, R.color.white)
                    (snackbar.c.getChildAt(0) as SnackbarContentLayout).messageView.setTextColor(messageColor)
                    // The positive answer uses the activity's openAccessibilitySettingsListener.
                    snackbar.k(activity.getString(R.string.yes), activity.openAccessibilitySettingsListener)
                    val actionColor = d0.a_2.b(activity, R.color.colorSecondary)
                    (snackbar.c.getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(actionColor)
                    snackbar.l()
                }
            }
            resetSwitchPreferences()
        }
    }

    override fun Y(outState: Bundle) {
        // Screen state is saved under android:preferences only when a root screen is set.
        h0.g?.let {
            val preferenceScreenState = Bundle()
            it.f(preferenceScreenState)
            outState.putBundle("android:preferences", preferenceScreenState)
        }

        outState.putBoolean("update_notification", updateNotification)
    }

    override fun b0(view: View, savedInstanceState: Bundle?) {
        super.b0(view, savedInstanceState)

        mainActivity?.let {
            // Each event from settingsEvents resets the four key switches.
            it.settingsEvents?.d(H()) {
                resetSwitchPreferences()
            }
        }
    }

    override fun w0(savedInstanceState: Bundle?, rootKey: String?) {
        // inflate the preference hierarchy and make it the root screen
        val prefManager = h0 ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = m()

        // e stays true across inflation, attachment through s and d?.apply(), and is cleared only
        // after all three.
        prefManager.e = true
        val inflater = g1.b_2(context, prefManager)
        val parser = context.resources.getXml(R.xml.settings_preference)
        val rootLoaded: Preference
        try {
            // The parser is closed in finally, so it is released even when inflation throws.
            rootLoaded = inflater.c(parser, null)
        } finally {
            parser.close()
        }
        val loadedScreen = rootLoaded as PreferenceScreen
        var root: Preference? = loadedScreen
        loadedScreen.s(prefManager)
        prefManager.d?.apply()
        prefManager.e = false

        // A non-null rootKey selects a nested screen from the inflated tree; a key that is missing
        // or names another kind of preference throws.
        if (rootKey != null) {
            root = loadedScreen.I(rootKey)
            if (root !is PreferenceScreen) {
                throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
            }
        }

        val newScreen = root as PreferenceScreen
        val manager = h0
        val oldScreen = manager.g
        val changed: Boolean
        // The old screen gets v() only when a different screen replaces it; setting the same
        // screen again changes nothing.
        if (newScreen != oldScreen) {
            oldScreen?.v()
            manager.g = newScreen
            changed = true
        } else {
            changed = false
        }
        if (changed && newScreen != null) {
            j0 = true
            // Message 1 is posted only when k0 is set and no such message is already queued, so
            // repeated changes leave one pending message.
            if (k0 && !m0.hasMessages(1)) {
                m0.obtainMessage(1).sendToTarget()
            }
        }

        val fragmentManager = l()
        fragmentManager.C(true)
        fragmentManager.J()


        // the hardware keys summary contains HTML markup
        val hardwareKeysPreference = b<SwitchPreferenceCompat>("prefHardwareKeys")
        // API 24 and up use the flags overload of Html.fromHtml; older versions fall back to the
        // deprecated single-argument form.
        val summaryText = F(R.string.disable_hardware_keys_summary_alt)
        @Suppress("DEPRECATION")
        val summary: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(summaryText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(summaryText)
        }
        hardwareKeysPreference?.F(summary)


        // blocking on proximity is only enabled when the device has a proximity sensor
        val proximityPreference = b<Preference>("prefBlockOnProximity")
        if (proximityPreference != null) {
            val manager: SensorManager = j0().getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val hasSensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null
            // B is written only when it differs from sensor availability, and q and p run only in
            // that case.
            if (proximityPreference.B != hasSensor) {
                proximityPreference.B = hasSensor
                proximityPreference.q(proximityPreference.G())
                proximityPreference.p()
            }
        }
        proximityPreference?.let {
            it.r = Preference.OnPreferenceClickListener { false }
        }


        // Returning true keeps the new value; the rebuilt activity runs
        // BaseActivity.attachBaseContext, which reads LOCALE_SETTING again.
        b<ListPreference>("localeSetting")?.let { listPreference ->
            listPreference.q = Preference.OnPreferenceChangeListener { _, _ ->
                // recreate so the new locale is applied
                i0().recreate()
                true
            }
        }


        // The same pattern applies to the theme: BaseActivity.onCreate of the rebuilt activity
        // applies the night mode from DARK_THEME.
        b<ListPreference>("prefDarkTheme")?.let { listPreference ->
            listPreference.q = Preference.OnPreferenceChangeListener { _, _ ->
                i0().recreate()
                true
            }
        }


        // Summaries are filled once here; later changes reach them through intPrefListener.
        updateVolumeUnblockPressSummary()
        updateUnblockPressSummary()

        savedInstanceState?.let {
            // Only Y sets this key, so a first creation without saved state skips it, and the
            // notification is refreshed only while BlockScreenService.isRunning is true.
            if (it.getBoolean("update_notification")) {
                val notificationHelper = NotificationHelper.getInstance()
                val requiredContext = j0()
                Objects.requireNonNull(notificationHelper)

                if (BlockScreenService.isRunning) {
                    notificationHelper.updateNotification(requiredContext, true)
                }
            }
        }
    }


    val boolPrefListener = PrefListener<Boolean> { _, enabled ->
        // accessibility-based options need the accessibility permission
        if (enabled && !permissionManager.hasPermission("com.rendarex.ACCESSIBILITY_PERMISSION")) {
            permissionManager.requestPermission("com.rendarex.ACCESSIBILITY_PERMISSION", permissionListener)
        }
    }


    val intPrefListener = PrefListener<Int> { key, _ ->
        when (key) {
            // Keys other than these four fall through with no effect; a duration change also
            // rebuilds the summary, although only the count appears in it.
            PrefKeys.TOUCH_DURATION, PrefKeys.PRESS_COUNT -> updateUnblockPressSummary()
            PrefKeys.VOLUME_TOUCH_DURATION, PrefKeys.VOLUME_PRESS_COUNT -> updateVolumeUnblockPressSummary()
        }
    }


    /**
     * Updates the unblock press summary with the current press count.
     */
    fun updateUnblockPressSummary() {
        // The count is the Z value of the prefPressCount seek bar preference, not a value read
        // from AppStore.
        val count = b<SeekBarPreference>("prefPressCount")?.Z
        b<SwitchPreferenceCompat>("prefUnblockPress")?.let {
            it.F(B().getString(R.string.unblock_press_summary, count))
        }
    }


    /**
     * Updates the volume unblock press summary with the current volume press count.
     */
    fun updateVolumeUnblockPressSummary() {
        // Same as above, using the prefVolumePressCount seek bar and the
        // prefUnblockPressVolumeKeys switch.
        val count = b<SeekBarPreference>("prefVolumePressCount")?.Z
        b<SwitchPreferenceCompat>("prefUnblockPressVolumeKeys")?.let {
            it.F(B().getString(R.string.volume_unblock_press_summary, count))
        }
    }


    /**
     * Turns off the four key-related switches; any switch not found in the hierarchy is skipped.
     */
    fun resetSwitchPreferences() {
        b<SwitchPreferenceCompat>("prefVolumeKeys")?.let {
            it.I(false)
        }
        b<SwitchPreferenceCompat>("prefHardwareKeys")?.let {
            it.I(false)
        }
        b<SwitchPreferenceCompat>("prefUnblockHoldVolumeKeys")?.let {
            it.I(false)
        }
        b<SwitchPreferenceCompat>("prefUnblockPressVolumeKeys")?.let {
            it.I(false)
        }
    }


    companion object {
        const val DEFAULT_VALUE = 0
    }
}
