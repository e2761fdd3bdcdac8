/*
 * Starts screen blocking in one step and closes without showing a layout. With the overlay
 * permission it turns block mode on through BlockNotification and starts BlockScreenService with
 * the block-screen action. Without the permission it only shows a toast. finish() runs in both
 * cases.
 */
package com.rendarex.screenlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceSummaries;
import com.rendarex.screenlock.service.BlockScreenService;

public class StartServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the block mode, starts the blocking service and closes.
        if (PreferenceSummaries.isOverlayPermissionGranted(this)) {
            BlockNotification.getInstance().setBlockEnabled(this, true);

            Intent startBlockScreenIntent = new Intent(this, BlockScreenService.class);
            startBlockScreenIntent.setAction("com.rendarex.screenlock.ACTION_BLOCK_SCREEN");
            startService(startBlockScreenIntent);
        } else {
            Toast.makeText(this, getString(R.string.overlay_permission_not_enabled),
                    Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
