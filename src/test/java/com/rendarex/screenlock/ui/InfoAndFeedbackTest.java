/*
 * Checks the info page rows and the feedback screen. No activity in this test can open the privacy
 * policy link, so the row shows a toast, while the feedback row starts FeedbackActivity. Sending
 * feedback wraps a mailto SENDTO intent in a chooser and finishes the activity. The mail body is
 * the typed text followed by a footer with the API level, app version, device model and screen
 * size.
 */
package com.rendarex.screenlock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.rendarex.screenlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoAndFeedbackTest {

    @Test
    public void infoRowsOpenThePrivacyPolicyAndFeedback() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.navigation_info).performClick();
            activity.findViewById(R.id.privacy_policy_layout).performClick();
            // The package manager has no browser here, so the expected result is the no-browser
            // toast.
            assertEquals(activity.getString(R.string.no_browser_found_error), ShadowToast.getTextOfLatestToast());

            activity.findViewById(R.id.send_feedback_layout).performClick();
            assertEquals(FeedbackActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void feedbackSendsAMailWithTheTextAndTheDeviceFooter() {
        try (ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup()) {
            FeedbackActivity activity = controller.get();
            ((EditText) activity.findViewById(R.id.text_editor)).setText("The icon is too small");
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_send, 0);

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(Uri.fromParts("mailto", activity.getString(R.string.feedback_email), null), mail.getData());
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            // The body begins with the typed text, a blank line and a dashed separator, followed
            // by the API line.
            assertTrue(body.startsWith("The icon is too small\n\n----------------------\nAPI: " + Build.VERSION.SDK_INT + "\n"));
            // The app version is a literal in this assertion, so it must match the version the app
            // is built with.
            assertTrue(body.contains("App version: 2.2.0 (41)\nDevice: " + Build.MODEL + "\nScreen size: "));
            assertTrue(activity.isFinishing());
        }
    }
}
