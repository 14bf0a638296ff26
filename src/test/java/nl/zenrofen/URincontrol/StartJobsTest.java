/*
 * Robolectric tests that drive the app's entry screens (splash routing, login, the intake
 * questions, the home menu, the login link and the home dialogs) against a local research server
 * whose received forms the tests read back. Each test sets shared preferences, the AppData
 * singleton or Client.server first, then builds an activity and checks which screen it starts
 * next, which dialog it shows or what the server got. The helpers screenAfterSplash, login,
 * openLink and shortestGap each bundle one such setup.
 */
package nl.zenrofen.URincontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.ResearchServer;

/** Jobs 1-4: start and routing, log in, intake questions, home. */
public class StartJobsTest extends AppTest {

	/**
	 * The 800 ms sleep lets any delayed routing from the splash run before nextScreen is read;
	 * shortening it may leave no started screen to find.
	 */
	private Class<?> screenAfterSplash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Thread.sleep(800);
		return nextScreen(splash);
	}

	@Test
	public void freshInstallUploadsTheDumpAndOpensLogin() throws Exception {
		assertEquals(LoginActivity.class, screenAfterSplash());
		String dump = server.received("dump").get(0).fields.get("data");
		assertTrue(dump.contains("Table: oefeningen") && dump.contains("Table: plassen"));
		assertNotNull(prefs().getString("datadumped", null));
	}

	@Test
	public void aTokenOpensHomeWhenRegisteredAndFirstOtherwise() throws Exception {
		// Token "abcdefgh" has 8 characters and routes on by the registered flag; the 6-character
		// "abcdef" further down goes back to Login, which fits the later check that an issued
		// token is longer than 6.
		prefs().edit().putString("token", "abcdefgh").putBoolean("registered", true).commit();
		assertEquals(HomeActivity.class, screenAfterSplash());
		assertLogged("Opent app", "Opent app");

		prefs().edit().putBoolean("registered", false).commit();
		assertEquals(FirstActivity.class, screenAfterSplash());

		prefs().edit().putString("token", "abcdef").commit();
		assertEquals(LoginActivity.class, screenAfterSplash());
	}

	@Test
	public void aFailedDumpIsTriedAgainOnTheNextResume() throws Exception {
		// Nothing usually listens on localhost port 1, so the first dump upload fails and
		// datadumped stays unset; pointing Client.server back at the test server and then pausing
		// and resuming must send exactly one more dump.
		Client.server = "http://localhost:1/";
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertNull(prefs().getString("datadumped", null));

		Client.server = "http://localhost:" + server.port() + "/";
		int dumps = server.received("dump").size();
		splash.pause().resume();
		assertEquals(dumps + 1, server.received("dump").size());
		assertNotNull(prefs().getString("datadumped", null));
	}

	/**
	 * Fills both fields and taps the button labelled "Inloggen", returning the activity so callers
	 * can ask which screen it opened.
	 */
	private LoginActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		tap(login, "Inloggen");
		return login;
	}

	@Test
	public void loginStoresTheIssuedTokenAndOpensFirst() throws Exception {
		LoginActivity login = login("anna@example.com", "geheim");
		String token = prefs().getString("token", null);
		assertEquals(FirstActivity.class, nextScreen(login));
		// The server's await polls for up to five seconds for a log form whose type is Login, so
		// this passes even if the upload happens after the screen change.
		ResearchServer.Form log = server.await("log", "type", "Login");
		assertEquals(token, log.fields.get("token"));
		assertTrue(token.length() > 6);

		// With registered set, the same login goes to Home instead of First.
		prefs().edit().putBoolean("registered", true).commit();
		assertEquals(HomeActivity.class, nextScreen(login("anna@example.com", "geheim")));
	}

	@Test
	public void aRefusedOrEmptyLoginShowsItsDialogAndStoresNothing() throws Exception {
		LoginActivity login = login("anna@example.com", "fout");
		assertEquals("Login fout: probeer opnieuw.", dialogMessage());
		assertNull(nextScreen(login));

		// The request count is taken before the empty-password login so the test can show that no
		// login request was sent.
		int requests = server.received("login").size();
		login("anna@example.com", "");
		assertEquals("Vul uw email adres en wachtwoord in.", dialogMessage());
		assertEquals(requests, server.received("login").size());
		assertNull(prefs().getString("token", null));
	}

	@Test
	public void intakeStoresRegisteredUploadsTheAnswersAndOpensHome() throws Exception {
		prefs().edit().putString("token", "token123").commit();
		ActivityController<FirstActivity> screen = Robolectric.buildActivity(FirstActivity.class).setup();
		FirstActivity first = screen.get();
		// q4 shows only while ja2 is chosen, and it stays visible across pause and resume; nee2
		// hides it, then ja2 is chosen again so q4 can be answered.
		View q4 = first.findViewById(R.id.q4);
		first.findViewById(R.id.ja1).performClick();
		first.findViewById(R.id.ja2).performClick();
		assertEquals(View.VISIBLE, q4.getVisibility());
		screen.pause().resume();
		assertEquals(View.VISIBLE, q4.getVisibility());
		first.findViewById(R.id.nee2).performClick();
		assertEquals(View.GONE, q4.getVisibility());
		first.findViewById(R.id.ja2).performClick();

		// Questions 3 and 4 are still open at this point, so saving must show the dialog and leave
		// registered false.
		tap(first, "Opslaan");
		assertEquals("Vul alle vragen in.", dialogMessage());
		assertFalse(prefs().getBoolean("registered", false));

		first.findViewById(R.id.nee3).performClick();
		first.findViewById(R.id.ja4).performClick();
		tap(first, "Opslaan");
		assertTrue(prefs().getBoolean("registered", false));
		assertEquals(HomeActivity.class, nextScreen(first));
		ResearchServer.Form form = server.await("first", "token", "token123");
		// The four answers are joined with spaces; ja4 is expected to send "activiteit" for q4.
		assertEquals("ja ja nee activiteit", form.fields.get("q1") + " " + form.fields.get("q2") + " "
				+ form.fields.get("q3") + " " + form.fields.get("q4"));
	}

	@Test
	public void intakeVideosPlayTheirRawVideoAndStop() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		VideoView video = first.findViewById(R.id.videoView);
		tap(first, "Uitleg video 2");
		assertEquals(View.VISIBLE, first.findViewById(R.id.video).getVisibility());
		// The expected URI is the package name followed by the raw resource id of the second
		// intake video.
		assertEquals("android.resource://nl.zenrofen.URincontrol/" + R.raw.urincontrol_2_klein,
				shadowOf(video).getVideoURIString());
		tap(first, "Stop");
		assertEquals(View.GONE, first.findViewById(R.id.video).getVisibility());
	}

	@Test
	public void homeMenuOpensEveryScreenAndPlaysTheIntro() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// entries and screens are parallel arrays: tapping entries[i] must open screens[i], so an
		// added entry needs a matching screen at the same index.
		String[] entries = { "Home", "Plasknop", "Invullen", "Grafieken", "Inspanning", "Aandrang",
				"Bekkenbodem", "Afleiding", "Instellingen" };
		Class<?>[] screens = { HomeActivity.class, PlasknopActivity.class, QuestionsActivity.class,
				GraphsActivity.class, StressActivity.class, UrgencyActivity.class, BekkenActivity.class,
				AfleidingActivity.class, SettingsActivity.class };
		tap(home, "Menu");
		for (int i = 0; i < entries.length; i++) {
			tap(home, entries[i]);
			assertEquals(screens[i], nextScreen(home));
		}
		tap(home, "e-Recept");
		// The link is compared exactly, trailing space included.
		assertEquals("https://www.e-recept.nl/account/login/ ", shadowOf(home).getNextStartedActivity().getDataString());
		tap(home, "Introductievideo");
		assertEquals("android.resource://nl.zenrofen.URincontrol/" + R.raw.urincontrol_1_klein,
				shadowOf((VideoView) home.findViewById(R.id.videoView)).getVideoURIString());
	}

	private HomeActivity openLink() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("urincontrol://response?access_token=abc1234"));
		return Robolectric.buildActivity(HomeActivity.class, link).setup().get();
	}

	@Test
	public void theLoginLinkStoresItsTokenAndOpensFirstWhenNotRegistered() throws Exception {
		HomeActivity home = openLink();
		assertEquals("abc1234", prefs().getString("token", null));
		assertEquals(FirstActivity.class, nextScreen(home));

		// %2B decodes to '+' and the bare "&state" after it is not part of the token, so the
		// stored value is "ab+c==".
		Uri link = Uri.parse("urincontrol://response?access_token=ab%2Bc==&state");
		Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
		assertEquals("ab+c==", prefs().getString("token", null));
	}

	/**
	 * Marks the user registered and inserts one plassen row stamped 3600000 ms (one hour) ago,
	 * with the given number of minutes as its diff.
	 */
	private static void shortestGap(int minutes) {
		prefs().edit().putBoolean("registered", true).commit();
		AppData.getInstance().setDB(RuntimeEnvironment.getApplication());
		String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000));
		AppData.getInstance().db.getWritableDatabase().execSQL(
				"INSERT INTO plassen (timestamp, diff) VALUES (?, ?)", new Object[] { hourAgo, minutes });
	}

	@Test
	public void aGapOfLessThanAnHourIsNotCongratulated() {
		// 45 minutes is under an hour, so no congratulation dialog appears.
		shortestGap(45);
		openLink();
		assertNull(dialogMessage());
	}

	@Test
	public void aGapOfMoreThanAnHourIsCongratulatedOnceADay() throws Exception {
		// With a 90-minute gap the congratulation dialog shows; pressing OK opens the graphs, and
		// a second link on the same day shows nothing.
		shortestGap(90);
		HomeActivity home = openLink();
		assertEquals("Gefeliciteerd!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pressOk();
		assertEquals(GraphsActivity.class, nextScreen(home));

		openLink();
		assertNull(dialogMessage());
	}

	@Test
	public void theReminderDialogShowsOnceWhenPopupIsSet() {
		// With popup set, the first home screen shows the reminder; after OK, a second home screen
		// shows no dialog.
		AppData.getInstance().popup = true;
		Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("Vergeet u niet om uw oefening te doen?", dialogMessage());
		pressOk();
		Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(dialogMessage());
	}
}
