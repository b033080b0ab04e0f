package jp.ne.calretec.psy.androidapp.BatteryWheel;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class StopDialogPreference extends DialogPreference {
	public StopDialogPreference(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// OK stops the service and closes the settings screen; Cancel does nothing.
		if(positiveResult)
			Main.self.finishApplication();
	}
}
