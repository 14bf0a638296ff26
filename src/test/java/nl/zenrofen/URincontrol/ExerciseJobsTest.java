/*
 * Drives the lesson, urge, pelvic floor and distraction screens by tapping their controls and
 * checks the video URI, the article loaded into the web view, the ticks, the prefs and the log
 * posts each tap leaves. Cached videos are faked as empty files in the files directory, named by
 * the last segment of the video URL. The last three tests serve bytes from a local JDK HttpServer
 * and check that FileCacher and ImageCacher download them in the background, keep them in the
 * files directory and serve them from disk once the server is gone.
 */
package nl.zenrofen.URincontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Jobs 10-15: exercises, urge, pelvic floor, distraction, video and image cache. */
public class ExerciseJobsTest extends AppTest {

	/**
	 * The shadow exposes the URI passed to the video view and its error listener.
	 */
	private static ShadowVideoView video(Activity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.videoView));
	}

	/** Stops the video after it played the given share of its 100 ms. */
	private static void stopAt(Activity activity, int position) {
		// With a duration of 100 the position reads as a percentage: 60 means 60 percent played,
		// and the tests expect a tick at 60 but not at 40.
		video(activity).setDuration(100);
		((VideoView) activity.findViewById(R.id.videoView)).seekTo(position);
		tap(activity, "Stop");
	}

	private static File cached(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// Only the file's presence matters; it stays empty and still counts as cached.
		new FileOutputStream(file).close();
		return file;
	}

	private static String article(Activity activity) {
		return shadowOf((MyWebView) activity.findViewById(R.id.bib)).getLastLoadedUrl();
	}

	/**
	 * A rightward horizontal swipe at one height: down at x 40, through 200 and 400, up at 450, 50
	 * ms in all.
	 */
	private static void swipe(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 450, 300, 0));
	}

	@Test
	public void theExerciseArticleOpensAndASwipeClosesIt() throws Exception {
		StressActivity stress = Robolectric.buildActivity(StressActivity.class).setup().get();
		tap(stress, "Wat is inspanningsincontinentie?");
		// The article link opens the box and loads the matching asset page.
		assertEquals(View.VISIBLE, stress.findViewById(R.id.box).getVisibility());
		assertEquals("file:///android_asset/stress1.html", article(stress));
		// assertEquals compares the type exactly, trailing space included.
		assertLogged("View information ", "Opent: wat is inspanningsincontinentie?");
		swipe(stress.findViewById(R.id.bib));
		assertEquals(View.GONE, stress.findViewById(R.id.box).getVisibility());
	}

	@Test
	public void aLessonStoppedPastHalfIsTickedAndLoggedAndATipFollows() throws Exception {
		StressActivity stress = Robolectric.buildActivity(StressActivity.class).setup().get();
		// The cached name is the last segment of the lesson's URL, so lesson 8 plays from this
		// file.
		File file = cached("4-3_klein.mp4");
		tap(stress, "Les 8: Niveau 4-1");
		assertEquals("file://" + file.getAbsolutePath(), video(stress).getVideoURIString());
		// Stopping at 60 of 100 stores stress8, shows tick u8, posts the log and opens a Tip
		// dialog.
		stopAt(stress, 60);
		assertTrue(prefs().getBoolean("stress8", false));
		assertEquals(View.VISIBLE, stress.findViewById(R.id.u8).getVisibility());
		assertLogged("Start lesson pelvic floor exercise", "Bekijkt 30% of meer: Niveau 4-1");
		assertEquals("Tip", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pressOk();

		tap(stress, "Les 2: Niveau 2-1");
		// Lesson 2 has no cached file and plays the bundled raw video.
		assertEquals("android.resource://nl.zenrofen.URincontrol/" + R.raw.klein2, video(stress).getVideoURIString());
		stopAt(stress, 40);
		// At 40 of 100 no pref is written at all and the tick stays hidden.
		assertFalse(prefs().contains("stress2"));
		assertEquals(View.GONE, stress.findViewById(R.id.u2).getVisibility());
		pressOk();

		tap(stress, "Les 1: Bepaal uw niveau");
		stopAt(stress, 40);
		// Lesson 1 stopped at 40 leaves no dialog showing.
		assertNull(dialogMessage());

		tap(stress, "Les 8: Niveau 4-1");
		// Calling the error listener as the player would: the cached file must go, playback must
		// move to the remote URL and no error listener may be left.
		video(stress).getOnErrorListener().onError(null, 1, 0);
		assertFalse(file.exists());
		assertEquals("http://videohost.example/appvideos/4-3_klein.mp4", video(stress).getVideoURIString());
		assertNull(video(stress).getOnErrorListener());
	}

	@Test
	public void everyTipCanBeShown() {
		Set<String> tips = new HashSet<String>();
		// 3000 draws must hit each of the 47 tips; a tip never drawn lowers the count and fails
		// the test.
		for (int i = 0; i < 3000; i++) tips.add(AppData.getInstance().randomTip());
		assertFalse(tips.contains(null));
		assertEquals(47, tips.size());
	}

	@Test
	public void urgeArticlesAndVideoAndBackClosesTheBoxFirst() throws Exception {
		UrgencyActivity urgency = Robolectric.buildActivity(UrgencyActivity.class).setup().get();
		tap(urgency, "Onderdrukken van aandrang");
		assertEquals("file:///android_asset/urgency2.html", article(urgency));
		tap(urgency, "Wat is aandrangincontinentie?");
		assertEquals("file:///android_asset/urgency1.html", article(urgency));
		// The first back press only closes the article box and starts nothing; the second leaves
		// for HomeActivity.
		urgency.onBackPressed();
		assertEquals(View.GONE, urgency.findViewById(R.id.box).getVisibility());
		assertNull(nextScreen(urgency));
		urgency.onBackPressed();
		assertEquals(HomeActivity.class, nextScreen(urgency));

		tap(urgency, "Video: uitleg aandrang");
		assertEquals("android.resource://nl.zenrofen.URincontrol/" + R.raw.urincontrol_5_urge_uitleg_klein, video(urgency).getVideoURIString());
		stopAt(urgency, 60);
		// Stopping at 60 ticks u1.
		assertEquals(View.VISIBLE, urgency.findViewById(R.id.u1).getVisibility());
	}

	@Test
	public void pelvicFloorArticlesVideosTicksAndAPlaybackErrorDropsTheCache() throws Exception {
		BekkenActivity bekken = Robolectric.buildActivity(BekkenActivity.class).setup().get();
		String[] articles = { "Voel uw bekkenbodem", "Te gespannen bekkenbodem", "Ontspan uw bekkenbodem", "Wat is incontinentie?", "Veelgestelde vragen" };
		for (int i = 0; i < articles.length; i++) {
			tap(bekken, articles[i]);
			// Link i loads bekken(i+1).html; for example "Wat is incontinentie?" at index 3 loads
			// bekken4.html.
			assertEquals("file:///android_asset/bekken" + (i + 1) + ".html", article(bekken));
		}
		tap(bekken, "Sluiten");

		tap(bekken, "Video: uw bekkenbodem");
		assertEquals("android.resource://nl.zenrofen.URincontrol/" + R.raw.urincontrol_2_klein, video(bekken).getVideoURIString());
		String url = "http://media-host.example/appvideos/Oefening%202%20Ontspannen%2003-24-2015.mp4";
		// The file name keeps the URL's %20 escapes as they stand.
		File file = cached("Oefening%202%20Ontspannen%2003-24-2015.mp4");
		tap(bekken, "Oefening 2: ontspannen");
		// Built with Uri.fromFile because a file URI escapes the % signs in the name, which plain
		// concatenation would not.
		assertEquals(Uri.fromFile(file).toString(), video(bekken).getVideoURIString());
		stopAt(bekken, 60);
		assertEquals(View.VISIBLE, bekken.findViewById(R.id.u2).getVisibility());
		// Only the stopped video is ticked; u1 stays hidden.
		assertEquals(View.GONE, bekken.findViewById(R.id.u1).getVisibility());

		tap(bekken, "Oefening 2: ontspannen");
		// Same error path as the lesson test: cache dropped, URL used, listener cleared.
		video(bekken).getOnErrorListener().onError(null, 1, 0);
		assertFalse(file.exists());
		assertEquals(url, video(bekken).getVideoURIString());
		assertNull(video(bekken).getOnErrorListener());
	}

	@Test
	public void distractionPlaysOneOfTheEightVideosAndAHalfIsKept() {
		AfleidingActivity afleiding = Robolectric.buildActivity(AfleidingActivity.class).setup().get();
		tap(afleiding, "Speel een afleidingsvideo");
		String played = video(afleiding).getVideoURIString();
		// Two names times an optional suffix of none, 2, 3 or 4 gives the eight possible videos.
		assertTrue(played, played.matches("http://videos.example/appvideos/Afleiding_(balletjeballetje|kattenspel)[234]?\\.mp4"));
		assertEquals(View.VISIBLE, afleiding.findViewById(R.id.video).getVisibility());
		stopAt(afleiding, 60);
		// Playing past half stores the afleiding pref.
		assertTrue(prefs().getBoolean("afleiding", false));
	}

	private static HttpServer serve(final byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress(); every path gets
		// the same body with its exact length.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		return http;
	}

	private static void waitFor(File file, long length) throws Exception {
		// Polls every 50 ms for up to 5 s without failing on timeout; the assertions that follow
		// catch a short file.
		for (int i = 0; i < 100 && file.length() < length; i++) Thread.sleep(50);
		Thread.sleep(100);
		// The extra sleep and the looper idle let the download's final callbacks run on the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aVideoIsDownloadedOnceThenPlayedFromItsFileAndDeleted() throws Exception {
		byte[] clip = new byte[5000];
		Arrays.fill(clip, (byte) 7);
		HttpServer http = serve(clip);
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://localhost:" + http.getAddress().getPort() + "/videos/clip.mp4";
		File file = new File(context.getFilesDir(), "clip.mp4");

		// The first call finds nothing, answers null and starts the download in the background.
		assertNull(new FileCacher().cache(url, context));
		waitFor(file, clip.length);
		// The server is stopped before the second call, so its answer must come from the stored
		// file.
		http.stop(0);
		assertEquals(clip.length, file.length());
		assertEquals("clip.mp4", new FileCacher().cache(url, context));

		StressActivity stress = Robolectric.buildActivity(StressActivity.class).setup().get();
		stress.playCachedVideo(url);
		assertEquals("file://" + file.getAbsolutePath(), video(stress).getVideoURIString());

		// delete derives the same file name from the URL.
		new FileCacher().delete(url, context);
		assertFalse(file.exists());
	}

	@Test
	public void aDownloadThatBreaksOffLeavesNothingCached() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Length 0 makes the JDK server send a chunked body; throwing after 3000 bytes cuts
			// the response off before it ends.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[3000]);
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		http.start();
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://localhost:" + http.getAddress().getPort() + "/videos/broken.mp4";
		FileCacher cacher = new FileCacher();
		assertNull(cacher.cache(url, context));
		// The cacher is awaited directly, up to 5 s, so its background work has finished before
		// the files are checked.
		cacher.get(5, TimeUnit.SECONDS);
		http.stop(0);
		assertFalse(new File(context.getFilesDir(), "broken.mp4").exists());
		// The files directory must be entirely empty, so no partial file of any name may remain.
		assertEquals(0, context.getFilesDir().list().length);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageIsDownloadedShownAndThenShownFromStorage() throws Exception {
		// The app's own icon gives the server a decodable image.
		InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.icon72);
		byte[] image = png.readAllBytes();
		HttpServer http = serve(image);
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://localhost:" + http.getAddress().getPort() + "/images/logo.png";
		File file = new File(context.getFilesDir(), "logo.png");

		ImageView view = new ImageView(context);
		new ImageCacher().get(url, view, context);
		// A length of 1 waits for any bytes to arrive.
		waitFor(file, 1);
		http.stop(0);
		assertTrue(file.length() > 0);
		assertNotNull(view.getDrawable());

		ImageView again = new ImageView(context);
		// With the server stopped, this second view can only be filled from storage.
		new ImageCacher().get(url, again, context);
		assertNotNull(again.getDrawable());

		http = serve(image);
		AppData.getInstance().setDB(context);
		ImageCacher prefetch = new ImageCacher();
		// The one-argument get takes just the URL and is awaited like the FileCacher above before
		// the file is checked.
		prefetch.get("http://localhost:" + http.getAddress().getPort() + "/images/banner.png");
		prefetch.get(5, TimeUnit.SECONDS);
		http.stop(0);
		assertTrue(new File(context.getFilesDir(), "banner.png").length() > 0);
	}
}
