/*
 * Checks the two ways to block outside the notification. The quick settings tile starts blocking
 * on a click, asks for an unblock when clicked while the block service runs, and shows active or
 * inactive each time listening starts. StartServiceActivity turns block mode on and sends the
 * block action, or toasts about the overlay permission, and finishes either way.
 */
package com.rendarex.screenlock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.service.quicksettings.Tile;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.ui.StartServiceActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The quick settings tile and StartServiceActivity, the two ways to block without the notification. */
@RunWith(RobolectricTestRunner.class)
public class BlockShortcutsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlays are allowed unless a test turns them off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * The action of the most recently started service, the last in the list.
     */
    private String lastServiceAction() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1).getAction();
    }

    @Test
    public void tileClickTogglesBlockingAndShowsTheState() {
        ServiceController<BlockTileService> tileService = Robolectric.buildService(BlockTileService.class).create();
        // The tile object is fetched once, and its state is read again after each onStartListening
        // call.
        Tile tile = ReflectionHelpers.callInstanceMethod(tileService.get(), "getQsTile");

        tileService.get().onClick();
        assertTrue(PreferenceStore.getInstance().get(PreferenceKeys.notificationEnabled));
        assertEquals("com.rendarex.screenlock.ACTION_BLOCK_SCREEN", lastServiceAction());
        // The block intent is the second started service, so the first click starts two.
        Intent blockIntent = shadowOf(app).getAllStartedServices().get(1);

        // The block service must be running for the tile to show active; its blocking is stopped
        // in finally so a failing assertion still leaves nothing blocked.
        ServiceController<BlockScreenService> blockService = Robolectric.buildService(BlockScreenService.class, blockIntent).create().startCommand(0, 1);
        try {
            tileService.get().onStartListening();
            assertEquals(Tile.STATE_ACTIVE, tile.getState());

            tileService.get().onClick();
            // A click while active asks for an unblock instead.
            assertEquals("com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN", lastServiceAction());
        } finally {
            blockService.get().getController().stopBlocking();
        }
        tileService.get().onStartListening();
        // With blocking stopped, the tile shows inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
    }

    @Test
    public void startServiceActivityBlocksOrToastsAndAlwaysFinishes() {
        try (ActivityController<StartServiceActivity> activity = Robolectric.buildActivity(StartServiceActivity.class).setup()) {
            // Finishing is checked right after setup, in both cases below.
            assertTrue(activity.get().isFinishing());
            assertTrue(PreferenceStore.getInstance().get(PreferenceKeys.notificationEnabled));
            // Two services started, the last with the block action, as with the tile.
            assertEquals(2, shadowOf(app).getAllStartedServices().size());
            assertEquals("com.rendarex.screenlock.ACTION_BLOCK_SCREEN", lastServiceAction());
        }

        // Block mode is reset and overlays refused; the toast names the permission, no further
        // service starts and block mode stays off.
        PreferenceStore.getInstance().put(PreferenceKeys.notificationEnabled, false);
        ShadowSettings.setCanDrawOverlays(false);
        try (ActivityController<StartServiceActivity> activity = Robolectric.buildActivity(StartServiceActivity.class).setup()) {
            assertTrue(activity.get().isFinishing());
            assertEquals(app.getString(R.string.overlay_permission_not_enabled), ShadowToast.getTextOfLatestToast());
            assertEquals(2, shadowOf(app).getAllStartedServices().size());
            assertFalse(PreferenceStore.getInstance().get(PreferenceKeys.notificationEnabled));
        }
    }
}
