/*
 * Drives BlockScreenService under Robolectric through the notification and its actions, touches on
 * the overlay windows and phone call states, checking BlockPresenter's static blocked flag, the
 * windows held by the window manager, toasts and the foreground notification. Block mode is turned
 * on through BlockNotification, the service is built from the intent that call started, and each
 * later intent is fed in through startCommand. Some work runs on the program's own threads, so
 * tests mix real sleeps with moving the main looper clock. A proxy status bar service counts
 * collapse requests, and tearDown stops any block or countdown so later tests start clean.
 */
package com.rendarex.screenlock.service;

import static com.rendarex.screenlock.TestSupport.idle;
import static com.rendarex.screenlock.TestSupport.tap;
import static com.rendarex.screenlock.TestSupport.touch;
import static com.rendarex.screenlock.TestSupport.waitReal;
import static com.rendarex.screenlock.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IInterface;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.statusbar.IStatusBarService;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.rendarex.screenlock.R;
import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.ui.MainActivity;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockScreenServiceTest {
    private Application app;
    private PreferenceStore settings;
    private ServiceController<BlockScreenService> service;
    /**
     * Atomic because collapse requests may arrive on threads other than the test's.
     */
    private final AtomicInteger statusBarCollapses = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceStore.getInstance();
        ShadowSettings.setCanDrawOverlays(true);
        // the system's status bar service, counting the collapse requests it gets
        ShadowServiceManager.addBinderService(Context.STATUS_BAR_SERVICE, IStatusBarService.class,
                (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IStatusBarService.class},
                        (proxy, method, args) -> {
                            // Every other status bar call is ignored and returns null.
                            if (method.getName().equals("collapsePanels")) statusBarCollapses.incrementAndGet();
                            return null;
                        }));
    }

    @After
    public void tearDown() {
        // service stays null in tests that never enabled block mode.
        if (service != null) {
            service.get().getController().stopBlocking();
            service.get().getController().cancelTimerIfRunning();
        }
    }

    /** Turns block mode on and starts the service as the system does with the intent it was sent. */
    private Notification enableBlockMode() {
        // Turning block mode on starts the service; getNextStartedService takes that intent off
        // the queue so the service is created with it.
        BlockNotification.getInstance().setBlockEnabled(app, true);
        service = Robolectric.buildService(BlockScreenService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // This notification carries the content intent that blocks and the actions the tests fire.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /**
     * Replays what a PendingIntent would deliver by handing its saved intent to the same service,
     * then runs what was posted.
     */
    private void send(PendingIntent pendingIntent) {
        service.withIntent(shadowOf(pendingIntent).getSavedIntent()).startCommand(0, 2);
        idle(0);
    }

    private void block() {
        // Tapping the notification body is what blocks the screen.
        send(enableBlockMode().contentIntent);
    }

    private View unblockIcon() {
        // Window 0 is the full-screen overlay and window 1 the unblock icon, in the order they
        // were added.
        return windows().get(1);
    }

    private WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    @Test
    public void notificationBlocksAndItsActionsStartTimerDisableAndOpenSettings() throws Exception {
        Notification notification = enableBlockMode();
        assertNotNull(notification);
        assertTrue(settings.get(PreferenceKeys.notificationEnabled));

        send(notification.contentIntent);
        assertTrue(BlockPresenter.isBlocked());
        // Blocking adds two windows, the overlay and the icon.
        assertEquals(2, windows().size());
        // Unblocks directly by action string so the next step starts from an unblocked screen.
        service.withIntent(new Intent("com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN")).startCommand(0, 3);

        // The first action starts the countdown, which shows a single timer window.
        send(notification.actions[0].actionIntent);
        assertTrue(service.get().getController().isCountingDown());
        assertEquals(1, windows().size());

        // Cleared so the next started service read is the one the disable action sends.
        shadowOf(app).clearStartedServices();
        // The second action is sent for real rather than replayed: it turns block mode off, stops
        // the sensor service and sends an intent back to the block service, which then stops
        // itself.
        notification.actions[1].actionIntent.send();
        idle(0);
        assertFalse(settings.get(PreferenceKeys.notificationEnabled));
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The third action opens MainActivity on the second page of its pager.
        Intent settingsIntent = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), settingsIntent.getComponent().getClassName());
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, settingsIntent).setup()) {
            assertEquals(1, ((ViewPager) main.get().findViewById(R.id.view_pager)).getCurrentItem());
        }
    }

    @Test
    public void blockingAddsOverlayWithTheSettingsAndCollapsesTheStatusBar() throws Exception {
        // All four display settings on, so each can be seen reaching the overlay or the icon.
        settings.put(PreferenceKeys.dimScreen, true);
        settings.put(PreferenceKeys.keepScreenOn, true);
        settings.put(PreferenceKeys.lockRotation, true);
        settings.put(PreferenceKeys.disableSoundEffects, true);
        block();

        WindowManager.LayoutParams overlay = params(windows().get(0));
        // Each assertion pairs with one setting above: dimming, keeping the screen on, locking
        // rotation and muting the icon's sound effects.
        assertEquals(1f, overlay.dimAmount, 0f);
        assertEquals(0f, overlay.screenBrightness, 0f);
        assertTrue((overlay.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, overlay.screenOrientation);
        assertFalse(unblockIcon().isSoundEffectsEnabled());
        // The first block shows the move hint as a toast.
        assertEquals(app.getString(R.string.help_text_icon_move), ShadowToast.getTextOfLatestToast());

        // Collapse requests come from the program's threads, so a real 800 ms wait is needed
        // before at least one is counted.
        waitReal(800);
        int collapses = statusBarCollapses.get();
        assertTrue(collapses > 0);
        service.get().getController().stopBlocking();
        // The first sleep lets any request already under way finish; two equal counts 300 ms apart
        // then show the requests have stopped.
        Thread.sleep(300);
        int afterUnblock = statusBarCollapses.get();
        Thread.sleep(300);
        assertEquals(afterUnblock, statusBarCollapses.get());
    }

    @Test
    public void blockingIsRefusedWithAToast() {
        // With both icon unblock methods off, blocking is refused.
        settings.put(PreferenceKeys.unblockPress, false);
        settings.put(PreferenceKeys.unblockHold, false);
        block();
        assertEquals("No unblock method selected, please select one in application settings!",
                ShadowToast.getTextOfLatestToast());

        // Volume keys alone are still refused, with a different toast.
        settings.put(PreferenceKeys.unblockPressVolumeKeys, true);
        block();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To unblock with only volume keys"));

        // With an icon method back on, the missing overlay permission is the reason given, and the
        // sensor service is stopped too.
        settings.put(PreferenceKeys.unblockPress, true);
        ShadowSettings.setCanDrawOverlays(false);
        block();
        assertEquals("Please enable overlay setting for this app!", ShadowToast.getTextOfLatestToast());
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // None of the three attempts left a window or a block behind.
        assertTrue(windows().isEmpty());
        assertFalse(BlockPresenter.isBlocked());
    }

    @Test
    public void pressingTheIconUnblocksAndSavesItsPosition() throws Exception {
        // Three presses are needed to unblock.
        settings.put(PreferenceKeys.pressCount, 3);
        block();
        View icon = unblockIcon();
        // dragged to a new place: not a press that unblocks
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 150);
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        idle(0);
        int x = params(icon).x;
        int y = params(icon).y;
        // The window ends at 190,290, the distance the finger moved from 10,10 to 200,300.
        assertEquals(190, x);
        assertEquals(290, y);

        // presses count together only while each comes soon after the one before
        waitReal(700);
        tap(icon);
        tap(icon);
        idle(0);
        // Two of three presses leave the screen blocked; the third unblocks and removes both
        // windows.
        assertTrue(BlockPresenter.isBlocked());
        tap(icon);
        idle(0);
        assertFalse(BlockPresenter.isBlocked());
        assertTrue(windows().isEmpty());

        // the next block puts the icon where it was, and the move hint is not shown again
        send(BlockNotification.getInstance().getNotification().contentIntent);
        idle(100);
        // Positions match within 1 px, allowing for rounding when the saved position is restored.
        assertEquals(x, params(unblockIcon()).x, 1);
        assertEquals(y, params(unblockIcon()).y, 1);
        // Only the first block's hint toast was ever shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void holdingTheIconGrowsTheArcAndUnblocks() throws Exception {
        // The waits below total about 2.2 s before the unblock is checked, against this setting of
        // 2.
        settings.put(PreferenceKeys.touchDuration, 2);
        block();
        ArcProgress arc = windows().get(0).findViewById(R.id.unblock_progress_bar);
        assertEquals("no \"%\" beside the icon", 0f, arc.getSuffixTextSize(), 0f);
        touch(unblockIcon(), MotionEvent.ACTION_DOWN, 10, 10);
        // Real time lets the hold run while the looper idle draws the arc; part way through, the
        // arc has grown and the screen is still blocked.
        waitReal(300);
        idle(500);
        assertTrue(arc.getProgress() > 20);
        assertTrue(BlockPresenter.isBlocked());

        // Past the hold duration the screen unblocks without any release.
        waitReal(1900);
        assertFalse(BlockPresenter.isBlocked());
    }

    @Test
    public void iconFadesWhenIdleAndComesBackOnATouch() throws Exception {
        block();
        View iconView = unblockIcon().findViewById(R.id.unblock_view);
        // The icon rests at 0.8 alpha.
        assertEquals(0.8f, iconView.getAlpha(), 0.01f);

        // After the real wait and the looper idle, the icon has faded fully out.
        waitReal(3200);
        idle(1500);
        assertEquals(0f, iconView.getAlpha(), 0.01f);

        // A click on the overlay brings the icon back to its resting alpha.
        windows().get(0).performClick();
        idle(500);
        assertEquals(0.8f, iconView.getAlpha(), 0.01f);

        // blocked again while the icon fades out, it shows and stays; frames now run only as the
        // clock moves, so the fade is caught halfway
        ShadowChoreographer.setPaused(true);
        waitReal(3200);
        idle(300);
        // Unblocks and blocks again mid-fade; the icon must end at its resting alpha, not at 0 or
        // the halfway value.
        service.withIntent(new Intent("com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN")).startCommand(0, 3);
        send(BlockNotification.getInstance().getNotification().contentIntent);
        idle(1500);
        assertEquals(0.8f, iconView.getAlpha(), 0.01f);

        service.withIntent(new Intent("com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN")).startCommand(0, 3);
        assertFalse(BlockPresenter.isBlocked());
    }

    @Test
    public void timerCountsDownThenBlocks() {
        Notification notification = enableBlockMode();
        send(notification.actions[0].actionIntent);
        TextView timerText = windows().get(0).findViewById(R.id.timer_text);
        idle(1000);
        // One second in, the timer reads 4; after 5.5 s in all it has blocked, the countdown is
        // over and the two block windows are shown.
        assertEquals("4", timerText.getText().toString());
        assertFalse(BlockPresenter.isBlocked());
        idle(4500);
        assertTrue(BlockPresenter.isBlocked());
        assertFalse(service.get().getController().isCountingDown());
        assertEquals(2, windows().size());
    }

    @Test
    public void twoTapsOnTheTimerBlockAtOnceAndDraggingOnlyMovesIt() {
        Notification notification = enableBlockMode();
        send(notification.actions[0].actionIntent);
        View timer = windows().get(0);
        // A drag from 10,10 to 150,160 moves the timer window 140 across and does not count as a
        // tap toward blocking.
        touch(timer, MotionEvent.ACTION_DOWN, 10, 10);
        touch(timer, MotionEvent.ACTION_MOVE, 100, 100);
        touch(timer, MotionEvent.ACTION_MOVE, 150, 160);
        touch(timer, MotionEvent.ACTION_UP, 150, 160);
        assertEquals(140, params(timer).x);
        assertFalse(BlockPresenter.isBlocked());

        // Two quick taps block at once and end the countdown.
        tap(timer);
        tap(timer);
        idle(0);
        assertTrue(BlockPresenter.isBlocked());
        assertFalse(service.get().getController().isCountingDown());
    }

    @Test
    public void incomingCallUnblocksUntilTheCallEnds() throws Exception {
        block();
        TelephonyManager telephony = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing lifts the block and removes its windows; off-hook keeps it lifted.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(BlockPresenter.isBlocked());
        assertTrue(windows().isEmpty());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(BlockPresenter.isBlocked());

        // Back to idle, the block returns with both windows.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(BlockPresenter.isBlocked());
        assertEquals(2, windows().size());

        // with the setting off a call leaves the block alone
        settings.put(PreferenceKeys.unblockTempOnIncomingCall, false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(BlockPresenter.isBlocked());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // disabled during a call, it stays off when the call ends
        settings.put(PreferenceKeys.unblockTempOnIncomingCall, true);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Cleared so the intent the disable action sends to the block service is the next one
        // read.
        shadowOf(app).clearStartedServices();
        shadowOf(service.get()).getLastForegroundNotification().actions[1].actionIntent.send();
        idle(0);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // The service is destroyed while the call rings; the idle state afterwards must not bring
        // the block back.
        service.destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(BlockPresenter.isBlocked());
        assertTrue(windows().isEmpty());
    }
}
