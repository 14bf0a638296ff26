/*
 * Checks the toilet button, the daily exercise form and the graphs against what lands in the app's
 * SQLite tables, the screens opened and the posts received by the server. db opens AppData's
 * database and rows flattens a query into text for exact comparison. The graph test inserts fixed
 * rows, then reads the data loaded into each graph web view and pages it by week.
 */
package nl.zenrofen.URincontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubs.ResearchServer;

/** Jobs 5-7: toilet button, daily exercise form, graphs. */
public class RecordJobsTest extends AppTest {

	/**
	 * Opens the database through AppData first, so it works even when no screen has done so yet.
	 */
	private static SQLiteDatabase db() {
		AppData.getInstance().setDB(RuntimeEnvironment.getApplication());
		return AppData.getInstance().db.getWritableDatabase();
	}

	private static String rows(String query) {
		StringBuilder rows = new StringBuilder();
		Cursor cursor = db().rawQuery(query, null);
		while (cursor.moveToNext()) {
			// Columns are joined by commas and each row ends in a semicolon; two single-column
			// rows 0 and 30 give "0;30;".
			for (int i = 0; i < cursor.getColumnCount(); i++) rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
			rows.append(";");
		}
		cursor.close();
		return rows.toString();
	}

	@Test
	public void theToiletButtonStoresEachVisitWithTheMinutesSinceTheLast() throws Exception {
		PlasknopActivity plasknop = Robolectric.buildActivity(PlasknopActivity.class).setup().get();
		tap(plasknop, "Ik ga plassen");
		String halfHourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60000));
		// Moves the first visit back 30 minutes, so the second tap measures a gap of 30.
		db().execSQL("UPDATE plassen SET timestamp = ?", new Object[] { halfHourAgo });

		tap(plasknop, "Ik ga plassen");
		// The first visit has no earlier one and stores 0; the second stores the 30 minutes.
		assertEquals("0;30;", rows("SELECT diff FROM plassen ORDER BY timestamp"));
		assertEquals("Uw tijd is geregistreerd.", dialogMessage());
		pressOk();
		assertEquals(GraphsActivity.class, nextScreen(plasknop));
		assertLogged("Feedback plasknop", "Drukt op plasknop");
	}

	private static void pick(QuestionsActivity questions, int field, int position) {
		// Clicking a field shows the shared list, which must be visible before an item can be
		// picked; the item's id is its position.
		questions.findViewById(field).performClick();
		ListView list = questions.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theExerciseFormKeepsOneRowADayUploadsItAndOpensTheGraphs() throws Exception {
		prefs().edit().putString("token", "token123").commit();
		QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
		pick(questions, R.id.hoeveel, 3);
		pick(questions, R.id.welke, 4);
		tap(questions, "Verzenden");
		// The result depends on the day: on odd days of the year a dialog appears that must be
		// confirmed before the graphs open.
		boolean oddDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 2 == 1;
		if (oddDay) pressOk();
		assertEquals(GraphsActivity.class, nextScreen(questions));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// In both picks the stored count is the list position minus one: position 3 gives 2 here,
		// position 5 gives 4 below.
		assertEquals(today + ",2,5,goed;", rows("SELECT * FROM oefeningen"));
		// Waits for the question post with p2 5; the token comes from the prefs set above.
		ResearchServer.Form form = server.await("question", "p2", "5");
		assertEquals("2 goed token123", form.fields.get("p1") + " " + form.fields.get("p3") + " " + form.fields.get("token"));

		pick(questions, R.id.hoeveel, 5);
		pick(questions, R.id.welke, 0);
		tap(questions, "Nog niet");
		tap(questions, "Verzenden");
		// A second submission on the same day replaces the row, so the table still holds one.
		assertEquals(today + ",4,0,nog niet;", rows("SELECT * FROM oefeningen"));
		// On odd days sending again shows the repeat dialog.
		if (oddDay) assertEquals("Herhaal oefening", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void theGraphsFillTheirTemplatesAndPageByWeek() {
		db().execSQL("INSERT INTO oefeningen VALUES ('2026-03-02', 2, 4, 'goed'), ('2026-03-03', 1, 6, 'goed'), ('2026-03-10', 3, 5, 'goed')");
		db().execSQL("INSERT INTO plassen VALUES ('2026-03-02 08:00:00', 0), ('2026-03-02 10:00:00', 120), ('2026-03-04 09:00:00', 2000)");
		GraphsActivity graphs = Robolectric.buildActivity(GraphsActivity.class).setup().get();
		String graph1 = shadowOf((WebView) graphs.findViewById(R.id.graph1)).getLastLoadData().data;
		String graph2 = shadowOf((WebView) graphs.findViewById(R.id.graph2)).getLastLoadData().data;
		String graph3 = shadowOf((WebView) graphs.findViewById(R.id.graph3)).getLastLoadData().data;
		assertTrue(graph1, graph1.contains("var points = [[1, 3],[2, 3],];var first = 0, last = 16;"));
		assertTrue(graph2, graph2.contains("var points = [[1, 6],[2, 5],];"));
		// The day with visits of 0 and 120 shows 120, and the 2000 value shows as 1440.
		assertTrue(graph3, graph3.contains("var points = [[\"2026-03-02\", 120],[\"2026-03-04\", 1440],];"));

		tap(graphs, "Volgende week");
		graph1 = shadowOf((WebView) graphs.findViewById(R.id.graph1)).getLastLoadData().data;
		// Each week tap moves first and last by one: 0 and 16 become 1 and 17, and only one point
		// stays in range.
		assertTrue(graph1, graph1.contains("var points = [[1, 3],];var first = 1, last = 17;"));
		tap(graphs, "Vorige week");
		tap(graphs, "Vorige week");
		graph1 = shadowOf((WebView) graphs.findViewById(R.id.graph1)).getLastLoadData().data;
		// Two taps back from 1 and 17 give -1 and 15, so paging may go below zero.
		assertTrue(graph1, graph1.contains("var first = -1, last = 15;"));
	}
}
