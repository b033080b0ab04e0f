/*
 * Runs as a foreground service that shows an ongoing, non-clearable notification whose small icon
 * shows the battery percentage. onCreate registers screen on and off receivers, builds the
 * notification and its tap intent, resolves the icon set, then creates the BatteryManager. When
 * the screen turns off, battery updates stop. When it turns on, they resume and the icon is
 * redrawn. Main starts the service again after any preference change, and onStartCommand then
 * reloads the icon set and redraws.
 */
package jp.ne.calretec.psy.androidapp.BatteryWheel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class BatteryService extends Service {

	public static final int NOTIFICATION_BATTERY = 1;
	
	public static final String ACTION_START = "jp.ne.calretec.psy.androidapp.BatteryWheel.action_start";
	private Context context;
	private NotificationManager notificationManger;
	private Notification iconBattery;
	private PendingIntent pendingIntent;

	private BatteryManager batteryManager;
	private int resID_IconType;
	
    private final ScreenOnReceiver screenOnReceiver  = new ScreenOnReceiver();
    private final ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();// スクリーンオフレシーバ

    @Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder();
	}

    @Override
	public void onCreate() {
		super.onCreate();
		Log.d(Main.TAG, "onCreate Service");
		
		context = getApplicationContext();
		notificationManger = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		IntentFilter filterScrOff = new IntentFilter();
		filterScrOff.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, filterScrOff);

		IntentFilter filterScrOn = new IntentFilter();
		filterScrOn.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenOnReceiver, filterScrOn);

		iconBattery = new Notification();
		iconBattery.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		
		Intent intent = new Intent(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification opens Main. SINGLE_TOP reuses an instance already on top
		// instead of stacking a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		updateIconType();
		
		// This is created last because its receiver calls setIconBattery, which needs the
		// notification, the pending intent and the icon id set above.
		batteryManager = new BatteryManager(this);
	}

	@Override
	public int onStartCommand (Intent intent, int flag, int startId) {
		super.onStart(intent, startId);

		// The icon type is read again here so that a changed preference takes effect when Main
		// restarts the service.
		updateIconType();
		setIconBattery(batteryManager.getLevel());

		// START_STICKY asks the system to recreate the service if it kills it.
		return START_STICKY;
	}
	
	// The icon for a level is the "_000" drawable's id plus the level
	private void updateIconType() {
		String resName = "btr_" + PrefUtility.getIconType(this) + "_000";
		this.resID_IconType = getResources().getIdentifier(resName, "drawable", getPackageName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Passing true also removes the foreground notification.
		this.stopForeground(true);
		
		notificationManger.cancelAll();
		unregisterReceiver(screenOffReceiver);
		unregisterReceiver(screenOnReceiver);
		
		if(batteryManager != null)
			batteryManager.finish();
	}
	

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is never called for later binds.
		return false;
	}


	
	public void setIconBattery(int level) {
		// BatteryManager gives levels from 0 to 100, so this assumes 101 consecutive ids starting
		// at the "_000" drawable; for example level 57 gives that id plus 57.
		iconBattery.icon = resID_IconType + level;
		// The shown small icon is only filled from icon while empty, so it is set again here.
		Notification.Builder.recoverBuilder(context, iconBattery).setSmallIcon(iconBattery.icon);
		iconBattery.setLatestEventInfo(context,
				getString(R.string.app_name) ,getString(R.string.display_battery_summary),
				pendingIntent);
		// The same id is used for notify and startForeground, so both update one notification and
		// the service stays in the foreground.
		notificationManger.notify(NOTIFICATION_BATTERY, iconBattery);
		this.startForeground(NOTIFICATION_BATTERY, iconBattery);
	}

	
	private class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(Main.TAG, "Screen off");

			if(batteryManager != null)
				batteryManager.unable();
		}
    }


	private class ScreenOnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(Main.TAG, "Screen on");
			
			if(batteryManager != null)
				batteryManager.enable();
		}
    }

	/**
	 * Hands a bound client such as Main a direct reference to this running service instance.
	 */
	class ServiceBinder extends Binder {
		BatteryService getService() {
			return BatteryService.this;
		}
	}
}
