/*
 * Accessibility service that filters hardware keys while a block is active. It binds to
 * BlockScreenService to reach its BlockPresenter. It binds on a start command while that service
 * runs or on a local bind broadcast, and it unbinds on a local unbind broadcast or its own
 * destruction. Each key then goes to the presenter, whose shouldConsumeKey answer decides whether
 * the key is swallowed. With no connected service or an inactive presenter, keys pass through
 * untouched.
 */
package com.rendarex.screenlock.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

public class BlockerAccessibilityService extends AccessibilityService {
    /**
     * True from a successful bindService until unbind, even before the connection arrives;
     * blockService is set only once the connection does arrive.
     */
    private boolean bound;
    private BlockScreenService blockService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds because BlockScreenService returns its LocalBinder, which is
            // reachable only in the same process.
            BlockScreenService.LocalBinder binder = (BlockScreenService.LocalBinder) iBinder;
            blockService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            blockService = null;
        }
    };

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it;
     * BlockScreenService sends the unbind action.
     */
    private BroadcastReceiver bindingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null)
                switch (intent.getAction()) {
                    case "com.rendarex.screenlock.BIND_ACTION":
                        bindBlockService();
                        break;
                    case "com.rendarex.screenlock.UNBIND_ACTION":
                        unbindBlockService();
                }
        }
    };

    private void bindBlockService() {
        // A connection that has already arrived is not bound again.
        if (blockService != null)
            return;
        Intent serviceIntent = new Intent(this, BlockScreenService.class);
        if (bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
            bound = true;
    }

    private void unbindBlockService() {
        // Does nothing unless a bind call has succeeded, whether or not the connection has arrived.
        if (!bound)
            return;
        // Cleared before unbinding so onKeyEvent stops reaching the presenter at once, because
        // onServiceDisconnected is not called for a deliberate unbind.
        blockService = null;
        unbindService(serviceConnection);
        bound = false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rendarex.screenlock.BIND_ACTION");
        filter.addAction("com.rendarex.screenlock.UNBIND_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(bindingReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no bind broadcast can arrive after the unbind below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bindingReceiver);
        unbindBlockService();
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // The field is read on each key, so keys pass through whenever no service is connected.
        if (blockService!=null) {
            BlockPresenter controller= blockService.getController();
            if (!controller.isActive())
                return super.onKeyEvent(event);
            switch (event.getKeyCode()) {
                // Navigation keys only mark whether the key is to be consumed. Whether they are
                // swallowed depends on shouldConsumeKey.
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_APP_SWITCH:
                case KeyEvent.KEYCODE_MENU:
                    controller.onNavigationKey();
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    controller.onVolumeKey();
                    // Down starts the hold and up ends it and counts the press. Other volume
                    // actions fall through to the shared return below.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            controller.onVolumeKeyDown();
                            break;
                        case KeyEvent.ACTION_UP:
                            controller.onVolumeKeyUp();
                            return controller.shouldConsumeKey();
                    }
            }
            // While the presenter is active every key code reaches this line, including keys not
            // listed above, so shouldConsumeKey decides them all.
            return controller.shouldConsumeKey();

        }
        return super.onKeyEvent(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Binds only when BlockScreenService is already running, so a start command alone never
        // creates it through BIND_AUTO_CREATE.
        if (BlockScreenService.isRunning())
            bindBlockService();
        return super.onStartCommand(intent, flags, startId);
    }




}
