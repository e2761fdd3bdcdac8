/*
 * Drives the main on/off switch for screen blocking and keeps it in step with the stored
 * notificationEnabled preference. The switch is reloaded from that preference in onResume and
 * whenever a local UPDATE_ACTION broadcast arrives. A user change passes through onSwitchToggled,
 * a first-run dialog and enableWithPermissionCheck, which asks PermissionHelper for the overlay
 * permission before setServiceEnabled starts or stops SensorService and sets BlockNotification.
 * Permission and activity results are handed to PermissionHelper. onViewCreated must run before
 * any of this, since it creates the helper and finds the switch.
 */
package com.rendarex.screenlock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PermissionHelper;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.service.SensorService;

public class HomeFragment extends Fragment {

    // Refreshes the switch when the block state changes.
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored rather than dereferenced.
            if (intent.getAction() == null) {
                return;
            }
            // This string must match the filter registered in onResume().
            if (intent.getAction().equals("com.rendarex.screenlock.UPDATE_ACTION")) {
                updateSwitchState();
            }
        }
    };

    /**
     * Shared with the snackbar in onResume. Its result callback is empty, so a grant from here
     * enables nothing by itself and the switch stays as stored.
     */
    private View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionHelper.requestPermissions(HomeFragment.this,
                        (permissions, grantResults) -> {},
                        new String[]{"com.rendarex.OVERLAY_PERMISSION"});
        }
    };

    // Requests the overlay permission and enables the service once it is granted.
    private void requestOverlayPermission() {
        permissionHelper.requestPermissions(
            this, (permissions, grantResults) -> {
                // Only one permission is requested, so index 0 holds its result. Blocking is
                // enabled here, after the grant, not in enableWithPermissionCheck.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setServiceEnabled(true);
                } else {
                    Toast.makeText(getActivity(), "You didn't enable permission. Cannot enable notification.",
                    Toast.LENGTH_LONG).show();
                }
            }, new String[]{"com.rendarex.OVERLAY_PERMISSION"});
    }

    private void showUnblockDialog() {
        // Both values are passed to the message format in this order, pressCount first, then
        // touchDuration.
        int touchDuration = preferences.get(PreferenceKeys.touchDuration);
        int pressCount = preferences.get(PreferenceKeys.pressCount);

        // OK and cancel both apply the switch's current state, so dismissing the hint still
        // carries out the toggle that opened it. For example, a first switch-on ends in
        // enableWithPermissionCheck(true).
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.unblock_alert_dialog_message, pressCount, touchDuration))
                .setTitle(R.string.unblock_screen)
                .setPositiveButton(R.string.ok, (d, w) -> enableWithPermissionCheck(mainSwitch.isChecked()))
                .setOnCancelListener((d) -> enableWithPermissionCheck(mainSwitch.isChecked()))
                .create()
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to PermissionHelper, whose requests this fragment starts; the fragment itself
        // acts on none of them here.
        permissionHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created here, from the application context, before any listener that uses it can fire.
        permissionHelper = new PermissionHelper(getActivity().getApplicationContext());

        mainSwitch = view.findViewById(R.id.main_switch);
        // setChecked in updateSwitchState also fires this listener when the value changes. It then
        // only follows the stored state, so onSwitchToggled runs just for a change from it.
        mainSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked != preferences.get(PreferenceKeys.notificationEnabled))
                            onSwitchToggled(isChecked);
                    }
                });

        CardView notificationHelpCard = view.findViewById(R.id.notification_help_card);

        // Hiding stores a flag, so the card also stays gone on later views; the check below reads
        // that flag.
        view.findViewById(R.id.hide_button).setOnClickListener((v) -> {
            preferences.put(PreferenceKeys.hiddenBlockTutorialCard, true);
            notificationHelpCard.setVisibility(View.GONE);
        });

        boolean userIsExperienced = preferences.get(PreferenceKeys.hiddenBlockTutorialCard);
        notificationHelpCard.setVisibility(userIsExperienced ? View.GONE : View.VISIBLE);
    }

    public void setServiceEnabled(boolean enable) {
        Intent sensorIntent = new Intent(getActivity(), SensorService.class);
        // SensorService runs only when blocking is enabled and blockOnProximity is on. Enabling
        // with proximity off still stops the service, while BlockNotification always receives the
        // enable value.
        if (enable && preferences.get(PreferenceKeys.blockOnProximity)) {
            sensorIntent.putExtra("proximity_sensor_enabled", true);
            getActivity().startService(sensorIntent);
        } else {
            getActivity().stopService(sensorIntent);
        }
        BlockNotification.getInstance().setBlockEnabled(getActivity(), enable);
    }

    public void enableWithPermissionCheck(boolean enable) {
        // Turning blocking off never needs the permission. Turning it on without the permission
        // defers to requestOverlayPermission, which enables blocking only after a grant.
        if (enable && !PermissionHelper.isPermissionGranted(getActivity(),
            "com.rendarex.OVERLAY_PERMISSION")) {
            requestOverlayPermission();
        } else {
            setServiceEnabled(enable);
        }
    }

    public void updateSwitchState() {
        // The switch exists only after onViewCreated, so a call before that does nothing.
        if (mainSwitch == null) {
            return;
        }
        mainSwitch.setChecked(preferences.get(PreferenceKeys.notificationEnabled));
    }

    public void onSwitchToggled(boolean isChecked) {
        // The flag is cleared before the dialog is shown, so the hint appears on the first toggle
        // only. Closing the dialog then applies the switch's state.
        if (preferences.get(PreferenceKeys.firstTimeRun)) {
            preferences.put(PreferenceKeys.firstTimeRun, false);
            showUnblockDialog();
            return;
        }

        // Ensure overlay permission
        enableWithPermissionCheck(isChecked);
    }

    // Registers the update receiver and checks the overlay permission.
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter("com.rendarex.screenlock.UPDATE_ACTION"));

        // Runs on every call to onResume(). Without the permission, blocking is switched off and a
        // snackbar offers to request it.
        if(!PermissionHelper.isPermissionGranted(getActivity(), "com.rendarex.OVERLAY_PERMISSION")){
            setServiceEnabled(false);
            Snackbar snackbar = Snackbar.make(
                    getActivity().findViewById(R.id.view_pager_layout),
                    "Overlay permission denied, do you want to allow it?", Snackbar.LENGTH_LONG);
            snackbar.setAction("Yes", overlayClickListener);
            snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            snackbar.show();
        }
        // Reads the stored state last, after the permission check above.
        updateSwitchState();
    }

    // Unregisters the update receiver.
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume(), so the receiver is never left registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    /**
     * Obtained once at construction, so it can be read in onViewCreated and in every listener.
     */
    private PreferenceStore preferences = PreferenceStore.getInstance();
    private SwitchCompat mainSwitch;
    private PermissionHelper permissionHelper;

}
