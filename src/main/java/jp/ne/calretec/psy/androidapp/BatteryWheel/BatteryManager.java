/*
 * Keeps the battery charge as a percentage and passes each change to the owning service, which
 * redraws its notification icon. The constructor registers a battery-change receiver at once.
 * enable registers it again and redraws the icon from the last known level; unable and finish
 * remove it. While the receiver is off, level keeps its last value.
 */
package jp.ne.calretec.psy.androidapp.BatteryWheel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BatteryManager {

	private BatteryService service;
	private int level;
	public int getLevel() { return level; }

	private BatteryChangeReceiver batteryChangeReceiver;


	public BatteryManager(BatteryService service) {
		this.service = service;
		this.level = 0;
		registReceiver();
	}

	public void enable() {
		registReceiver();
		service.setIconBattery(level);
	}
	
	public void unable() {
		unregistReceiver();
	}
	
	public void finish() {
		unable();
	}


	private void registReceiver() {
		// Any existing receiver is dropped first, so at most one stays registered even when enable
		// runs twice in a row.
		if(batteryChangeReceiver != null)
			unregistReceiver();
		batteryChangeReceiver = new BatteryChangeReceiver();
		IntentFilter filterBat = new IntentFilter();
		filterBat.addAction(Intent.ACTION_BATTERY_CHANGED);
		service.registerReceiver(batteryChangeReceiver, filterBat);
	}
	
	private void unregistReceiver() {
		if(batteryChangeReceiver != null)
			service.unregisterReceiver(batteryChangeReceiver);
		// Clearing the field means a second call finds null and does nothing.
		batteryChangeReceiver = null;
	}
	
	
	private class BatteryChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int cur = intent.getIntExtra("level", 0);
			int max = intent.getIntExtra("scale", 100);
			// The raw level is scaled to a whole percentage with truncating integer division, for
			// example level 37 of scale 50 gives 74.
			level = cur * 100 / max;
			Log.d(Main.TAG, "Battery change level " + level);
			service.setIconBattery(level);
		}
    }
}
