package nl.zenrofen.URincontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ResearchServer;

/**
 * Starts the app as its launcher does, with Robolectric as the host and the research server
 * stand-in on a free port, and prints the screen that opens after the splash.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port.
		ResearchServer server = new ResearchServer(0);
		Client.server = "http://localhost:" + server.port() + "/";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Gives the splash a second to start its next screen; "none" is printed if it has not.
		Thread.sleep(1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Screen: " + (next == null ? "none" : next.getComponent().getClassName()));
		server.stop();
	}
}
