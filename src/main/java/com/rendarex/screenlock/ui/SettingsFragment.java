/*
 * Shows the lock settings screen from an XML preference resource and keeps it in step with the
 * shared PreferenceStore. Between onResume and onPause two listeners are registered on the store.
 * Switches that need the accessibility service trigger a permission request through
 * PermissionHelper, whose answer reaches permissionCallback. Seek bar counts refresh the summaries
 * of their switches. Each resume rechecks the permission and, when it is missing, stops the
 * blocking service and clears the four dependent switches, while clicking the proximity switch
 * starts or stops SensorService.
 */
package com.rendarex.screenlock.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.core.PermissionHelper;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceListener;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.PreferenceSummaries;
import com.rendarex.screenlock.service.BlockerAccessibilityService;
import com.rendarex.screenlock.service.SensorService;
import com.rendarex.screenlock.util.Pair;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Built in onCreatePreferences; the listeners and onActivityResult use it, so it must exist
     * before onResume registers them.
     */
    private PermissionHelper permissionHelper;
    /**
     * Shared store singleton that the two listeners below are added to and removed from.
     */
    private PreferenceStore settings = PreferenceStore.getInstance();
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        public void onResult(String[] permissions, int[] grantResults) {
            // Only the first result is checked, and anything but PERMISSION_GRANTED counts as a
            // refusal. The service is then stopped and the dependent switches are cleared, so none
            // stays on without the service.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), getResources().getText(R.string.accessibility_service_not_enabled), Toast.LENGTH_LONG).show();
                getActivity().stopService(new Intent(getActivity(), BlockerAccessibilityService.class));
                disableAccessibilityPrefs();
            }
        }
    };
    private View.OnClickListener openAccessibilityClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Action of the Snackbar shown by checkAccessibilityPermission; it asks for the same
            // permission string and reports to the same permissionCallback as the switch path.
            permissionHelper.requestPermissions(getActivity(), permissionCallback, "com.rendarex.ACCESSIBILITY_PERMISSION");
        }
    };
    private PreferenceListener<Boolean> booleanChangeListener = new PreferenceListener<Boolean>() {
        public void onPreferenceChanged(Pair<Boolean> key, Boolean value) {
            // Turning on an option that needs the accessibility service asks for it first
            if (!PermissionHelper.isPermissionGranted(getActivity(), "com.rendarex.ACCESSIBILITY_PERMISSION") && value) {
                permissionHelper.requestPermissions(SettingsFragment.this, permissionCallback, "com.rendarex.ACCESSIBILITY_PERMISSION");
            }
        }
    };
    private PreferenceListener<Integer> integerChangeListener = new PreferenceListener<Integer>() {
        public void onPreferenceChanged(Pair<Integer> key, Integer value) {
            // Keys are compared by reference against the PreferenceKeys constants. touchDuration
            // and volumeTouchDuration are registered too but match neither branch, so their
            // changes update no summary.
            if (key == PreferenceKeys.pressCount) {
                updateUnblockSummary();
            } else if (key == PreferenceKeys.volumePressCount) {
                updateVolumeSummary();
            }
        }
    };

    /**
     * Stops the service and clears the four switches whenever the permission is missing, but
     * offers the Snackbar only if at least one of them was on; with all four already off the user
     * sees nothing.
     */
    private void checkAccessibilityPermission() {
        if (!PermissionHelper.isPermissionGranted(getActivity(), "com.rendarex.ACCESSIBILITY_PERMISSION")) {
            getActivity().stopService(new Intent(getActivity(), BlockerAccessibilityService.class));
            if (settings.get(PreferenceKeys.hardwareKeysEnabled) || settings.get(PreferenceKeys.volumeKeysEnabled) || settings.get(PreferenceKeys.unblockPressVolumeKeys) || settings.get(PreferenceKeys.unblockHoldVolumeKeys)) {
                Snackbar.make(getActivity().findViewById(R.id.view_pager_layout), "Accessibility service disabled, enable it?", Snackbar.LENGTH_LONG).setAction("Yes", openAccessibilityClickListener).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent)).show();
            }
            disableAccessibilityPrefs();
        }
    }

    // Switches off every option that relies on the accessibility service
    private void disableAccessibilityPrefs() {
        // Should the store report these changes, booleanChangeListener receives false and starts
        // no new request.
        setPreferenceChecked(PreferenceKeys.volumeKeysEnabled.getKey(), false);
        setPreferenceChecked(PreferenceKeys.hardwareKeysEnabled.getKey(), false);
        setPreferenceChecked(PreferenceKeys.unblockHoldVolumeKeys.getKey(), false);
        setPreferenceChecked(PreferenceKeys.unblockPressVolumeKeys.getKey(), false);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The XML must be loaded first, since every setup and update call below looks its
        // preferences up with findPreference.
        setPreferencesFromResource(R.xml.settings_preference, rootKey);
        getChildFragmentManager().executePendingTransactions();
        permissionHelper = new PermissionHelper(getActivity().getApplicationContext());
        setupHomeButtonSummary();
        setupProximitySensor();
        updateVolumeSummary();
        updateUnblockSummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * The key must name a SwitchPreferenceCompat in the loaded XML; another preference type throws
     * ClassCastException, and an unknown key yields null from findPreference and then a
     * NullPointerException.
     */
    public void setPreferenceChecked(CharSequence key, boolean checked) {
        ((SwitchPreferenceCompat) findPreference(key)).setChecked(checked);
    }

    public void updateVolumeSummary() {
        // Reads the seek bar's current value and formats it into the volume press switch summary,
        // so a value of 3 fills 3 into volume_unblock_press_summary.
        int count = ((SeekBarPreference) findPreference(PreferenceKeys.volumePressCount.getKey())).getValue();
        ((SwitchPreferenceCompat) findPreference(PreferenceKeys.unblockPressVolumeKeys.getKey())).setSummary(getString(R.string.volume_unblock_press_summary, count));
    }

    public void updateUnblockSummary() {
        // Same pattern for touch presses: the pressCount seek bar value goes into the unblockPress
        // switch summary.
        int count = ((SeekBarPreference) findPreference(PreferenceKeys.pressCount.getKey())).getValue();
        ((SwitchPreferenceCompat) findPreference(PreferenceKeys.unblockPress.getKey())).setSummary(getString(R.string.unblock_press_summary, count));
    }

    public void registerListeners() {
        // These four boolean keys are the same ones disableAccessibilityPrefs clears and
        // checkAccessibilityPermission tests.
        settings.addListener(booleanChangeListener, PreferenceKeys.hardwareKeysEnabled, PreferenceKeys.volumeKeysEnabled, PreferenceKeys.unblockHoldVolumeKeys, PreferenceKeys.unblockPressVolumeKeys);
        // integerChangeListener acts only on pressCount and volumePressCount of these four.
        settings.addListener(integerChangeListener, PreferenceKeys.touchDuration, PreferenceKeys.pressCount, PreferenceKeys.volumeTouchDuration, PreferenceKeys.volumePressCount);
    }

    public void unregisterListeners() {
        // Pairs with registerListeners. onPause() calls this so that listeners added in onResume() do not pile
        // up.
        settings.removeListener(booleanChangeListener, integerChangeListener);
    }

    public void setupProximitySensor() {
        Preference proximityPref = findPreference(PreferenceKeys.blockOnProximity.getKey());
        proximityPref.setSummary(PreferenceSummaries.getProximitySummary(getActivity()));
        proximityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getContext(), SensorService.class);
                // A stored true starts SensorService with the proximity_sensor_enabled extra, and
                // anything else stops it; both paths return true to mark the click handled.
                if (settings.get(PreferenceKeys.blockOnProximity)) {
                    intent.putExtra("proximity_sensor_enabled", true);
                    getActivity().startService(intent);
                    return true;
                }
                getActivity().stopService(intent);
                return true;
            }
        });
    }

    public void setupHomeButtonSummary() {
        SwitchPreferenceCompat disableHome = (SwitchPreferenceCompat) findPreference(PreferenceKeys.hardwareKeysEnabled.getKey());
        // The flags overload of Html.fromHtml exists only from API level 24 (N), so older devices
        // use the one-argument form for the same text with its highlighted (Recommended) note.
        disableHome.setSummary(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml("Disable HOME, RECENT and BACK buttons <font color='#3D5AFE'>(Recommended)</font>", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("Disable HOME, RECENT and BACK buttons <font color='#3D5AFE'>(Recommended)</font>"));
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListeners();
        // Runs after the listeners are registered, on each onResume(), so a permission withdrawn while
        // away is caught on return.
        checkAccessibilityPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterListeners();
    }
}
