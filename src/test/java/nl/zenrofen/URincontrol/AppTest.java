/*
 * Shared base for the job tests: one research server per test class, Client pointed at it before
 * each test, and helpers that drive screens the way a user would. tap finds a control by its
 * visible text and clicks it. nextScreen and dialogMessage read what Robolectric recorded.
 * assertLogged blocks until the server has received a matching log post.
 */
package nl.zenrofen.URincontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ResearchServer;

/** Runs each job against the research server stand-in; taps go through the layouts' bindings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so all tests of one subclass share it; it is started once before them and stopped
	 * once after them.
	 */
	static ResearchServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ResearchServer(0, "anna@example.com:geheim");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshApp() {
		// Client.server is static and the port is only known after startup, so it is reset before
		// every test.
		Client.server = "http://localhost:" + server.port() + "/";
		// The AppData singleton outlives each test, so its database handle and popup flag are
		// cleared here to keep one test's state out of the next.
		AppData.getInstance().db = null;
		AppData.getInstance().popup = false;
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("urincontrol", 0);
	}

	/** Taps the control that shows this text, as a user would. */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no control " + text, view);
		// Idling the main looper runs work the click posted, so assertions see its effects.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// Depth-first and in child order, so the first matching control wins; contentEquals also
		// matches styled text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static Class<?> nextScreen(Activity activity) throws ClassNotFoundException {
		// Robolectric hands over each started intent once, so a later call sees only newer starts;
		// null when none was started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog exists or the latest one has been dismissed.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	static void pressOk() {
		// Expects a dialog to exist and throws otherwise.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertLogged(String type, String message) throws InterruptedException {
		// Waits for a log post whose message field equals message; null counts as never logged.
		ResearchServer.Form form = server.await("log", "message", message);
		assertNotNull("not logged: " + message, form);
		assertEquals(type, form.fields.get("type"));
	}
}
