/*
 * Settings screen of the app. onCreate sets a default icon type if needed, loads the preference
 * screen, then starts BatteryService and binds to it. Each preference change starts the service
 * again so it reloads the icon type, and the icon-type summary is refreshed. The bound reference
 * lets finishApplication stop the service.
 */
package jp.ne.calretec.psy.androidapp.BatteryWheel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class Main extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public static final String TAG = "BatteryWheel";

	/**
	 * Set to the instance most recently created in onCreate.
	 */
	public static Main self;

	private BatteryService service;
	private ServiceConnection serviceConnection;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate BatteryStatus Main");
        super.onCreate(savedInstanceState);
        
        // This runs before updateSummary, because the summary lookup returns null when the stored
        // type has no match.
        PrefUtility.initIconType(this);
        
        addPreferencesFromResource(R.xml.preference);
        updateSummary();
        this.service = null;
        self = this;


		// start service
		Intent it = new Intent(this, BatteryService.class);
		it.setAction(BatteryService.ACTION_START);
		// Starting the service before binding keeps it running after unbindService in onDestroy; a
		// bind with BIND_AUTO_CREATE alone would end with the binding.
		startService(it);
		
		// bind service
		Intent svcIntent = new Intent(this, BatteryService.class);
		
		this.serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				Log.d(Main.TAG, "service connected");
				// The cast holds because BatteryService.onBind always returns a ServiceBinder.
				Main.this.service = ((BatteryService.ServiceBinder)binder).getService();
			}
			@Override
			public void onServiceDisconnected(ComponentName className) {
				Main.this.service = null;
				Log.d(Main.TAG, "service disconnected");
				// If the service process goes away, the settings screen closes too.
				Main.this.finish();
			}
			
		};
		bindService(svcIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);


    }
    
    /**
     * service is null until the connection callback arrives, so the service is stopped only once
     * bound.
     */
    public void finishApplication() {
    	if(this.service != null)
    		this.service.stopSelf();
    	
    	this.finish();
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // The listener is registered only while the screen is in the foreground and is removed in
        // onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

 
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unbindService(this.serviceConnection);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// start service
		Intent it = new Intent(this, BatteryService.class);
		it.setAction(BatteryService.ACTION_START);
		// The service already exists, so this reaches onStartCommand, which reloads the icon type
		// and redraws.
		startService(it);
		updateSummary();
    }


	public void updateSummary() {
		ListPreference lp = (ListPreference) this.getPreferenceScreen().findPreference(getString(R.string.prefkey_icon_type));
		lp.setSummary(PrefUtility.getIconTypeName(this));
	}
}
