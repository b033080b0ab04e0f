package jp.ne.calretec.psy.androidapp.BatteryWheel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The start (README's start command): Robolectric stands in for Android, and this class does the
 * host's part. It hands Main's bind the service's binder, launches Main, starts the service from
 * the intent that Main sent, delivers one battery change (-Dlevel, -Dscale) and prints what a user
 * would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<BatteryService> sc = Robolectric.buildService(BatteryService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BatteryService.class), sc.get().onBind(null));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		sc.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", Integer.getInteger("level", 45)).putExtra("scale", Integer.getInteger("scale", 50)));
		shadowOf(main.getMainLooper()).idle();

		PreferenceScreen screen = main.getPreferenceScreen();
		System.out.println("Settings screen:");
		for(int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			System.out.println("  " + p.getTitle() + (p.getSummary() == null ? "" : ": " + p.getSummary()));
		}
		Notification n = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(BatteryService.NOTIFICATION_BATTERY);
		System.out.println("Notification: icon " + app.getResources().getResourceEntryName(n.getSmallIcon().getResId())
				+ ", " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ ", " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
