/*
 * Checks, under Robolectric, which key events the accessibility service consumes during a block
 * and how the volume-key press-count and hold gestures end a block. Every test must call block()
 * first: it turns block mode on, builds the block service from the intent that call starts, and
 * registers that service's binder so a later bind reaches it. It then builds the accessibility
 * service from the intent the block service started. Preferences are changed through the
 * PreferenceStore singleton, and the test expects a change to apply to the next key without
 * restarting anything.
 */
package com.rendarex.screenlock.service;

import static com.rendarex.screenlock.TestSupport.idle;
import static com.rendarex.screenlock.TestSupport.waitReal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BlockerAccessibilityServiceTest {
    private Application app;
    private PreferenceStore settings;
    private ServiceController<BlockScreenService> blockService;
    private ServiceController<BlockerAccessibilityService> keys;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceStore.getInstance();
        ShadowSettings.setCanDrawOverlays(true);
        // Lists this app's accessibility service in the secure setting Android uses to record
        // which accessibility services are enabled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.rendarex.screenlock/com.rendarex.screenlock.service.BlockerAccessibilityService");
    }

    @After
    public void tearDown() {
        // Both controllers are assigned only in block(), so a test that skips it fails here with a
        // NullPointerException.
        blockService.get().getController().stopBlocking();
        keys.destroy();
    }

    /** Blocks; the block starts the accessibility service, which binds to the running block service. */
    private void block() {
        BlockNotification.getInstance().setBlockEnabled(app, true);
        // The intent that setBlockEnabled queued is used to build the block service, and its
        // onBind(null) binder is mapped to the component, so any bindService to BlockScreenService
        // connects to this same instance.
        blockService = Robolectric.buildService(BlockScreenService.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlockScreenService.class), blockService.get().onBind(null));
        blockService.withIntent(new Intent("com.rendarex.screenlock.ACTION_BLOCK_SCREEN")).startCommand(0, 1);
        // Drops one started-service intent that is queued ahead of the accessibility service
        // start; the assertion below fixes this order.
        shadowOf(app).getNextStartedService();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BlockerAccessibilityService.class.getName(), start.getComponent().getClassName());
        keys = Robolectric.buildService(BlockerAccessibilityService.class, start).create().startCommand(0, 1);
        idle(0);
    }

    private boolean key(int action, int keyCode) {
        return keys.get().onKeyEvent(new KeyEvent(action, keyCode));
    }

    private boolean press(int keyCode) {
        boolean down = key(KeyEvent.ACTION_DOWN, keyCode);
        // The down event is sent first and kept in a variable, so both events always reach the
        // service. The && is true only when both were consumed; for example, a consumed down with
        // an unconsumed up gives false.
        return key(KeyEvent.ACTION_UP, keyCode) && down;
    }

    @Test
    public void keysAreConsumedOnlyWhileBlockingAndAsSet() {
        block();
        // With default preferences a block consumes neither the home key nor the volume keys.
        assertFalse(press(KeyEvent.KEYCODE_HOME));
        assertFalse(press(KeyEvent.KEYCODE_VOLUME_UP));

        settings.put(PreferenceKeys.hardwareKeysEnabled, true);
        // Once hardwareKeysEnabled is set, home, back, recents and menu are all consumed. The
        // volume keys need their own flag, which is set below.
        for (int keyCode : new int[]{KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.KEYCODE_MENU}) {
            assertTrue(press(keyCode));
        }
        settings.put(PreferenceKeys.volumeKeysEnabled, true);
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        // Consuming keys does not end the block.
        assertTrue(BlockPresenter.isBlocked());

        // unblocking unbinds, and then every key passes through
        blockService.get().getController().stopBlocking();
        idle(0);
        assertFalse(press(KeyEvent.KEYCODE_HOME));
        assertFalse(press(KeyEvent.KEYCODE_VOLUME_DOWN));

        // blocked again and destroyed before the connection arrives, it still unbinds
        blockService.withIntent(new Intent("com.rendarex.screenlock.ACTION_BLOCK_SCREEN")).startCommand(0, 2);
        // The start command is replayed directly with a null intent and start id 2. The service is
        // then destroyed before idle(0) can deliver the connection, and the test expects no bound
        // connection to remain afterwards.
        keys.get().onStartCommand(null, 0, 2);
        keys.destroy();
        idle(0);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void pressingAVolumeKeyTheSetCountUnblocks() {
        settings.put(PreferenceKeys.unblockPressVolumeKeys, true);
        // With a count of 3 the presses are up, down, up, so up and down presses count together.
        // The block holds after two presses and ends after the third, whose own result is not
        // checked.
        settings.put(PreferenceKeys.volumePressCount, 3);
        block();
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(BlockPresenter.isBlocked());
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(BlockPresenter.isBlocked());
    }

    @Test
    public void holdingAVolumeKeyUnblocksAndReleasingEarlyDoesNot() throws Exception {
        settings.put(PreferenceKeys.unblockHoldVolumeKeys, true);
        // With a setting of 1, the test expects a 500 ms hold released early to leave the block on
        // even 800 ms later, while a hold of 1200 ms ends it.
        settings.put(PreferenceKeys.volumeTouchDuration, 1);
        block();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        waitReal(500);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        waitReal(800);
        assertTrue(BlockPresenter.isBlocked());

        // The down event that begins a hold is itself consumed.
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitReal(1200);
        assertFalse(BlockPresenter.isBlocked());
    }
}
