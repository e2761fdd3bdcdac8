package com.rendarex.screenlock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.task.DelayedTaskScheduler;
import com.rendarex.screenlock.receiver.ScreenStateReceiver;

/**
 * Watches the proximity sensor and turns near and far readings into delayed block and unblock
 * requests to BlockScreenService.
 */
public class SensorService extends Service implements SensorEventListener {
	private PreferenceStore settings = PreferenceStore.getInstance();
	private SensorManager sensorManager;
    /**
     * Object used for proximity sensor readings
     */
	private Sensor proximitySensor;
	private DelayedTaskScheduler delayer;
    /**
     * Task that is waiting to be executed
     */
	private DelayedTaskScheduler.ScheduledTask pendingTask;
	private ScreenStateReceiver screenReceiver;
    /**
     * Used to save state that screen blocking has started after receiving proximity sensor event
     */
	private boolean blockedByProximity;

    /**
     * Does nothing when blocking is already on, so blockedByProximity is set only for blocks this
     * service started.
     */
    private Runnable blockRunnable = new Runnable() {
		@Override
		public void run() {
			if(!BlockPresenter.isBlocked()) {
				Intent launchIntent = new Intent(SensorService.this, BlockScreenService.class);
				launchIntent.setAction("com.rendarex.screenlock.ACTION_BLOCK_SCREEN");
				startService(launchIntent);
				blockedByProximity = true;
			}
		}
	};

	private Runnable unblockRunnable = new Runnable() {
		@Override
		public void run() {
			Intent launchIntent = new Intent(SensorService.this, BlockScreenService.class);
			launchIntent.setAction("com.rendarex.screenlock.ACTION_UNBLOCK_SCREEN");
			startService(launchIntent);
			blockedByProximity = false;
		}
	};

    /**
     * Register screen state receiver
     */
	private void registerScreenReceiver() {
		screenReceiver = new ScreenStateReceiver();
		IntentFilter screenStateFilter = new IntentFilter();
		screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenStateFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		delayer = new DelayedTaskScheduler();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Without a sensor manager or a proximity sensor the service stops itself before the
		// receiver is registered.
		if(sensorManager == null) {
			stopSelf();
			return;
		}
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if(proximitySensor == null) {
			stopSelf();
			return;
		}

		//register screen state receiver
		registerScreenReceiver();
	}

	@Override
	public void onDestroy() {
		delayer.cancel(pendingTask);
		if(sensorManager != null) { //unregister listener
			sensorManager.unregisterListener(this);
		}
		try {
			// Also reached when onCreate returned early and registerReceiver never ran, hence the
			// caught exception.
			unregisterReceiver(screenReceiver);
		} catch(IllegalArgumentException ignored) {
			Log.w(getClass().getSimpleName(), "Receiver already unregistered");
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float value = event.values[0];
		float maxRange = proximitySensor.getMaximumRange();

		// A reading equal to the sensor's maximum range counts as far; any other value counts as
		// near.
		if(value == maxRange) { //end of range proximity sensor
			// A far reading while a block is still pending cancels it, so covering the sensor for
			// less than 800 ms never blocks.
			if(delayer.isPending(pendingTask)) { //there is a pending task
				delayer.cancel(pendingTask);
			} else if(blockedByProximity && settings.get(PreferenceKeys.unblockOnProximity)) { //schedule unblocking
				pendingTask = delayer.schedule(unblockRunnable, 500); //delay to execute
			}
		} else if (settings.get(PreferenceKeys.blockOnProximity)){ //object within range
			// A near reading while an unblock is pending cancels it instead of scheduling a block,
			// so near, far, near within the delays cancels out. A pending block is kept.
			if (delayer.isPending(pendingTask)) { //there is a pending task
				if (blockedByProximity) delayer.cancel(pendingTask);
			} else { //schedule blocking
				pendingTask = delayer.schedule(blockRunnable, 800); //delay to execute
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//whether to register or unregister proximity sensor listener
		boolean register = false;
		// A null intent counts as disabled and unregisters the listener.
		if(intent != null) {
			register = intent.getBooleanExtra("proximity_sensor_enabled", false);
		}
		if(register) {
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			sensorManager.unregisterListener(this);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
