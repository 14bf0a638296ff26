/*
 * Covers the reminder settings screen and what happens when an alarm fires. The settings tests
 * pick times, toggle the reminders switch and save, then read the myId extras of the scheduled
 * alarms to see which of the four are set. fire fakes the running-task list, schedules and fires
 * one alarm, checks that PopupService was started, runs its intent by hand and returns the
 * activity it started. The three alarm tests show how the app in front decides between a
 * notification with PopupActivity and Popup2Activity with no notification.
 */
package nl.zenrofen.URincontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 8-9: reminder settings and reminders. */
public class ReminderJobsTest extends AppTest {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static List<Integer> alarmIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Each alarm is identified by the myId extra of its pending intent, or -1 when that
			// extra is missing.
			ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("myId", -1));
		}
		// Sorting makes the comparison independent of the order in which alarms were scheduled.
		Collections.sort(ids);
		return ids;
	}

	private static String field(SettingsActivity settings, int id) {
		return ((EditText) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void pickedTimesAndTheSwitchSetTheFourAlarmsAndAreKept() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A fresh screen shows these three default times.
		assertEquals("09:00 13:00 18:00", field(settings, R.id.tijd1) + " " + field(settings, R.id.tijd2) + " " + field(settings, R.id.tijd3));

		settings.findViewById(R.id.tijd2).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Hours and minutes are zero-padded, so 7 and 5 show as 07:05.
		assertEquals("07:05", field(settings, R.id.tijd2));
		// A changed time is also posted to the server log.
		assertLogged("Changes 2e herinnering", "Tijdstip 2e herinnering is veranderd");

		settings.findViewById(R.id.herinneringen).performClick();
		assertEquals(R.drawable.schuif_dicht, shadowOf(settings.findViewById(R.id.herinneringen).getBackground()).getCreatedFromResId());
		// Turning the switch on swaps its background and schedules exactly these four alarms.
		assertEquals("[1, 8, 64, 1000]", alarmIds().toString());
		assertTrue(prefs().getBoolean("herinneringen", false));

		// A new screen shows the stored time, and the stored switch state is on, so this tap turns
		// it off and cancels every alarm.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("07:05", field(settings, R.id.tijd2));
		settings.findViewById(R.id.herinneringen).performClick();
		assertEquals("[]", alarmIds().toString());
	}

	@Test
	public void savingStoresTheTimesResetsTheAlarmsAndOpensHome() throws Exception {
		// The switch is stored as on, so saving must schedule the alarms again.
		prefs().edit().putBoolean("herinneringen", true).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.tijd3)).setText("21:30");
		tap(settings, "Opslaan");
		assertEquals("21:30", prefs().getString("tijd3", null));
		// Saving reschedules rather than adds: the sorted list still holds four ids.
		assertEquals("[1, 8, 64, 1000]", alarmIds().toString());
		assertEquals(HomeActivity.class, nextScreen(settings));
	}

	/** Fires the alarm with the given app in front, or with no running task when foreground is null. */
	private static Intent fire(int id, String foreground) {
		Application app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (foreground != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// Only the package of the top activity matters; the class name is made up from it.
			task.topActivity = new ComponentName(foreground, foreground + ".Main");
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		new Alarm().setAlarm(app, "20:00", id);
		// setAlarm was called once just above, so the first scheduled alarm is the one just set.
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PopupService.class.getName(), service.getComponent().getClassName());
		// The service is built and run by hand, since Robolectric only records that it was
		// started.
		Robolectric.buildIntentService(PopupService.class, service).create().handleIntent();
		// The service must raise the shared popup flag that freshApp cleared.
		assertTrue(AppData.getInstance().popup);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void anAlarmInTheBackgroundNotifiesAndOpensTheReminder() throws Exception {
		Intent popup = fire(64, "com.example.other");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// With another app in front, a notification is posted and PopupActivity is started.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());

		PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		assertEquals("Vergeet u niet om uw oefening te doen?", dialogMessage());
		pressOk();
		// Ok dismisses the reminder, and the hosting activity is then finishing.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAlarmWithNoRunningTaskStillNotifiesAndOpensTheReminder() throws Exception {
		// An empty task list is handled like another app in front: one notification and
		// PopupActivity.
		Intent popup = fire(8, null);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
	}

	@Test
	public void theEveningAlarmInFrontOpensTheExerciseForm() throws Exception {
		Intent popup = fire(1000, "nl.zenrofen.URincontrol");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// With the app itself in front and id 1000, no notification is posted and Popup2Activity
		// opens.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(Popup2Activity.class.getName(), popup.getComponent().getClassName());

		Popup2Activity activity = Robolectric.buildActivity(Popup2Activity.class, popup).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		pressOk();
		// Ok starts the exercise form and the host activity is finishing.
		assertEquals(QuestionsActivity.class, nextScreen(activity));
		assertTrue(activity.isFinishing());
	}
}
