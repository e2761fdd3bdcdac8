/*
 * Foreground service that runs a screen block made of a full-screen touch overlay, a floating
 * unblock icon with a progress arc and a floating timer, all placed through OverlayManager. Icon
 * and timer touches, and the volume and navigation keys forwarded by BlockerAccessibilityService,
 * go to BlockPresenter. The presenter drives the block through the ServiceListener callbacks here,
 * which add or remove views, show the timer and start or stop other services. BlockTimer counts
 * presses, times holds and reports through timerListener. Phone calls can pause the block, and
 * LocalBinder gives the accessibility service the presenter.
 */
package com.rendarex.screenlock.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.quicksettings.TileService;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.timer.BlockTimer;
import com.rendarex.screenlock.timer.BlockTimer.TimerListener;
import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.IconAnimator;
import com.rendarex.screenlock.core.PermissionHelper;
import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.DisplayUtils;
import com.rendarex.screenlock.core.ScreenBlocker;
import com.rendarex.screenlock.core.statusbar.StatusBarExpander;
import com.rendarex.screenlock.overlay.FixedOverlay;
import com.rendarex.screenlock.overlay.FloatingView;
import com.rendarex.screenlock.overlay.OverlayManager;
import com.rendarex.screenlock.telephony.PhoneStateCallback;
import com.rendarex.screenlock.telephony.PhoneStateMonitor;
import com.github.lzyzsd.circleprogress.ArcProgress;

public class BlockScreenService extends Service implements PhoneStateCallback, ServiceListener {
    /**
     * Static so that other components can ask whether the service exists; it is set in onCreate
     * and cleared in onDestroy. BlockerAccessibilityService binds only when it is true.
     */
    private static boolean running = false;
    private PhoneStateMonitor phoneStateMonitor;
    private IBinder binder = new LocalBinder();
    private BlockPresenter controller;
    private IconAnimator iconAnimator;
    private ScreenBlocker overlayAnimator;
    private ConstraintLayout overlayLayout;
    private ConstraintLayout unblockLayout;
    private ConstraintLayout timerLayout;
    private TextView timerText;
    private AppCompatImageView iconView;
    private OverlayManager windowHelper;
    /**
     * Main-thread handler used by runOnUi, so callbacks from other threads can touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ArcProgress progressBar;
    private BlockTimer blockTimer;
    private StatusBarExpander statusBarExpander;
    private PreferenceStore settings = PreferenceStore.getInstance();
    private FixedOverlay touchOverlay;
    private FloatingView unblockButton;
    private FloatingView timerButton;
    /**
     * Records that a call lifted the block, so onCallEnded restores only a block that a call
     * lifted.
     */
    private boolean blockedBeforeCall;

    /**
     * The press count reached checks the press unblock and the hold completed checks the hold
     * unblock.
     */
    private TimerListener timerListener = new TimerListener() {
        @Override
        public void onTimeout(int pressCount) {
            controller.checkPressUnblock();
        }

        @Override
        public void onTimeout(long duration) {
            controller.checkHoldUnblock();
        }
    };

    public static boolean isRunning() {
        return running;
    }

    /**
     * Registers this service for call events, then starts SensorService with the proximity sensor
     * on.
     */
    private void startSensors() {
        phoneStateMonitor.setListener(this);
        startSensorService();
    }

    private void startSensorService() {
        Intent sensorService = new Intent(this, SensorService.class);
        sensorService.putExtra("proximity_sensor_enabled", true);
        startService(sensorService);
    }


    @Override
    public void showMoveHint() {
        Toast.makeText(this, R.string.help_text_icon_move, Toast.LENGTH_LONG).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        windowHelper.rescaleViews();
        DisplayUtils.getInstance().updateMetrics();
    }

