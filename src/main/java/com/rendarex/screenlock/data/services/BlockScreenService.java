/*
 * Runs the screen-blocking foreground service. It builds three overlays: a full-screen lock window
 * that holds the unblock progress ring, an unblock icon, and a timer display. It implements
 * BlockView so a BlockSession can drive them. onStartCommand puts the service in the foreground
 * and passes intent actions to the session, which calls back into the show, hide, timer and
 * stopBlocking methods here. Tap and hold gestures reach the session through unblockCallback.
 * onCreate must run before any other callback, because it creates the window controller, overlays,
 * hold handler and session that the rest of the class reads.
 */
package com.rendarex.screenlock.data.services;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.quicksettings.TileService;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import blockservice.BaseBlockService;
import blockservice.OverlayCallback;

import c8.a_2;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.domain.eventbus.EventBus;
import com.github.lzyzsd.circleprogress.ArcProgress;

import display.OverlayManager;

import events.Event;

import hold.HoldHandler;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import notification.NotificationHelper;

import overlay.BaseOverlay;
import overlay.LockOverlay;
import overlay.Overlay;

import permissions.PermissionManager;

import phone.PhoneListener;

import preferences.AppStore;
import preferences.PrefKey;
import preferences.PrefKeys;

import sensors.SensorController;

import servicecontrol.ServiceName;

import session.BlockSession;
import session.BlockView;
import session.TimerCountdown;
import session.UnblockAction;

import status.ServiceState;
import status.StatusReporter;

import statusbar.StatusBarManager;

import unblock.ProgressController;
import unblock.TouchController;
import unblock.UnblockTouchController;

import window.LockClickListener;
import window.LockTouchListener;
import window.WindowController;

public class BlockScreenService extends BaseBlockService implements BlockView {
    public LayoutInflater inflater;

    public StatusReporter statusReporter;

    public PermissionManager lockSettings;

    public IBinder binder = new LocalBinder();
    /**
     * Set to true in onCreate and to false in onDestroy. Because it is static, other code can read
     * it without a reference to the service.
     */
    public static boolean isRunning;
    /**
     * Bound to the main looper, so work passed to post() runs on the UI thread that created the
     * overlay views, whichever thread calls it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public LockOverlay lockOverlay;
    public Overlay overlay;
    public Overlay timerOverlay;
    public WindowController windowController;

    public SensorController sensorController;

    public StatusBarManager statusBarHelper;

    public PhoneListener phoneListener;

    public HoldHandler holdHandler;

    public ProgressController progressController;

    public TouchController touchController;

    public AppStore prefs = AppStore.getInstance();

    public BlockSession lockController;

    public TextView timerText;

    public ConstraintLayout unblockIconLayout;

    public ConstraintLayout overlayLayout;

    public ConstraintLayout timerLayout;

    public ImageView unblockView;

    public ArcProgress unblockProgress;

    /**
     * Turns finished gestures into session actions. A completed tap sequence posts UnblockAction
     * with code 0, and a completed hold posts it with code 1, both through the session's view.
     * requireNonNull fails fast if a gesture completes before onCreate has built lockController.
     */
    public HoldHandler.Callback unblockCallback = new HoldHandler.Callback() {
        @Override
        public void onTapComplete(int count) {
            BlockSession session = BlockScreenService.this.lockController;
            Objects.requireNonNull(session);
            a_2.c("onTapUnblock()");
            ((BlockView) session.view).post(new UnblockAction(session, 0));
        }

        @Override
        public void onHoldComplete(long delayMillis) {
            BlockSession session = BlockScreenService.this.lockController;
            Objects.requireNonNull(session);
            a_2.c("onHoldUnblock()");
            ((BlockView) session.view).post(new UnblockAction(session, 1));
        }
    };

    @Override
    public void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    @Override
    public int getOverlayX() {
        return this.overlay.params.x;
    }

    @Override
    public void setTouchable(boolean touchable) {
        this.overlay.touchable = touchable;
    }

