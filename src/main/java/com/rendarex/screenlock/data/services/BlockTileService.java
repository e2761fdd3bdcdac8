/*
 * Runs a quick settings tile that shows and toggles screen blocking. Each time the system starts
 * listening, the tile is set to active or inactive from the static BlockSession.isBlocked flag.
 * refreshTile asks the system to start listening after creation and after the tile is added or
 * removed. A tap sends the block or unblock action to the blocking service as a foreground-service
 * start.
 */
package com.rendarex.screenlock.data.services;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import notification.NotificationHelper;

import servicecontrol.ServiceAction;
import servicecontrol.ServiceManager;
import servicecontrol.ServiceName;

import session.BlockSession;

import statusbar.StatusBarManager;

/**
 * Quick settings tile service for starting the blocking service.
 */
public final class BlockTileService extends Hilt_BlockTileService {
    public StatusBarManager statusBarManager;
    public ServiceManager serviceManager;
    @Override
    public void onCreate() {
        super.onCreate();
        refreshTile();
    }

    /**
     * Requests the operating system to update the state of the quick settings tile
     */
    public final void refreshTile() {
        // Asking for the listening state makes the system call onStartListening, which redraws the
        // tile from the current blocked flag.
        TileService.requestListeningState(this, new ComponentName(this,
                BlockTileService.class));
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        refreshTile();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        refreshTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Tile tile = getQsTile();
        // getQsTile can return null, and in that case nothing is updated.
        if (tile == null) {
            return;
        }
        int state = BlockSession.isBlocked ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        tile.setState(state);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        ServiceAction blockAction;
        // When blocking, NotificationHelper is updated with true and the status bar refreshed
        // before the block action is sent. Unblocking sends only the action.
        if (!BlockSession.isBlocked) {
            NotificationHelper.getInstance().updateNotification(this, true);
            StatusBarManager statusBarManager = this.statusBarManager;
            // Both injected fields are checked before use, and a missing one throws
            // UninitializedPropertyAccessException.
            if (statusBarManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusBarManager");
                throw null;
            }
            statusBarManager.refresh();
            blockAction = ServiceAction.BLOCK_CONTENT_ACTION;
        } else {
            blockAction = ServiceAction.UNBLOCK_CONTENT_ACTION;
        }
        ServiceManager serviceManager = this.serviceManager;
        if (serviceManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serviceManager");
            throw null;
        }
        ServiceName service = ServiceName.BLOCK_SCREEN_SERVICE;
        // The intent targets the class held by BLOCK_SCREEN_SERVICE. ContextCompat uses
        // startForegroundService on API 26 and later, which that service meets by calling
        // startForeground in onStartCommand.
        Intent intent = new Intent(serviceManager.context, service.serviceClass);
        intent.setAction(blockAction.actionName);
        ContextCompat.startForegroundService(serviceManager.context, intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // A RuntimeException from the base onBind is caught and null is returned, so the system
        // receives no binder instead of a crash.
        try {
            return super.onBind(intent);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
