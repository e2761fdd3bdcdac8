/*
 * Drives the home page's main switch inside MainActivity. The first toggle shows an unblock
 * dialog, and the toggle is applied when that dialog closes, whether it is confirmed or cancelled.
 * Turning block mode on sets notificationEnabled, starts BlockScreenService with no action and
 * stops SensorService. Turning it off sends the stop action through a started-service intent.
 * Changes made through BlockNotification elsewhere move the switch without a dialog. Without
 * overlay permission, the snackbar and the switch both ask for it. The hidden help card stays
 * hidden in a new activity instance.
 */
package com.rendarex.screenlock.ui;

import static com.rendarex.screenlock.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.service.BlockScreenService;
import com.rendarex.screenlock.service.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;
    private PreferenceStore settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceStore.getInstance();
        // Overlay drawing is allowed by default, and only the permission test takes it away.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static SwitchCompat mainSwitch(Activity activity) {
        return activity.findViewById(R.id.main_switch);
    }

    @Test
    public void mainSwitchTurnsBlockModeOnAndOffAndFirstShowsTheUnblockDialog() {
        settings.put(PreferenceKeys.pressCount, 3);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Clears the starts and drains the stops caused by setup, so the checks below see only
            // what the switch click caused.
            shadowOf(app).clearStartedServices();
            while (shadowOf(app).getNextStoppedService() != null) {
                // what starting the screens stopped
            }
            mainSwitch(controller.get()).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            // Expects the press count of 3 set above as the first format argument of the dialog
            // message.
            assertEquals(app.getString(R.string.unblock_alert_dialog_message, 3, 1), message);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);

            // block mode goes on once, as the dialog closes
            assertTrue(settings.get(PreferenceKeys.notificationEnabled));
            // Exactly one service is started, BlockScreenService with a null action, and
            // SensorService is stopped.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(BlockScreenService.class.getName(), started.getComponent().getClassName());
            assertNull(started.getAction());
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

            mainSwitch(controller.get()).performClick();
            assertFalse(settings.get(PreferenceKeys.notificationEnabled));
            // The stop request is the most recent started-service intent, not a stopService call.
            Intent stop = shadowOf(app).getAllStartedServices().get(shadowOf(app).getAllStartedServices().size() - 1);
            assertEquals("com.rendarex.screenlock.ACTION_STOP_SERVICE", stop.getAction());
            // No new dialog appears on the second toggle, because the dialog belongs only to the
            // first.
            assertSame(dialog, ShadowDialog.getLatestDialog());

            // with proximity blocking the sensor service is started too
            settings.put(PreferenceKeys.blockOnProximity, true);
            // After clearing, the first service started by turning block mode on is SensorService,
            // and its intent carries the proximity extra.
            shadowOf(app).clearStartedServices();
            mainSwitch(controller.get()).performClick();
            Intent sensor = shadowOf(app).getNextStartedService();
            assertEquals(SensorService.class.getName(), sensor.getComponent().getClassName());
            assertTrue(sensor.getBooleanExtra("proximity_sensor_enabled", false));
        }
    }

    @Test
    public void switchFollowsBlockModeChangedElsewhereAndItsFirstToggleKeepsItsState() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            BlockNotification.getInstance().setBlockEnabled(app, true);
            idle(0);
            assertTrue(mainSwitch(controller.get()).isChecked());
            // Following a block-mode change made elsewhere updates the switch after idle(0) and
            // opens no dialog.
            assertNull("following block mode is no toggle", ShadowDialog.getLatestDialog());
            BlockNotification.getInstance().setBlockEnabled(app, false);
            idle(0);
            assertFalse(mainSwitch(controller.get()).isChecked());

            // the first toggle, here to off, is applied as the unblock dialog closes
            BlockNotification.getInstance().setBlockEnabled(app, true);
            idle(0);
            mainSwitch(controller.get()).performClick();
            // Cancelling the dialog, rather than pressing its positive button, still applies the
            // first toggle, which here turns block mode from on to off.
            ShadowDialog.getLatestDialog().cancel();
            idle(0);
            assertFalse(settings.get(PreferenceKeys.notificationEnabled));
        }
    }

    @Test
    public void withoutOverlayPermissionEnablingAsksForItAndTheSnackbarOffersIt() {
        ShadowSettings.setCanDrawOverlays(false);
        settings.put(PreferenceKeys.firstTimeRun, false);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The snackbar is only looked up after idle(500).
            idle(500);
            TextView snackbarText = activity.findViewById(android.support.design.R.id.snackbar_text);
            assertEquals("Overlay permission denied, do you want to allow it?", snackbarText.getText().toString());

            activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());

            mainSwitch(activity).performClick();
            // Clicking the switch without permission opens the same overlay settings screen and
            // leaves block mode off.
            request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
            assertFalse(settings.get(PreferenceKeys.notificationEnabled));

            // the user allows it in the settings screen and comes back
            ShadowSettings.setCanDrawOverlays(true);
            // The result code is RESULT_CANCELED, yet block mode turns on because the permission
            // is now granted. The test expects the permission itself to decide, not the result
            // code.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            assertTrue(settings.get(PreferenceKeys.notificationEnabled));
        }
    }

    @Test
    public void hiddenTutorialCardStaysHidden() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            View card = controller.get().findViewById(R.id.notification_help_card);
            assertEquals(View.VISIBLE, card.getVisibility());
            controller.get().findViewById(R.id.hide_button).performClick();
            assertEquals(View.GONE, card.getVisibility());
        }
        // A fresh activity built from the same preferences shows the card as GONE, so the hide
        // must persist beyond a single activity instance.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            assertEquals(View.GONE, controller.get().findViewById(R.id.notification_help_card).getVisibility());
        }
    }
}
