/*
 * Collects free-text feedback in an editor and sends it, together with a footer of device details,
 * as a mailto intent shown through a chooser. onCreate inflates the layout, installs the toolbar
 * as the action bar with up navigation, and stores the editor that onSendFeedbackClicked later
 * reads. The menu comes from feedback_menu, and the activity finishes as soon as the chooser is
 * launched.
 */
package com.rendarex.screenlock.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.ui.base.BaseActivity;

/**
 * Activity that sends feedback via any client available on the device
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Assigned in onCreate and null before it, so onSendFeedbackClicked needs onCreate to have
     * run.
     */
    public EditText textEditor;

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed before getSupportActionBar is read below, or that call
        // would not return it.
        getDelegate().setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, and then up navigation is simply not enabled.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        textEditor = findViewById(R.id.text_editor);
    }

    /**
     * {@inheritDoc}
     *
     * @param menu {@inheritDoc}
     *
     * @return {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        return true;
    }

    /**
     * The deprecation suppression covers getDefaultDisplay and getMetrics used below.
     */
    @SuppressWarnings({"squid:S2095", "deprecation"})
    public void onSendFeedbackClicked(final MenuItem item) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));

        final StringBuilder messageBuilder = new StringBuilder();
        // The version name and the number in brackets are fixed literals, not read from the
        // package. With typed text "Hi", SDK 30 and a 1080 by 2340 display, the body reads "Hi", a
        // dashed separator, then labelled lines "30", "3.1.4 (63)", the model, and "1080 x 2340".
        messageBuilder.append(textEditor.getText())
                .append("\n\n----------------------\n")
                .append(getString(R.string.feedback_api_text))
                .append(" ")
                .append(Build.VERSION.SDK_INT)
                .append("\n")
                .append(getString(R.string.feedback_app_version_text))
                .append(" ")
                .append("3.1.4")
                .append(" (")
                .append(63)
                .append(")\n")
                .append(getString(R.string.feedback_device_text))
                .append(" ")
                .append(Build.MODEL)
                .append("\n")
                .append(getString(R.string.feedback_screen_size_text))
                .append(" ");

        // getSystemService can return null here, and then "Unknown" stands in the screen size
        // line.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            messageBuilder.append("Unknown");
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            // getMetrics fills the passed object in place, which is why an empty DisplayMetrics is
            // created first.
            windowManager.getDefaultDisplay().getMetrics(metrics);
            messageBuilder.append(metrics.widthPixels).append(" x ").append(metrics.heightPixels);
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());

        startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_intent_title)));
        // Finishing right after the chooser starts removes the editor from the back stack, so
        // backing out of the chooser does not bring the typed text back.
        finish();
    }
}
