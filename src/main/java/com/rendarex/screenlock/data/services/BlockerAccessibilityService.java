package com.rendarex.screenlock.data.services;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import c8.Logger;

import d1.LocalBroadcastManager;

import d2.PrefKeys;

import q2.BlockSession;
import q2.LockStateHolder;

import r5.Intrinsics;

import r2.TimerController;

import x1.ActionTarget;

/**
 * Accessibility service that intercepts key events (volume, back, home, menu and
 * recents) while the block session of {@link BlockScreenService} is active.
 */
public final class BlockerAccessibilityService extends AccessibilityService {

    /**
     * Not read anywhere in this class.
     */
    public static final int NO_FLAGS = 0;

    /**
     * The bound {@link BlockScreenService}, or null if not bound.
     */
    public BlockScreenService blockService;

    /**
     * Tells whether we're bound to {@link BlockScreenService} or not.
     */
    public boolean bound;

    /**
     * This handles the connection to the {@link BlockScreenService}.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Intrinsics.h(name, "name");
            Intrinsics.h(service, "service");

            BlockScreenService.LocalBinder localBinder = (BlockScreenService.LocalBinder) service;

            // Get the block service instance.
            blockService = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Intrinsics.h(name, "name");

            blockService = null;
        }
    };

    /**
     * Binds to or unbinds from {@link BlockScreenService} on local broadcasts.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.h(context, "context");
            Intrinsics.h(intent, "intent");

            Logger.log("onReceive(" + intent + ")");

            String action = intent.getAction();
            // Only these two actions are handled; any other action reaching this receiver is
            // ignored.
            if (Intrinsics.c(action, "com.rendarex.screenlock.BIND_ACTION")) {
                bindBlockService();
            } else if (Intrinsics.c(action, "com.rendarex.screenlock.UNBIND_ACTION")) {
                unbindBlockService();
            }
        }
    };

    // region Methods for (un)binding to/from BlockScreenService
    public final void bindBlockService() {
        // Are we already bound to BlockScreenService?
        if (blockService != null) {
            return;
        }

        // No, try to do so now.
        boolean result = bindService(
                new Intent(this, BlockScreenService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        );

        // bound becomes true as soon as bindService succeeds, but blockService stays null until
        // onServiceConnected runs. Until then every key event passes through.
        if (result) {
            // We're bound, keep this in mind.
            bound = true;
        }
    }

    public final void unbindBlockService() {
        // Are we bound to BlockScreenService?
        if (!bound) {
            return;
        }

        // Yes, we are, unbind.
        blockService = null;
        // unbindService does not call onServiceDisconnected, so the reference is cleared by hand
        // just before it.
        unbindService(serviceConnection);
        bound = false;
    }
    // endregion

    // region Overridden methods of AccessibilityService
    @Override
    public void onCreate() {
        Logger.log("onCreate()");

        IntentFilter actionFilter = new IntentFilter();
        // Both actions must stay in the filter. onReceive dispatches on the same two strings.
        actionFilter.addAction("com.rendarex.screenlock.BIND_ACTION");
        actionFilter.addAction("com.rendarex.screenlock.UNBIND_ACTION");

        // Registered with the local broadcast manager, so only broadcasts sent within this app's
        // process reach actionReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionReceiver,
                actionFilter
        );
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()");

        // The receiver goes first, so a BIND broadcast arriving during teardown cannot bind again
        // after the unbind below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unbindBlockService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand(intent=" + intent + ", flags=" + flags + ", startId=" + startId + ")");

        // Is the block service running already?
        if (BlockScreenService.isRunning) {
            // Yes, bind to it.
            Logger.log("Block service is already running, binding to it!");
            // This binds to a block service that was already running before this service
            // registered for BIND broadcasts.
            bindBlockService();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        Intrinsics.h(event, "event");

        // Is the BlockScreenService not bound to us?
        if (blockService == null) {
            // No, let the event pass.
            return super.onKeyEvent(event);
        }

        // From here on blockService is non-null. Keys are intercepted only while its session is
        // active.
        BlockSession controller = blockService.lockController;

        // Is the block session which lives within the block service
        // active, or should we simply let the event pass?
        if (!controller.active) {
            return super.onKeyEvent(event);
        }

        // Handle the input event appropriately.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                boolean respectVolumeKey = controller.store.get(PrefKeys.BLOCK_VOLUME_KEYS);
                boolean volumeUnlockEnabled = controller.store.get(PrefKeys.VOLUME_UNLOCK);
                boolean functionsEnabled = controller.store.get(PrefKeys.VOLUME_FUNCTIONS);

                // A volume key is consumed if any one of the three volume options is on. With all
                // three off, it reaches the system.
                controller.keyHandled = respectVolumeKey || volumeUnlockEnabled || functionsEnabled;

                // This runs on every volume event, down and up, when volume keys are used for
                // unlock or functions but not blocked outright.
                if (!respectVolumeKey && (volumeUnlockEnabled || functionsEnabled)) {
                    controller.refreshSettings();
                    ((LockStateHolder) controller.lockState).apply();
                }

                // Any other action goes to the final check with keyHandled as set above.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        // Unlocking by holding the volume key?
                        if (!controller.store.get(PrefKeys.BLOCK_VOLUME_KEYS)
                                && controller.store.get(PrefKeys.VOLUME_UNLOCK)) {
                            ActionTarget unlockAction = controller.actions.unlockAction;
                            // Pressing schedules the unlock task; an ACTION_UP before it runs
                            // cancels it.
                            unlockAction.scheduler.schedule(unlockAction.task);

                            if (controller.store.get(PrefKeys.RESET_TIMER)) {
                                // The multiplication is done in long, so a large seconds value
                                // does not overflow int. For example, 5 seconds gives 5000 ms.
                                long delay = controller.store.get(PrefKeys.HOLD_TIMEOUT_SECONDS) * 1000L;

                                // Set the new duration, then restart the timer task.
                                TimerController timer = controller.timer;
                                // The duration is set before the cancel and reschedule, so the
                                // restarted task runs with the hold timeout.
                                timer.durationMillis = delay;
                                timer.scheduler.cancel(timer.task);
                                timer.scheduler.schedule(timer.task);
                            }
                        }

                        // A new press cancels any release task scheduled by the previous
                        // ACTION_UP.
                        controller.keyReleaseScheduler.cancel(controller.keyReleaseTask);
                        break;

                    case KeyEvent.ACTION_UP:
                        // Key released before the unlock action ran?
                        if (!controller.store.get(PrefKeys.BLOCK_VOLUME_KEYS)
                                && controller.store.get(PrefKeys.VOLUME_UNLOCK)) {
                            ActionTarget unlockAction = controller.actions.unlockAction;
                            unlockAction.scheduler.cancel(unlockAction.task);

                            if (controller.store.get(PrefKeys.RESET_TIMER)) {
                                // On release the timer goes back to the TIMEOUT_SECONDS duration.
                                // Unlike ACTION_DOWN, it is cancelled and reset but not
                                // rescheduled here.
                                long delay = controller.store.get(PrefKeys.TIMEOUT_SECONDS) * 1000L;

                                TimerController timer = controller.timer;
                                timer.scheduler.cancel(timer.task);
                                timer.reset();
                                controller.timer.durationMillis = delay;
                            }
                        }

                        // Stop holding key for special functions
                        if (controller.store.get(PrefKeys.VOLUME_FUNCTIONS)) {
                            controller.actions.specialFunctions.exit();
                        }

                        if (controller.active) {
                            // The release task is scheduled only while the session is still
                            // active.
                            controller.keyReleaseScheduler.schedule(controller.keyReleaseTask);
                        }
                        break;
                }
                break;
            }

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_APP_SWITCH: {
                // Menu and recents are consumed only when navigation-key blocking is on.
                boolean keyPresent = controller.store.get(PrefKeys.BLOCK_NAVIGATION_KEYS);

                // Set the variable in controller.
                controller.keyHandled = keyPresent;
                break;
            }

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME: {
                // Back and home follow the same setting as menu and recents.
                boolean keyPresent = controller.store.get(PrefKeys.BLOCK_NAVIGATION_KEYS);

                // Set the variable in controller.
                controller.keyHandled = keyPresent;
                break;
            }
        }

        // A handled key is consumed once, and the flag is cleared.
        if (controller.keyHandled) {
            controller.keyHandled = false;
            return true;
        }

        // Returning false hands the key on to the system.
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        Intrinsics.h(accessibilityEvent, "accessibilityEvent");

        // Unused.
    }

    @Override
    public void onInterrupt() {
        // Unused.
    }
    // endregion

}