    @Override
    public void onCreate() {
        running = true;
        windowHelper = new OverlayManager(this);

        // Inflated with a null parent because each layout becomes the root of its own overlay
        // window.
        overlayLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.overlay_layout, null);
        unblockLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.unblock_icon_layout, null);
        iconView = unblockLayout.findViewById(R.id.unblock_view);
        // The progress arc lives in the full-screen overlay, not in the icon's window, so
        // IconAnimator.placeIcon moves it under the icon.
        progressBar = overlayLayout.findViewById(R.id.unblock_progress_bar);

        // Timer
        timerLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.timer_layout, null);
        timerText = timerLayout.findViewById(R.id.timer_text);

        iconAnimator = new IconAnimator(progressBar);
        overlayAnimator = new OverlayAnimator(this, iconView);

        // Dim-behind is always set, and the dim amount decides whether it darkens anything. With
        // dimScreen on, the overlay is fully dimmed and its brightness is set to 0; otherwise -1
        // leaves the system brightness in charge.
        int touchOverlayFlags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        touchOverlayFlags |= settings.get(PreferenceKeys.keepScreenOn) ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0;

        // These lambdas read the controller field when an event arrives, not when they are built,
        // which is why they can be created before controller is assigned.
        touchOverlay = new FixedOverlay.Builder(this)
                .setView(overlayLayout)
                .setDimAmount(settings.get(PreferenceKeys.dimScreen) ? 1.f : 0.f)
                .setBrightness(settings.get(PreferenceKeys.dimScreen) ? 0 : -1.f)
                .setFlags(touchOverlayFlags)
                .setClickListener(view -> controller.fadeInOverlay())
                .build();


        int systemUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The immersive flag exists only from KitKat, so older releases get plain hidden
        // navigation and fullscreen.
        systemUiFlags |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0;

        unblockButton = new FloatingView.Builder(this)
                .setView(unblockLayout)
                .setSystemUiVisibility(systemUiFlags)
                .setTouchListener((view, motionEvent) -> {
                    handleTouch(view, motionEvent);
                })
                .build();

        timerButton = new FloatingView.Builder(this)
                .setView(timerLayout)
                .setTouchListener((view, motionEvent) -> {
                    // Lifting a touch on the timer starts volume-key detection and dragging it
                    // stops detection; other actions are ignored.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                            controller.startVolumeKeyDetection();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            controller.stopVolumeKeyDetection();
                            break;
                    }

                })
                .build();
        blockTimer = new BlockTimer(timerListener);
        statusBarExpander = new StatusBarExpander(this);
        phoneStateMonitor = new PhoneStateMonitor(this);
        // Created last because it takes the animators, the status bar helper and this service;
        // startSensors then begins call and sensor listening.
        controller = new BlockPresenter(this, overlayAnimator, iconAnimator, statusBarExpander, new PermissionHelper(getApplicationContext()));
        controller.logNotificationEnabled();
        startSensors();

    }


    /**
     * Every event first reports a touch. Down starts the hold timer, up ends it and counts one
     * press, and a move cancels the hold only once OverlayManager reports the icon as moved.
     */
    private void handleTouch(View view, MotionEvent motionEvent) {
        controller.onIconTouched();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                controller.onIconPressed();
                blockTimer.startHold();
                break;
            case MotionEvent.ACTION_UP:
                controller.onIconReleased();
                blockTimer.stopHold();
                blockTimer.countPress();
                break;
            case MotionEvent.ACTION_MOVE:
                controller.onIconMoved();
                if (windowHelper.isMoved(unblockButton))
                    blockTimer.cancelHold();
                break;
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        // true also removes the foreground notification.
        stopForeground(true);
        controller.cancelTimerIfRunning();
        controller.shutdown();
        phoneStateMonitor.stopListening();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command promotes the service with the block notification before acting, so it
        // runs in the foreground from its first command.
        startForeground(890456, BlockNotification.getInstance().getNotification());
        // A null intent or action, as on a sticky restart, skips the presenter.
        if (intent != null && intent.getAction() != null)
            controller.handleAction(intent.getAction());
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void resetBlockTimer() {
        blockTimer.reset();
    }

    @Override
    public boolean isTimerMoved() {
        return windowHelper.isMoved(timerButton);
    }

    @Override
    public void showTimer() {
        windowHelper.addView(timerButton);
    }

    @Override
    public void hideTimer() {
        windowHelper.removeView(timerButton);
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private; BlockerAccessibilityService casts the binder to this class to reach the
         * running instance, which works only within this process.
         */
        BlockScreenService getService() {
            return BlockScreenService.this;
        }
    }

    @Override
    public void setIconPosition(float posX, float posY) {
        unblockButton.setPosX(posX);
        unblockButton.setPosY(posY);
    }
    @Override
    public void logEvent(com.crashlytics.android.answers.CustomEvent logEvent) {
        com.crashlytics.android.answers.Answers.getInstance().logCustom(logEvent);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }


    @Override
    public void addViews(boolean centerIcon) {
        windowHelper.addFixedView(touchOverlay);
        windowHelper.addView(unblockButton, centerIcon);
    }

    @Override
    public void applySettings() {
        // touchDuration is stored in seconds: 3 becomes 3000 ms, which is used both as the arc's
        // total fill time and as the hold length, so both span the same time.
        long touchDuration = settings.get(PreferenceKeys.touchDuration) * 1000L;
        iconAnimator.setDuration(touchDuration);
        blockTimer.setPressCount(settings.get(PreferenceKeys.pressCount));
        blockTimer.setHoldDuration(touchDuration);
        touchOverlay.setDimAmount(settings.get(PreferenceKeys.dimScreen) ? 1.f : 0.f);
        touchOverlay.setBrightness(settings.get(PreferenceKeys.dimScreen) ? 0 : -1);
        // The flag is added or cleared every time, so turning the setting off takes effect on the
        // live overlay.
        if (settings.get(PreferenceKeys.keepScreenOn))
            touchOverlay.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            touchOverlay.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setTimerText(String s) {
        timerText.setText(s);
    }

    @Override
    public void updateIconPosition() {
        // Passes the icon window's position and size with the screen size, so the arc in the
        // full-screen overlay is centred on the icon.
        iconAnimator.placeIcon(unblockButton.getLayoutParams().x, unblockButton.getLayoutParams().y, unblockButton.getView().getWidth(), unblockButton.getView().getHeight(),
                windowHelper.getScreenWidth(), windowHelper.getScreenHeight());
    }

    @Override
    public boolean isIconMoved() {
        return windowHelper.isMoved(unblockButton);
    }

    @Override
    public boolean isIconPressed() {
        return windowHelper.isPressed(unblockButton);
    }

    @Override
    public void requestTileUpdate() {
        // Quick Settings tiles exist only from Android N; the request makes the system ask
        // BlockTileService to refresh its state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TileService.requestListeningState(this, new ComponentName(this, BlockTileService.class));
        }
    }

    /**
     * A ringing or answered call unblocks the screen, and listening goes on so the call's end
     * blocks it again.
     */
    @Override
    public void onCallStarted() {
        if (controller.isActive() && settings.get(PreferenceKeys.unblockTempOnIncomingCall)) {
            blockedBeforeCall = true;
            controller.stopBlocking();
            phoneStateMonitor.setListener(this);
        }
    }

    @Override
    public void onCallEnded() {
        if (blockedBeforeCall) {
            // Cleared first, so each block lifted by a call is restored at most once.
            blockedBeforeCall = false;
            controller.startBlocking();
        }
    }

    @Override
    public void startCallListening() {
        phoneStateMonitor.setListener(this);
    }

    @Override
    public void stopCallListening() {
        phoneStateMonitor.stopListening();
    }

    @Override
    public void startAccessibilityService() {
        // The onStartCommand of BlockerAccessibilityService binds back to this service when it is
        // running.
        startService(new Intent(this, BlockerAccessibilityService.class));
    }

    @Override
    public void sendUnbindBroadcast() {
        // Local broadcast picked up by BlockerAccessibilityService, which then unbinds from this
        // service.
        Intent intent = new Intent("com.rendarex.screenlock.UNBIND_ACTION");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void stopSensorService() {
        stopService(new Intent(this, SensorService.class));
    }

    @Override
    public int getIconX() {
        // Window coordinates of the floating icon, taken from its layout params.
        return unblockButton.getLayoutParams().x;
    }

    @Override
    public int getIconY() {
        return unblockButton.getLayoutParams().y;
    }

    /**
     * Used by BlockerAccessibilityService to pass key events to the presenter.
     */
    public BlockPresenter getController() {
        return controller;
    }

    @Override
    public void removeViews() {
        // Removed in the reverse order of addViews.
        windowHelper.removeView(unblockButton);
        windowHelper.removeFixedView(touchOverlay);
    }
}
