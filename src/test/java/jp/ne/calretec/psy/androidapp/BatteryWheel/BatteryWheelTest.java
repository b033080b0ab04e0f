/*
 * Drives the Main settings screen and BatteryService under Robolectric, with this class doing the
 * host's part: it hands Main's bind the service's binder, runs the start commands the app records,
 * and delivers broadcasts by sending them and idling the main looper. Each test then reads back
 * what a user would see: the stored icon type and list summary, the first active notification's
 * icon, text and flags, and the dialogs that open when screen entries are clicked. The fields are
 * fresh for each test, and created lets one test run several start commands against a single
 * created service.
 */
package jp.ne.calretec.psy.androidapp.BatteryWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryWheelTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ServiceController<BatteryService> sc = Robolectric.buildService(BatteryService.class);
	private boolean created;

	// The host's part: Main's bind gets the service's binder, and Main is launched.
	private Main launchMain() {
		// This must come before the launch, because Main binds during setup, and the bind only
		// connects if a binder is registered for that component.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BatteryService.class), sc.get().onBind(null));
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	// The host's part: the service runs the next start command that the app recorded.
	private void runStartedService() {
		Intent it = shadowOf(app).getNextStartedService();
		// Main's bind (BIND_AUTO_CREATE) is recorded here too, after its start.
		if(it.getAction() == null)
			it = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, BatteryService.class), it.getComponent());
		assertEquals(BatteryService.ACTION_START, it.getAction());
		// A second start command, as in the icon type test, reaches the same service without its
		// onCreate running again.
		if(!created)
			sc.create();
		created = true;
		// The start command gets flags 0 and start id 1.
		sc.withIntent(it).startCommand(0, 1);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the looper makes the registered receivers run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void battery(int level, int scale) {
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
	}

	private String shownIcon() {
		// This reads only the first active notification, so it fails with an index error when none
		// is shown; it yields entry names such as btr_n_090.
		return app.getResources().getResourceEntryName(nm.getActiveNotifications()[0].getNotification().getSmallIcon().getResId());
	}

	private ListPreference iconTypeList(Main main) {
		return (ListPreference)main.getPreferenceScreen().findPreference(app.getString(R.string.prefkey_icon_type));
	}

	@Test
	public void settingsScreenStoresFirstTypeAndStartsAndBindsService() {
		Main main = launchMain();
		// With nothing stored, the first list value is written and read back.
		assertEquals("n", PrefUtility.getIconType(app));
		assertEquals("Normal", iconTypeList(main).getSummary());
		assertEquals(3, main.getPreferenceScreen().getPreferenceCount());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		runStartedService();
	}

	@Test
	public void unknownStoredTypeIsReplacedByFirstAndShownInSummary() {
		// "x" is not one of the list's values, so Main must replace it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefkey_icon_type), "x").commit();
		Main main = launchMain();
		assertEquals("n", PrefUtility.getIconType(app));
		assertEquals("n", iconTypeList(main).getValue());
		assertEquals("Normal", iconTypeList(main).getSummary());
	}

	@Test
	public void batteryChangeShowsOngoingNotificationThatOpensMain() {
		Main main = launchMain();
		runStartedService();
		// 45 of 50 is 90 percent, which selects btr_n_090.
		battery(45, 50);
		Notification n = nm.getActiveNotifications()[0].getNotification();
		assertEquals(BatteryService.NOTIFICATION_BATTERY, nm.getActiveNotifications()[0].getId());
		assertEquals("btr_n_090", shownIcon());
		assertEquals("BatteryWheel", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.display_battery_summary), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
				n.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
		assertEquals(BatteryService.NOTIFICATION_BATTERY, shadowOf(sc.get()).getLastForegroundNotificationId());
		assertEquals(new ComponentName(app, Main.class), shadowOf(n.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void levelIsTruncatedAndShownIconFollowsEachChange() {
		sc.create();
		// 2 of 3 gives 66 and not 67, which shows the percentage is truncated and not rounded.
		battery(2, 3);
		assertEquals("btr_n_066", shownIcon());
		battery(100, 100);
		assertEquals("btr_n_100", shownIcon());
	}

	@Test
	public void screenOffIgnoresBatteryAndScreenOnRedrawsLastLevel() {
		sc.create();
		battery(45, 50);
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		// With the screen off, this change is not drawn, so the icon stays at 90.
		battery(30, 100);
		assertEquals("btr_n_090", shownIcon());
		// Cancelling first proves that the notification seen after screen on is a fresh redraw of
		// the stored 90, not the old one.
		nm.cancelAll();
		send(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals("btr_n_090", shownIcon());
		battery(30, 100);
		assertEquals("btr_n_030", shownIcon());
	}

	@Test
	public void pickingAnotherIconTypeUpdatesSummaryAndRedrawsWithItsIcons() {
		Main main = launchMain();
		runStartedService();
		battery(45, 50);
		// Picking a value is expected to record another start command, which runStartedService
		// below consumes before the icon is checked.
		iconTypeList(main).setValue("wb");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("White and black", iconTypeList(main).getSummary());
		runStartedService();
		assertEquals("btr_wb_090", shownIcon());
	}

	@Test
	public void copyrightEntryShowsDialogThatOkCloses() {
		Main main = launchMain();
		// Position 1 picks the second entry of the screen; position 2 below picks the third.
		main.getPreferenceScreen().onItemClick(null, null, 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("BatteryWheel 1.0", shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.disclaimer), ((TextView)d.findViewById(R.id.textView1)).getText().toString());
		assertEquals(app.getString(R.string.copyright), ((TextView)d.findViewById(R.id.textView2)).getText().toString());
		d.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void bootStartsService() {
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runStartedService();
	}

	@Test
	public void stopEntryCancelKeepsRunningAndOkStopsServiceAndScreen() {
		Main main = launchMain();
		runStartedService();
		battery(45, 50);
		main.getPreferenceScreen().onItemClick(null, null, 2, 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.stop_message), shadowOf(d).getMessage().toString());
		// Cancel must leave both the service and the screen running.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(sc.get()).isStoppedBySelf());
		assertFalse(main.isFinishing());

		main.getPreferenceScreen().onItemClick(null, null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
		assertTrue(main.isFinishing());
		// Destroying the service must remove its foreground notification, so none stays active.
		sc.destroy();
		assertEquals(0, nm.getActiveNotifications().length);
	}
}
