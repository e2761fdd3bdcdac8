/*
 * Blocks the screen with an overlay and manages every way of starting and ending the block,
 * calling the held listener for views, toasts and thread posting. startBlocking checks settings
 * and permissions, adds the views, starts a status bar collapse poll, shows the overlay and marks
 * the state active. stopBlocking undoes those steps and saves the icon position. An idle
 * DelayedTask fades the overlay out after 3 s, and icon, volume-key and countdown events restart,
 * cancel or reschedule it. The static blocked flag copies active so other components can query it
 * without an instance.
 */
package com.rendarex.screenlock.service;

import android.graphics.PointF;
import android.os.CountDownTimer;

import com.rendarex.screenlock.core.AnalyticsEvents;
import com.rendarex.screenlock.core.DisplayUtils;
import com.rendarex.screenlock.core.IconAnimator;
import com.rendarex.screenlock.core.PermissionHelper;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.ScreenBlocker;
import com.rendarex.screenlock.core.task.DelayedTask;
import com.rendarex.screenlock.core.task.TaskController;
import com.rendarex.screenlock.core.task.TaskRunner;
import com.rendarex.screenlock.core.statusbar.StatusBarExpander;
import com.rendarex.screenlock.ui.ValueHolder;
import com.rendarex.screenlock.timer.BlockTimer;
import com.rendarex.screenlock.volume.VolumeKeyDetector;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BlockPresenter extends ValueHolder<ServiceListener> {
    private ScreenBlocker overlay;
    private IconAnimator iconAnimator;
    private StatusBarExpander statusBarExpander;
    private TaskController taskController;

    /**
     * Single thread that runs the periodic collapse poll; after shutdown() it is stopped for good,
     * so a later scheduleAtFixedRate in startBlocking would be rejected by the executor.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private PreferenceStore settings = PreferenceStore.getInstance();
    private CountDownTimer countDownTimer;
    /**
     * Handle of the running collapse poll, cancelled in stopBlocking; it is not cleared
     * afterwards.
     */
    private Future collapseTask;
    private DelayedTask fadeOutTask;
    private boolean active;
    /**
     * Static, so isBlocked() reports whichever instance last called setActive.
     */
    private static boolean blocked;
    private BlockTimer volumeTimer;
    private VolumeKeyDetector volumeKeyDetector;
    /**
     * Set by onNavigationKey or onVolumeKey and read back once by shouldConsumeKey.
     */
    private boolean consumeKey;
    private PermissionHelper permissions;

    public BlockPresenter(ServiceListener listener, ScreenBlocker overlay, IconAnimator iconAnimator,
                          StatusBarExpander statusBarExpander, PermissionHelper permissions) {
        super(listener);

        this.overlay = overlay;
        this.iconAnimator = iconAnimator;
        this.statusBarExpander = statusBarExpander;
        this.permissions = permissions;

        taskController = new TaskRunner();

        // When the delay expires, the fade is skipped if the icon has been moved or is still
        // pressed; the fade itself is posted to the UI thread.
        this.fadeOutTask = new DelayedTask(() -> {
            if (!getValue().isIconMoved() && !getValue().isIconPressed()) {
                getValue().runOnUi(HideOverlayRunnable.create(overlay));
            }
        }, 3000L);

        // Press-count and hold-duration timeouts both end blocking the same way.
        volumeTimer = new BlockTimer(new BlockTimer.TimerListener(){
            @Override
            public void onTimeout(int pressCount) {
                stopBlocking();
            }

            @Override
            public void onTimeout(long duration) {
                stopBlocking();
            }
        });
        // Read once here and again on every startBlocking, so changed settings take effect on the
        // next block.
        loadVolumeTimerSettings();

        // A detected volume-key pattern replaces any running countdown with an immediate block;
        // startBlocking ignores it while already active.
        volumeKeyDetector = new VolumeKeyDetector(2, count -> {
            cancelCountdown();
            startBlocking();
        });
    }

    private void loadVolumeTimerSettings() {
        // The setting is in seconds; for example, 3 becomes 3000 ms for the hold timer.
        long duration = settings.get(PreferenceKeys.volumeTouchDuration) * 1000L;
        int numPress = settings.get(PreferenceKeys.volumePressCount);
        volumeTimer.setPressCount(numPress);
        volumeTimer.setHoldDuration(duration);
    }

    private boolean isHoldProgressShown() {
        return settings.get(PreferenceKeys.unblockHold) && settings.get(PreferenceKeys.showUnblockProgressbar);
    }

    /**
     * Refuses to block when all four unblock options are off, because otherwise the overlay would
     * have no way to be removed.
     */
    private boolean hasUnlockMethod() {
        if (!settings.get(PreferenceKeys.unblockPress) && !settings.get(PreferenceKeys.unblockHold) &&
                !settings.get(PreferenceKeys.unblockPressVolumeKeys) && !settings.get(PreferenceKeys.unblockHoldVolumeKeys)) {
            getValue().showToast("No unblock method selected, please select one in application settings!");
            return false;
        }
        return true;
    }

    /**
     * On a missing overlay permission, it also asks the listener to stop the sensor service as
     * well as warning the user.
     */
    private boolean checkOverlayPermission() {
        if (!permissions.isPermissionGranted("com.rendarex.OVERLAY_PERMISSION")) {
            getValue().showToast("Please enable overlay setting for this app!");
            getValue().stopSensorService();
            return false;
        }
        return true;
    }

    /**
     * True only when volume keys are the sole unblock route. For example, volume press on with
     * icon press and icon hold off gives true, while any icon option on gives false.
     */
    private boolean requiresAccessibility() {
        return (settings.get(PreferenceKeys.unblockPressVolumeKeys) || settings.get(PreferenceKeys.unblockHoldVolumeKeys)) &&
                !(settings.get(PreferenceKeys.unblockPress) || settings.get(PreferenceKeys.unblockHold));
    }

    private boolean hasSavedPosition() {
        return settings.contains(PreferenceKeys.unblockImagePosXDp) && settings.contains(PreferenceKeys.unblockImagePosYDp);
    }

    /**
     * Returns null when no position is stored, so callers check hasSavedPosition first.
     */
    private PointF loadSavedPoint() {
        if (hasSavedPosition()) {
            float x = settings.get(PreferenceKeys.unblockImagePosXDp);
            float y = settings.get(PreferenceKeys.unblockImagePosYDp);
            return new PointF(x, y);
        }
        return null;
    }

    /**
     * Stores the icon's current pixel coordinates converted to dp; startBlocking reads them back
     * through loadSavedPoint.
     */
    private void savePosition() {
        settings.put(PreferenceKeys.unblockImagePosXDp, DisplayUtils.getInstance().pxToDp(getValue().getIconX()));
        settings.put(PreferenceKeys.unblockImagePosYDp, DisplayUtils.getInstance().pxToDp(getValue().getIconY()));
    }

    /**
     * Requests the tile update, then writes the instance and static flags together, so active and
     * blocked stay equal.
     */
    private void setActive(boolean active) {
        getValue().requestTileUpdate();
        this.active = active;
        blocked = active;
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public void logNotificationEnabled() {
        getValue().logEvent(AnalyticsEvents.notificationEnabledEvent);
    }

    /**
     * Unknown actions are ignored. The timer action starts a countdown only when none is running,
     * and it collapses the status bar in both cases.
     */
    public void handleAction(String action) {
        switch (action) {
            case "com.rendarex.screenlock.ACTION_STOP_SERVICE":
                getValue().stopSelf();
                break;
            case "com.rendarex.screenlock.ACTION_BLOCK_SCREEN":
                startBlocking();
                break;
            case "com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN":
                stopBlocking();
                break;
            case "com.rendarex.screenlock.ACTION_START_TIMER":
                if(!isCountingDown()) {
                    startCountdown();
                }
                statusBarExpander.collapse();
                break;
        }
    }

    public void fadeInOverlay() {
        // When the overlay is neither hidden nor fading out, only the idle delay restarts;
        // otherwise it is shown again first.
        if(!overlay.isHidden() && !overlay.isFadingOut()) {
            this.taskController.reschedule(fadeOutTask);
        } else {
            resetOverlay();
        }
    }

    /**
     * Posts the fade-in to the UI thread and restarts the 3 s idle delay, so the overlay fades out
     * again later.
     */
    public void resetOverlay() {
        getValue().runOnUi(ShowOverlayRunnable.create(overlay));
        this.taskController.reschedule(fadeOutTask);
    }

    public void onIconTouched() {
        resetOverlay();
        if (isHoldProgressShown()) {
            getValue().updateIconPosition();
        }
    }

    /**
     * Cancelling the idle fade keeps the overlay visible for as long as the icon is held.
     */
    public void onIconPressed() {
        if (isHoldProgressShown()) {
            iconAnimator.restartDelay();
        }
        taskController.cancel(fadeOutTask);
    }

    public void onIconReleased() {
        if (isHoldProgressShown()) {
            iconAnimator.onPressed();
        }
        // Rescheduled only while active, so a release arriving after stopBlocking queues no fade.
        if(active) {
            taskController.schedule(fadeOutTask);
        }
    }

    public void onIconMoved() {
        if (isHoldProgressShown() && getValue().isIconMoved()) {
            iconAnimator.onReleased();
        }
    }

    /**
     * Posted to the UI thread, where stopBlocking removes the views.
     */
    public void checkPressUnblock() {
        getValue().runOnUi(() -> {
            if(settings.get(PreferenceKeys.unblockPress)) {
                stopBlocking();
            }
        });
    }

    public void checkHoldUnblock() {
        getValue().runOnUi(() -> {
            // A hold ends the block only if the icon was not dragged during it.
            if(settings.get(PreferenceKeys.unblockHold) && !getValue().isIconMoved()) {
                stopBlocking();
            }
        });
    }

    public void startVolumeKeyDetection() {
        volumeKeyDetector.start();
    }

    public void stopVolumeKeyDetection() {
        if(getValue().isTimerMoved()) {
            volumeKeyDetector.stop();
        }
    }

    /**
     * Any earlier timer is cancelled first, so at most one countdown runs.
     */
    public void startCountdown() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        long countDown = settings.get(PreferenceKeys.timerTimeSetting) * 1000L;
        countDownTimer = new CountDownTimer(countDown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left, rounded up. For example, 4300 ms gives 4 + 1 = 5,
                // and the text never shows 0 before onFinish.
                getValue().setTimerText(String.valueOf(millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                // Clearing the timer first makes isCountingDown false before blocking begins.
                cancelCountdown();
                startBlocking();
            }
        };
        countDownTimer.start();
        getValue().showTimer();
    }

    public void cancelCountdown() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        getValue().hideTimer();
    }

    public boolean isCountingDown() {
        return countDownTimer != null;
    }

    public void startBlocking() {
        // Returns with nothing changed when already active, when no unblock method is set, or when
        // a permission is missing, so a later call can try again.
        if (active || !hasUnlockMethod()) {
            return;
        }

        if (!checkOverlayPermission()) {
            return;
        }

        boolean accessibilityGranted = permissions.isPermissionGranted("com.rendarex.ACCESSIBILITY_PERMISSION");
        if (!accessibilityGranted && requiresAccessibility()) {
            getValue().showToast("To unblock with only volume keys, accessibility service for this app has to be enabled. " +
                    "Please enable it in system settings");
            return;
        } else if (accessibilityGranted) {
            // The accessibility service is started whenever access is granted, not only when
            // volume keys are the only unblock route.
            getValue().startAccessibilityService();
        }

        getValue().applySettings();
        loadVolumeTimerSettings();
        boolean centerIcon = true;

        // A saved icon position is used instead of centring the icon.
        boolean iconPosSaved = hasSavedPosition();
        if (iconPosSaved) {
            PointF point = loadSavedPoint();
            getValue().setIconPosition(point.x, point.y);
            centerIcon = false;
        }
        getValue().resetBlockTimer();
        getValue().addViews(centerIcon);
        getValue().updateIconPosition();
        // Collapses the status bar every 100 ms, starting after 500 ms, until stopBlocking cancels
        // the poll.
        collapseTask = executor.scheduleAtFixedRate(PollRunnable.create(statusBarExpander), 500, 100, TimeUnit.MILLISECONDS);
        taskController.schedule(fadeOutTask);

        overlay.show();

        // The move hint is shown only on the first block ever, because the flag is cleared right
        // away.
        if (settings.get(PreferenceKeys.firstTimeBlocked)) {
            getValue().showMoveHint();
            settings.put(PreferenceKeys.firstTimeBlocked, false);
        }
        if(settings.get(PreferenceKeys.unblockTempOnIncomingCall)) {
            getValue().startCallListening();
        }
        getValue().logEvent(AnalyticsEvents.blockEnabledEvent);
        // Marked active only after every step above has run.
        setActive(true);
    }

    public boolean shouldConsumeKey() {
        // Returns true at most once per key; the flag is cleared when read.
        if(consumeKey) {
            consumeKey = false;
            return true;
        }
        return false;
    }

    public void onNavigationKey() {
        // A navigation key is swallowed only when hardware key blocking is enabled.
        consumeKey = settings.get(PreferenceKeys.hardwareKeysEnabled);
    }

    public void onVolumeKey() {
        // A volume key is swallowed when volume keys are blocked or are used for unblocking. If
        // they are not blocked but do unblock, the overlay is shown again so the icon is visible.
        consumeKey = settings.get(PreferenceKeys.volumeKeysEnabled) ||
                settings.get(PreferenceKeys.unblockHoldVolumeKeys) ||
                settings.get(PreferenceKeys.unblockPressVolumeKeys);
        if (!settings.get(PreferenceKeys.volumeKeysEnabled) &&
                (settings.get(PreferenceKeys.unblockHoldVolumeKeys) || settings.get(PreferenceKeys.unblockPressVolumeKeys))) {
            resetOverlay();
            getValue().updateIconPosition();
        }
    }

    public void onVolumeKeyDown() {
        // Hold-to-unblock with volume keys makes the icon animation last the volume hold duration;
        // onVolumeKeyUp restores the touch duration.
        if(!settings.get(PreferenceKeys.volumeKeysEnabled) && settings.get(PreferenceKeys.unblockHoldVolumeKeys)) {
            volumeTimer.startHold();
            // Seconds to ms, as in loadVolumeTimerSettings.
            long duration = settings.get(PreferenceKeys.volumeTouchDuration) * 1000L;
            iconAnimator.setDuration(duration);
            iconAnimator.restartDelay();
        }
        taskController.cancel(fadeOutTask);
    }

    public void onVolumeKeyUp() {
        if(!settings.get(PreferenceKeys.volumeKeysEnabled) && settings.get(PreferenceKeys.unblockHoldVolumeKeys)) {
            volumeTimer.stopHold();
            long duration = settings.get(PreferenceKeys.touchDuration) * 1000L;
            iconAnimator.onPressed();
            iconAnimator.setDuration(duration);
        }
        if(settings.get(PreferenceKeys.unblockPressVolumeKeys)) {
            // Presses are counted on key release, and the BlockTimer ends blocking once its press
            // count is reached.
            volumeTimer.countPress();
        }

        if(active) {
            taskController.schedule(fadeOutTask);
        }
    }

    public void stopBlocking() {
        // Ignored when not blocking, so repeated unblock requests from timers, keys or intents run
        // the teardown only once.
        if(!active) {
            return;
        }
        if(settings.get(PreferenceKeys.unblockTempOnIncomingCall)) {
            getValue().stopCallListening();
        }
        if(collapseTask != null && !collapseTask.isDone() && !collapseTask.isCancelled()) {
            // Interrupts the poll if it is mid-run, so the status bar is not collapsed after
            // unblocking.
            collapseTask.cancel(true);
        }
        taskController.cancel(fadeOutTask);
        // Saved on every unblock so the next startBlocking puts the icon back where the user left
        // it.
        savePosition();
        volumeTimer.reset();
        iconAnimator.resetAlpha();
        getValue().removeViews();
        getValue().sendUnbindBroadcast();
        setActive(false);
    }

    public void cancelTimerIfRunning() {
        if(isCountingDown()) {
            cancelCountdown();
        }
    }

    public boolean isActive() {
        return active;
    }

    public void shutdown() {
        executor.shutdownNow();
    }

}
