/*
 * When it receives a broadcast, it starts BatteryService with the start action so the battery
 * notification comes back without opening the app.
 */
package jp.ne.calretec.psy.androidapp.BatteryWheel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent)
	{
		// auto boot service
		Intent it = new Intent(context, BatteryService.class);
		it.setAction(BatteryService.ACTION_START);
		context.startService(it);
	}
}