    /**
     * Centres the progress ring on the unblock icon, then rotates the ring according to which
     * screen edges the icon is near. Window size comes from windowController.metrics, which
     * onConfigurationChanged keeps up to date.
     */
    @Override
    public void updateIconRotation() {
        ProgressController unblockProgressController = this.progressController;
        int iconX = this.overlay.params.x;
        int iconY = this.overlay.params.y;
        int iconWidth = this.overlay.view.getWidth();
        int iconHeight = this.overlay.view.getHeight();
        DisplayMetrics metrics = this.windowController.metrics;
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Center the progress ring on the unblock icon
        unblockProgressController.view.setX(((iconX - (unblockProgressController.view.getWidth() / 2.0f)) + (iconWidth / 2.0f)));
        // With a 200 px ring and a 100 px icon at y = 400, the ring's top is 400 - 100 + 50 = 350,
        // so the ring and the icon share a centre.
        unblockProgressController.view.setY(((iconY - (unblockProgressController.view.getHeight() / 2.0f)) + (iconHeight / 2.0f)));
        DisplayMetrics overlayMetrics = OverlayManager.metrics;
        // A length of 26 is converted to pixels with the overlay metrics. It is subtracted on the
        // left and added on the right, which moves both side thresholds outward, while the top and
        // bottom tests use no margin.
        int dimension = (int) TypedValue.applyDimension(1, 26.0f, overlayMetrics);
        // The icon counts as at the top when the centred ring would start above y = 0. With a 200
        // px ring and a 100 px icon, that means iconY < 50.
        boolean isOnTopWindowEdge = iconY < (unblockProgressController.view.getHeight() / 2.0f) - (iconHeight / 2.0f);
        boolean isOnBottomWindowEdge = iconY > ((screenHeight - (unblockProgressController.view.getHeight() / 2.0f)) - (iconHeight / 2.0f));
        // With the same sizes and a 52 px margin, the left test needs iconX < -2. On a 1080 px
        // wide screen, the right test needs iconX > 1080 - 100 - 50 + 52 = 982.
        boolean isOnLeftWindowEdge = iconX < ((unblockProgressController.view.getWidth() / 2.0f) - (iconWidth / 2.0f)) - dimension;
        boolean isOnRightWindowEdge = iconX > (((screenWidth - (unblockProgressController.view.getWidth() / 2.0f)) - (iconWidth / 2.0f)) + dimension);
        // Single edges are tested in the order top, left, right, so top wins over a side. The
        // bottom edge on its own leaves rotation at 0.
        if (isOnTopWindowEdge) {
            unblockProgressController.view.setRotation(180.0f);
        } else if (isOnLeftWindowEdge) {
            unblockProgressController.view.setRotation(90.0f);
        } else if (isOnRightWindowEdge) {
            unblockProgressController.view.setRotation(-90.0f);
        } else {
            unblockProgressController.view.setRotation(0.0f);
        }
        // Corners then override the single-edge angle. For example, top plus right gives 225
        // instead of the 180 set above.
        if (isOnTopWindowEdge && isOnRightWindowEdge) {
            unblockProgressController.view.setRotation(225.0f);
        } else if (isOnTopWindowEdge && isOnLeftWindowEdge) {
            unblockProgressController.view.setRotation(135.0f);
        } else if (isOnBottomWindowEdge && isOnRightWindowEdge) {
            unblockProgressController.view.setRotation(-45.0f);
        } else if (isOnBottomWindowEdge && isOnLeftWindowEdge) {
            unblockProgressController.view.setRotation(45.0f);
        }
    }

    @Override
    public void setOverlayOffset(float offsetX, float offsetY) {
        this.overlay.offsetX = offsetX;
        this.overlay.offsetY = offsetY;
    }

    /**
     * Removes the timer window from the window manager and drops it from the controller's tracked
     * list, so onConfigurationChanged no longer repositions it. removeView expects the view to be
     * attached.
     */
    @Override
    public void removeTimerOverlay() {
        WindowController windowController = this.windowController;
        BaseOverlay overlay = this.timerOverlay;
        windowController.windowManager.removeView(overlay.view);
        windowController.overlays.remove(overlay);
    }

