/*
 * Keeps one app-wide object that builds the persistent lock notification and switches the
 * screen-blocking service on or off. init must run before getInstance, and buildNotification must
 * run before getNotification returns anything other than null. setBlockEnabled creates the
 * notification channel where the platform needs one, sends a start or stop intent to
 * BlockScreenService, stores the new state in PreferenceStore, and then tells local receivers to
 * refresh. The notification has a tap action that blocks the screen, plus Timer, Disable and
 * Settings buttons, each wired to its own PendingIntent.
 */
package com.rendarex.screenlock.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.rendarex.screenlock.R;
import com.rendarex.screenlock.receiver.RemoveNotificationReceiver;
import com.rendarex.screenlock.service.BlockScreenService;
import com.rendarex.screenlock.ui.MainActivity;

public class BlockNotification {
    private Context context;

    private Notification notification;

    /**
     * The lint warning is suppressed because the only constructor call, in init, passes the
     * application context and never an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static BlockNotification instance;

    private BlockNotification(Context context) {
        this.context = context;
    }

    public static BlockNotification getInstance() {
        // Callers must run init first, usually at app start; otherwise every access fails fast
        // here.
        if (instance == null)
            throw new IllegalStateException("BlockNotification singleton is not initialized");

        return instance;
    }

    public static void init(Context context) {
        // Only the first init call has any effect, so the first context stays in place for the
        // life of the process.
        if (instance == null) {
            instance = new BlockNotification(context.getApplicationContext());
        }
    }

    /**
     * The OPEN_SETTINGS action lets the opened activity tell a launch from the notification's
     * Settings button apart from a normal launch.
     */
    private <T extends Activity> PendingIntent createActivityPendingIntent(Context context, Class<T> tClass) {
        Intent intent = new Intent(context, tClass);
        intent.setAction("com.rendarex.settings.OPEN_SETTINGS");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private <T extends BroadcastReceiver> PendingIntent createBroadcastPendingIntent(Context context, Class<T> tClass) {
        Intent intent = new Intent(context, tClass);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * The timer and content intents both target BlockScreenService with request code 0, but their
     * different actions keep the two PendingIntents distinct.
     */
    private PendingIntent createTimerPendingIntent(Context context) {
        Intent intent = new Intent(context, BlockScreenService.class);
        intent.setAction("com.rendarex.screenlock.ACTION_START_TIMER");
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private <T extends Service> PendingIntent createServicePendingIntent(Context context, Class<T> tClass, String action) {
        Intent intent = new Intent(context, tClass);
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * The channel id must match the one passed to the builder in buildNotification. Low importance
     * and no badge keep the ongoing notification quiet.
     */
    public void createNotificationChannel(NotificationManager manager, String name) {
        NotificationChannel notificationChannel = new NotificationChannel(
                "lock_notification_channel", name, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        manager.createNotificationChannel(notificationChannel);
    }

    public void setBlockEnabled(Context context, boolean enabled) {
        // NotificationChannel exists only from API 26 onward, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                    context.getSystemService(NotificationManager.class),
                    context.getString(R.string.notification_channel_name));
        }

        // send enabled status to service
        Intent serviceIntent = new Intent(context, BlockScreenService.class);
        // With no action the service starts in its normal mode; the stop action asks it to shut
        // down. Both cases go through the same start call.
        if (!enabled) serviceIntent.setAction("com.rendarex.screenlock.ACTION_STOP_SERVICE");

        // ContextCompat calls startForegroundService on API 26 and above and startService on older
        // versions.
        ContextCompat.startForegroundService(context, serviceIntent);

        // save in preferences
        PreferenceStore.getInstance().put(PreferenceKeys.notificationEnabled, enabled);

        // notify local receivers
        Intent intent = new Intent("com.rendarex.screenlock.UPDATE_ACTION");
        // The broadcast carries no extras; receivers are expected to read the new state from
        // PreferenceStore, which is written just before this.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns null until buildNotification has run at least once.
     */
    public Notification getNotification() {
        return notification;
    }

    public void buildNotification(Context context) {
        PendingIntent openSettingsIntent = createActivityPendingIntent(context, MainActivity.class);
        PendingIntent timerIntent = createTimerPendingIntent(context);
        PendingIntent removeIntent = createBroadcastPendingIntent(context, RemoveNotificationReceiver.class);

        // On KitKat and older, every icon switches to its "_image" drawable variant.
        boolean lowApi = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "lock_notification_channel")
                .setSmallIcon(lowApi ? R.drawable.ic_lock_image: R.drawable.ic_lock)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_content_text))
                .setShowWhen(false)
                .addAction(lowApi ? R.drawable.ic_timer_image : R.drawable.ic_timer,
                        "Timer", timerIntent)
                .addAction(lowApi ? R.drawable.ic_remove_circle_image
                        : R.drawable.ic_remove_circle, "Disable", removeIntent)
                .addAction(lowApi ? R.drawable.ic_setting_image
                        : R.drawable.ic_settings, "Settings", openSettingsIntent)
                .setOngoing(true);

        // Tapping the notification body sends ACTION_BLOCK_SCREEN to the service instead of
        // opening an activity.
        builder.setContentIntent(createServicePendingIntent(context, BlockScreenService.class,
                "com.rendarex.screenlock.ACTION_BLOCK_SCREEN"));
        // The built notification is cached, so changes to text or actions need a new
        // buildNotification call.
        notification = builder.build();

    }
}
