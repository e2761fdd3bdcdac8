/*
 * Lets the user type feedback and hands it to an email app. onCreate inflates the layout, sets up
 * the toolbar with an up button and keeps the text field. The menu's send action then builds a
 * mailto intent whose body is the typed text plus a footer of device details from
 * buildFeedbackBody and getScreenSizeText, opens a chooser and closes the screen.
 */
package com.rendarex.screenlock.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import com.rendarex.screenlock.R;

public class FeedbackActivity extends AppCompatActivity {

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupToolbar();
        // Kept in a field because buildFeedbackBody reads it later, so that method needs onCreate
        // to have run first.
        textEditor = findViewById(R.id.text_editor);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        return true;
    }

    /**
     * ACTION_SENDTO with a mailto URI is matched only by apps that handle mailto links, so the
     * chooser lists mail clients. finish() runs right after the chooser starts, so leaving the
     * mail app does not come back to this screen and the typed text is gone.
     */
    public void onSendFeedbackClicked(MenuItem item) {
        Intent intent = new Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.feedback_email), null)
        );
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackBody());
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_intent_title)));
        finish();
    }

    // Builds the whole content of the mail: the entered text followed by a footer
    // with some device information.
    private String buildFeedbackBody() {
        // Add device information
        StringBuilder bodyBuilder = new StringBuilder();
        // The typed text comes first, then a blank line and a dashed rule that separates it from
        // the footer. Each footer line is a label string, a space and a value; on an API 28
        // device, for example, the API line is the label followed by 28.
        bodyBuilder.append(textEditor.getText()).append("\n\n----------------------\n");
        bodyBuilder.append(getString(R.string.feedback_api_text))
                .append(" ").append(Build.VERSION.SDK_INT).append("\n");
        bodyBuilder.append(getString(R.string.feedback_app_version_text)).append(" 2.2.0 (41)\n");
        bodyBuilder.append(getString(R.string.feedback_device_text))
                .append(" ").append(Build.MODEL).append("\n");
        bodyBuilder.append(getString(R.string.feedback_screen_size_text))
                .append(" ").append(getScreenSizeText());
        return bodyBuilder.toString();
    }

    // Returns a readable string for the available display size in pixels.
    private String getScreenSizeText() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return "Unknown";
        }
        // Fills the metrics of the default display, giving for example "1080 x 1920" for a
        // 1080-pixel-wide portrait screen. The null check above returns "Unknown" instead of
        // failing when no window service is available.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels + " x " + displayMetrics.heightPixels;
    }

    private EditText textEditor;
}
