/*
 * Quick Settings tile that toggles the block. A tap sends BlockScreenService a block or unblock
 * action depending on BlockPresenter.isBlocked(), and the tile shows active while the screen is
 * blocked. Creating, adding or removing the tile asks the system to start listening, which runs
 * onStartListening to refresh the state.
 */
package com.rendarex.screenlock.service;

import android.content.ComponentName;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.rendarex.screenlock.core.BlockNotification;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.statusbar.StatusBarExpander;

public class BlockTileService extends TileService {
    private StatusBarExpander statusBar;
    private PreferenceStore settings = PreferenceStore.getInstance();

    private void requestTileUpdate() {
        requestListeningState(this, new ComponentName(this, BlockTileService.class));
    }

    @Override
    public void onClick() {
        Intent i = new Intent(this, BlockScreenService.class);
        // Blocking also enables the notification and collapses the shade before the service
        // starts; unblocking only sends the action.
        if (!BlockPresenter.isBlocked()) {
            BlockNotification.getInstance().setBlockEnabled(this, true);
            i.setAction("com.rendarex.screenlock.ACTION_BLOCK_SCREEN");
            statusBar.collapse();
        } else {
            i.setAction("com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN");
        }
        startService(i);
    }

    @Override
    public void onCreate() {
        statusBar = new StatusBarExpander(this);
        requestTileUpdate();
    }

    @Override
    public void onStartListening() {
        Tile tile = getQsTile();
        // getQsTile returns null when the tile is not bound, and then there is nothing to update.
        if (tile == null)
            return;
        int state = Tile.STATE_INACTIVE;
        if (BlockPresenter.isBlocked())
            state = Tile.STATE_ACTIVE;
        tile.setState(state);
        tile.updateTile();
    }

    @Override
    public void onStopListening() {

    }

    @Override
    public void onTileAdded() {
        requestTileUpdate();
    }

    @Override
    public void onTileRemoved() {
        requestTileUpdate();
    }
}