    @Override
    public void showTimerOverlay() {
        this.windowController.showOverlay(this.timerOverlay, true);
    }

    @Override
    public void setTimerText(String timeLeft) {
        this.timerText.setText(timeLeft);
    }

    /**
     * True only when the controller reports focus and its focused view is the icon overlay's own
     * view, compared by reference.
     */
    @Override
    public boolean isOverlayFocused() {
        WindowController wc = this.windowController;
        BaseOverlay overlay = this.overlay;
        return wc.focused && overlay.view == wc.focusedView;
    }

    /**
     * Builds the lock window's parameters from lockOverlay's current dim, brightness and flag
     * values, then shows the icon overlay. Because the parameters are built on each call, changes
     * made by applyPreferences take effect from the next show.
     */
    @Override
    public void showOverlay(boolean touchable) {
        WindowController windowController = this.windowController;
        LockOverlay lockOverlay = this.lockOverlay;
        Objects.requireNonNull(windowController);
        int sdkInt = Build.VERSION.SDK_INT;
        // Full-screen overlay window: application overlay type on O+, system error type before
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, sdkInt >= 26 ? 2038 : 2010, lockOverlay.flags | 0x500, 1);
        // The orientation value depends on LOCK_ORIENTATION, which is read on every call.
        params.screenOrientation = AppStore.getInstance().getValue(PrefKeys.LOCK_ORIENTATION).booleanValue() ? 14 : -1;
        // The layoutInDisplayCutoutMode field exists only from API 28, hence the version guard.
        if (sdkInt >= 28) {
            params.layoutInDisplayCutoutMode = 1;
        }
        params.gravity = 8388659;
        params.dimAmount = lockOverlay.dimAmount;
        params.screenBrightness = lockOverlay.brightness;
        // Click sounds are turned off, and fresh touch and click listeners tied to lockOverlay are
        // attached each time the window is shown.
        lockOverlay.view.setSoundEffectsEnabled(false);
        lockOverlay.view.setOnTouchListener(new LockTouchListener(lockOverlay));
        lockOverlay.view.setOnClickListener(new LockClickListener(lockOverlay));
        // The lock window goes straight to the window manager and is not added to
        // windowController.overlays here. That is why hideOverlays removes it without touching the
        // list, and why onConfigurationChanged does not reposition it.
        windowController.windowManager.addView(lockOverlay.view, params);
        this.windowController.showOverlay(this.overlay, touchable);
    }

    /**
     * The unbind action is broadcast only inside this app through LocalBroadcastManager, so only
     * receivers registered there for this action string see it.
     */
    @Override
    public void sendUnbindAction() {
        Intent intent = new Intent("com.rendarex.screenlock.UNBIND_ACTION");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void showMoveHint() {
        Toast.makeText(this, R.string.help_text_icon_move, 1).show();
    }

    /**
     * Removes the icon overlay, including its entry in the tracked list, and then the lock window.
     * removeView expects both views to be attached.
     */
    @Override
    public void hideOverlays() {
        WindowController windowController = this.windowController;
        BaseOverlay overlay = this.overlay;
        windowController.windowManager.removeView(overlay.view);
        windowController.overlays.remove(overlay);
        WindowController windowController2 = this.windowController;
        BaseOverlay lockOverlay = this.lockOverlay;
        windowController2.windowManager.removeView(lockOverlay.view);
    }

    @Override
    public int getOverlayY() {
        return this.overlay.params.y;
    }

    @Override
    public void stopBlocking() {
        // Sensors are unregistered before stopSelf, so the sensor and receiver registrations do
        // not outlive the service.
        unregisterSensors();
        stopSelf();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, 1).show();
    }

    /**
     * Copies preferences into the controllers. UNBLOCK_DELAY_SECONDS becomes milliseconds for the
     * progress ring and for both hold timers, so 3 becomes 3000. PRESS_COUNT sets the number of
     * taps needed.
     */
    @Override
    public void applyPreferences() {
        this.progressController.durationMs = this.prefs.getValue(PrefKeys.UNBLOCK_DELAY_SECONDS).intValue() * 1000L;
        HoldHandler holdHandl = this.holdHandler;
        int intValue = this.prefs.getValue(PrefKeys.PRESS_COUNT).intValue();
        holdHandl.config.tapCount = intValue;
        HoldHandler holdHandl2 = this.holdHandler;
        long intValue2 = this.prefs.getValue(PrefKeys.UNBLOCK_DELAY_SECONDS).intValue() * 1000;
        holdHandl2.holdTimer.durationMs = intValue2;
        holdHandl2.holdTimer.progress.durationMs = intValue2;
        // DIM_SCREEN on gives a dim of 1.0 and a brightness of 0.0, and off gives 0.0 and -1.0.
        // This is the same pair that onCreate computes.
        this.lockOverlay.dimAmount = this.prefs.getValue(PrefKeys.DIM_SCREEN).booleanValue() ? 1.0f : 0.0f;
        float f = -1.0f;
        LockOverlay lockOverlay = this.lockOverlay;
        if (this.prefs.getValue(PrefKeys.DIM_SCREEN).booleanValue()) {
            f = 0.0f;
        }
        lockOverlay.brightness = f;
        // Bit 128 of the lock flags follows SHOW_ABOVE_LOCK. OR sets it, and AND with -129, which
        // has every bit but 128, clears it, leaving other bits such as the 2 from onCreate
        // untouched.
        if (this.prefs.getValue(PrefKeys.SHOW_ABOVE_LOCK).booleanValue()) {
            this.lockOverlay.flags |= 128;
        } else {
            this.lockOverlay.flags &= -129;
        }
    }

    /**
     * Stops sensor updates if a SensorManager exists, then unregisters the controller's broadcast
     * receiver and adds its event listener to the bus's removedActions list.
     */
    @Override
    public void unregisterSensors() {
        SensorController sensorController = this.sensorController;
        SensorManager sensorManager = sensorController.sensorManager;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorController);
        }
        SensorController sensorController2 = this.sensorController;
        Objects.requireNonNull(sensorController2);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a repeated call only logs.
        try {
            sensorController2.context.unregisterReceiver(sensorController2.receiver);
            EventBus eventBus = sensorController2.eventBus;
            Function2<EventBus.Subscription, Event, Unit> listener = sensorController2.listener;
            eventBus.removedActions.add(listener);
        } catch (IllegalArgumentException unused) {
            a_2.d("Receiver already unregistered");
        }
    }

    @Override
    public void startAccessibilityService() {
        startService(new Intent(this, BlockerAccessibilityService.class));
    }

    @Override
    public void ensurePhoneListener() {
        PhoneListener phoneListener = this.phoneListener;
        Objects.requireNonNull(phoneListener);
    }

    @Override
    public void stopPhoneListening() {
        PhoneListener phoneListener = this.phoneListener;
        // Passing an empty event mask of 0 stops the phone-state callbacks for this listener.
        phoneListener.telephony.listen(phoneListener.listener, 0);
    }

    @Override
    public boolean isOverlayShowing() {
        return this.windowController.isOverlayAttached(this.overlay);
    }

    @Override
    public boolean isTimerShowing() {
        return this.windowController.isOverlayAttached(this.timerOverlay);
    }

    @Override
    public void resetHoldHandler() {
        this.holdHandler.reset();
    }

    /**
     * Quick settings tiles exist only from API 24. The request makes the system refresh the tile
     * shown by BlockTileService.
     */
    @Override
    public void requestTileUpdate() {
        if (Build.VERSION.SDK_INT >= 24) {
            TileService.requestListeningState(this, new ComponentName(this, BlockTileService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Scales each tracked overlay position by the ratio of the new screen size to the old one. The
     * old width and height must be read before getMetrics overwrites wc.metrics, or every ratio
     * would be 1.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        WindowController wc = this.windowController;
        int screenWidth = wc.metrics.widthPixels;
        int screenHeight = wc.metrics.heightPixels;
        wc.windowManager.getDefaultDisplay().getMetrics(wc.metrics);
        // Keep each overlay at the same relative position on the new screen size
        for (Overlay overlay : wc.overlays) {
            // For example, x = 540 on a 1080 px width gives 0.5, which becomes 1170 on a 2340 px
            // width. The result is truncated to an int.
            float xPercent = ((float) overlay.params.x) / ((float) screenWidth);
            DisplayMetrics displayMetrics = wc.metrics;
            float newX = xPercent * ((float) displayMetrics.widthPixels);
            float newY = (((float) overlay.params.y) / ((float) screenHeight)) * ((float) displayMetrics.heightPixels);
            WindowManager.LayoutParams layoutParams = overlay.params;
            layoutParams.x = (int) newX;
            layoutParams.y = (int) newY;
            wc.windowManager.updateViewLayout(overlay.view, layoutParams);
        }
        OverlayManager.refresh();
    }

    /**
     * Builds everything the other methods read. inflater, statusReporter, lockSettings and
     * sensorController are used here but not assigned in this class, so they must already be set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        a_2.c("onCreate()");
        this.statusReporter.report(ServiceName.BLOCK_SCREEN_SERVICE, ServiceState.CREATED);
        isRunning = true;
        this.windowController = new WindowController(this);

        this.overlayLayout = (ConstraintLayout) this.inflater.inflate(R.layout.overlay_layout, null);
        this.unblockIconLayout = (ConstraintLayout) this.inflater.inflate(R.layout.unblock_icon_layout, null);
        this.unblockView  = (ImageView) this.unblockIconLayout.findViewById(R.id.unblock_view);
        // The progress ring is looked up in the lock window's layout, not in the icon layout, and
        // updateIconRotation later positions it over the icon.
        this.unblockProgress = (ArcProgress) this.overlayLayout.findViewById(R.id.unblock_progress_bar);
        this.timerLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.timer_layout, null);
        this.timerText = (TextView) this.timerLayout.findViewById(R.id.timer_text);
        this.progressController = new ProgressController(this.unblockProgress);
        this.touchController = new UnblockTouchController(this, this.unblockView);
        // The initial lock flags are 2, plus bit 128 when SHOW_ABOVE_LOCK is on, giving 130.
        // applyPreferences later toggles the same bit.
        int flags = (this.prefs.getValue(PrefKeys.SHOW_ABOVE_LOCK).booleanValue() ? 128 : 0) | 2;

        LayoutInflater.from(this);
        ConstraintLayout constraintLayout = this.overlayLayout;
        AppStore appStore = this.prefs;
        PrefKey<Boolean> key = PrefKeys.DIM_SCREEN;
        float dimAmount = appStore.getValue(key).booleanValue() ? 1.0f : 0.0f;
        float brightness = this.prefs.getValue(key).booleanValue() ? 0.0f : -1.0f;
        // Each overlay gets its own OverlayCallback with a distinct code: 0 for the lock window, 1
        // for the icon and 2 for the timer.
        OverlayCallback lockCallback = new OverlayCallback(this, 0);
        this.lockOverlay = new LockOverlay(constraintLayout, dimAmount, brightness, flags, 0, null, lockCallback);

        LayoutInflater.from(this);
        ConstraintLayout constraintLayout3 = this.unblockIconLayout;
        OverlayCallback iconCallback = new OverlayCallback(this, 1);
        this.overlay = new Overlay(constraintLayout3, 0, 0, 2054, true, iconCallback, null, null);

        LayoutInflater.from(this);
        ConstraintLayout constraintLayout4 = this.timerLayout;
        OverlayCallback timerCallback = new OverlayCallback(this, 2);
        this.timerOverlay = new Overlay(constraintLayout4, 0, 0, 0, true, timerCallback, null, null);

        this.holdHandler = new HoldHandler(this.unblockCallback);
        this.statusBarHelper = new StatusBarManager(this);

        this.phoneListener = new PhoneListener(this);
        // The session takes this service together with the touch, progress, status bar and lock
        // settings helpers, so all of them must exist by this point.
        this.lockController = new BlockSession(this, this.touchController, this.progressController, this.statusBarHelper, this.lockSettings);
        PhoneListener phoneListener = this.phoneListener;
        Objects.requireNonNull(phoneListener);
        SensorController sensorController = this.sensorController;
        SensorManager sensorManager = sensorController.sensorManager;
        // The sensor listener is registered only when the controller has a SensorManager, the same
        // check unregisterSensors makes.
        if (sensorManager != null) {
            sensorManager.registerListener(sensorController, sensorController.sensor, 3);
        }
    }

    /**
     * Cancels a pending session timer so it does not keep ticking after the service is gone.
     * stopForeground(true) also removes the foreground notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        a_2.c("onDestroy()");
        isRunning = false;
        stopForeground(true);
        BlockSession session = this.lockController;
        if (session.timer != null) {
            session.cancelTimer();
        }
        this.statusReporter.report(ServiceName.BLOCK_SCREEN_SERVICE, ServiceState.DESTROYED);
    }

    /**
     * Enters the foreground on every start before doing anything else, then passes the intent's
     * action to the session. A null intent or a null action skips that step, but STARTED is still
     * reported.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        a_2.c("onStartCommand(intent=%s, flags=%d, startId=%d)", intent, flags, startId);
        // A missing channel on API 26 or later is only logged. startForeground still runs with
        // NotificationHelper's notification under the fixed id 890456.
        if (Build.VERSION.SDK_INT >= 26 && getSystemService(NotificationManager.class).getNotificationChannel("lock_notification_channel") == null) {
            a_2.b("Notification channel is invalid");
        }
        startForeground(890456, NotificationHelper.getInstance().notification);
        if (intent != null && intent.getAction() != null) {
            BlockSession activityController = this.lockController;
            String action2 = intent.getAction();
            Objects.requireNonNull(activityController);
            a_2.c("onAction(%s)", action2);
            // idle starts as true and is cleared when a timer is already running or an unblock is
            // in progress.
            boolean idle = true;
            switch (action2) {
                case "com.rendarex.screenlock.ACTION_START_TIMER":
                    if (activityController.timer != null || activityController.unblocking) {
                        idle = false;
                    }
                    // A new timer needs the session to be idle and both canBlock and canStart to
                    // be true. Otherwise only the hold handler reset below happens.
                    if (idle && activityController.canBlock() && activityController.canStart()) {
                        a_2.c("Starting timer");
                        CountDownTimer countDownTimer = activityController.timer;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            activityController.timer = null;
                        }
                        // TIMER_DURATION is in seconds, so 30 gives 30000 ms, counted down with a
                        // tick every 1000 ms while the timer overlay is shown.
                        long durationMs = activityController.prefs.getValue(PrefKeys.TIMER_DURATION).intValue() * 1000L;
                        activityController.timer = new TimerCountdown(activityController, durationMs, 1000L).start();
                        ((BlockView) activityController.view).showTimerOverlay();
                    }
                    // Runs whether or not a timer was started.
                    activityController.holdController.reset();
                    break;

                case "com.rendarex.screenlock.ACTION_BLOCK_SCREEN":
                    activityController.block();
                    break;

                case "com.rendarex.screenlock.ACTION_STOP_SERVICE":
                    ((BlockView) activityController.view).stopBlocking();
                    break;

                case "com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN":
                    activityController.unblock();
                    break;

                // Unknown actions are ignored, but the service stays in the foreground.
                default:
                    break;
            }
        }

        this.statusReporter.report(ServiceName.BLOCK_SCREEN_SERVICE, ServiceState.STARTED);
        return 1;
    }

    /**
     * The binder returned by onBind. It declares no members, so a bound client gets a connection
     * and nothing more.
     */
    public class LocalBinder extends Binder {
    }
}
