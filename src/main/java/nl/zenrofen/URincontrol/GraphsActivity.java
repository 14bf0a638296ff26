/*
 * Shows three charts, each drawn by an HTML asset inside a WebView and fed from one of the
 * database queries getOefensessies, getNiveaus and getTijden on the shared AppData instance. Each
 * resume fetches AppData and binds its database to the application context, which must happen
 * before any graph method runs. It then closes the slide-in menu, resets offset to 0 and redraws
 * all three graphs. nextWeek and previousWeek shift offset by one and redraw. Each graph method
 * builds a JavaScript array literal from the query rows, puts it into its asset's placeholders and
 * loads the resulting page.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class GraphsActivity extends Activity {
	/**
	 * True while the menu sits at margin 0 on screen; every resume sets it back to false and
	 * pushes the menu off to the left.
	 */
	Boolean menuOpen;
	/**
	 * Shift passed to the database queries and to the chart range. It is 0 after every resume,
	 * goes down by one per previousWeek and up by one per nextWeek.
	 */
	int offset;
	AppData data;

	 
     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        // Inflate view		
        setContentView(R.layout.graphs);
    }
	/**
	 * All three graphs are redrawn so they always show the same offset.
	 */
	public void nextWeek(View v){
		offset++;
		graph1(offset);
		graph2(offset);
		graph3(offset);

	}
	public void previousWeek(View v){
		offset--;
		graph1(offset);
		graph2(offset);
		graph3(offset);

	}
	public void graph1(int offset){
		List<Data> dates = data.db.getOefensessies(this.offset);
		StringBuilder sb = new StringBuilder();
		// Each row becomes a pair of its 1-based position and its count, and every pair is
		// followed by a comma. Counts 4, 0 and 2 give "[1, 4],[2, 0],[3, 2],". An empty result
		// gives an empty string.
		int position = 0;
		for(Data date: dates){
			position++;
			sb.append("[" + position + ", " + date.cnt + "],");
		}
		
		String jsonDates = sb.toString();
		
		WebView webView = (WebView) findViewById(R.id.graph1);
		WebSettings settings=webView.getSettings();
		// JavaScript must be on for the asset's chart to run; these settings are applied again on
		// each redraw.
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		
		try {
			
			InputStream is = getApplicationContext().getAssets().open("graph1.html");
			InputStreamReader isr = new InputStreamReader(is); 
			StringBuilder sb1 = new StringBuilder();
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			// Lines are joined with no line breaks between them.
			while (line != null) {
			    sb1.append(line);
			    line = br.readLine();
			}
			br.close();
			// %d1 and %d2 receive a range 16 apart that moves with offset: 0 gives 0 and 16, and
			// -2 gives -2 and 14.
			int start = 0 + offset;	
			int end = 16 + offset;
			// String.replace swaps every occurrence of each placeholder, not just the first.
			String html = sb1.toString().replace("%@", jsonDates).replace("%d1", "" + start).replace("%d2", "" + end);
			Log.d("urii", "data is " + jsonDates +" " + start + " " + end);
			webView.loadData(html,"text/html","UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
	public void graph2(int offset){
		// Same pair encoding and asset handling as graph1, using getNiveaus rows and the graph2
		// asset.
		List<Data> dates = data.db.getNiveaus(this.offset);
		StringBuilder sb = new StringBuilder();
		int position = 0;
		for(Data date: dates){
			position++;
			sb.append("[" + position + ", " + date.cnt + "],");
		}
		
		String jsonDates = sb.toString();
	
		WebView webView = (WebView) findViewById(R.id.graph2);
		WebSettings settings=webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		
		try {
			InputStream is = getApplicationContext().getAssets().open("graph2.html");
			InputStreamReader isr = new InputStreamReader(is); 
			StringBuilder sb1 = new StringBuilder();
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			while (line != null) {
			    sb1.append(line);
			    line = br.readLine();
			}
			br.close();
			// Same moving 16-wide range as graph1.
			int start = 0 + offset;	
			int end = 16 + offset;
			String html = sb1.toString().replace("%@", jsonDates).replace("%d1", "" + start).replace("%d2", "" + end);
			Log.d("urii", "data is " + jsonDates +" " + start + " " + end);
			webView.loadData(html,"text/html","UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		 
	}
	
	public void graph3(int offset){
		List<Data> dates = data.db.getTijden(this.offset);
		StringBuilder sb = new StringBuilder();
		for(Data date: dates){
			// Magnitudes above 24*60 are capped, and the row object itself is changed. The
			// absolute value is then written, so -30 becomes 30, and both 2000 and -2000 become
			// 1440.
			if(Math.abs(date.cnt) > 24*60){
				date.cnt = 24*60;
			}
			// Here the x value is the row's date in double quotes, not a position counter.
			sb.append("[\"" + date.date + "\", " + Math.abs(date.cnt) + "],");
		}
		
		String jsonDates = sb.toString();
		
		WebView webView = (WebView) findViewById(R.id.graph3);
		WebSettings settings=webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		
		try {
			
			InputStream is = getApplicationContext().getAssets().open("graph3.html");
			InputStreamReader isr = new InputStreamReader(is); 
			StringBuilder sb1 = new StringBuilder();
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			while (line != null) {
			    sb1.append(line);
			    line = br.readLine();
			}
			br.close();
			// Only %@ is filled in here, so no range is put into this chart.
			String html = sb1.toString().replace("%@", jsonDates);
			Log.d("urii", "data is " + jsonDates);
			webView.loadData(html,"text/html","UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		data = AppData.getInstance();
    	data.setDB(this.getApplicationContext());
		
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Width is fixed at 170 dp. A left margin of -170 dp places the menu entirely to the left
		// of the screen until toggleMenu sets the margin to 0.
		menuParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
		menuParams.width = dpToPixels(170);
		menuParams.setMargins(dpToPixels(- 170), 0, 0, 0);
		menu.setLayoutParams(menuParams);
		menuOpen = false;
		 
		// Resetting here means every return to this screen starts from offset 0, whatever was
		// browsed before.
		offset = 0;
		graph1(offset);
		graph2(offset);
		graph3(offset);
		
		ScrollView s = (ScrollView)findViewById(R.id.scrollview);
		// Each resume replaces the previous listener.
		s.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		scrollListener = new ViewTreeObserver.OnScrollChangedListener() { 
		    @Override
		    public void onScrollChanged() {
		        // Only the first scroll is logged, and scrollLogged is never reset.
		        if(!scrollLogged){
					Client.sendLog("Scroll information", "Scrollt in: grafieken");
					scrollLogged= true;
				}
		    }
		};
		s.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		// Logged on every resume, while the scroll is logged only once per activity instance.
		Client.sendLog("View information", "Opent: grafieken");
	}
	/**
	 * Starts false for each new activity instance.
	 */
	Boolean scrollLogged = false;
	ViewTreeObserver.OnScrollChangedListener scrollListener;
	public void toggleMenu(View v){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
		menuParams.width = dpToPixels(170);
		// State and margin flip together; the width stays 170 dp so that the closed position hides
		// the whole menu.
		if(menuOpen){
			menuOpen = false;
			
			
			menuParams.setMargins(dpToPixels(- 170), 0, 0, 0);
			menu.setLayoutParams(menuParams);
		} else {
			menuOpen = true;
			menuParams.setMargins(0, 0, 0, 0);
			menu.setLayoutParams(menuParams);
		}
	}
	public int dpToPixels(Integer dp){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 170 dp at
		// density 1.5 is 255, plus 0.5 gives 255.5, which truncates to 255.
		return (int)(dp * metrics.density + 0.5);
	}
	public void toSettings(View v){
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		// REORDER_TO_FRONT brings an existing instance of the target to the top of the task
		// instead of creating another one. Every to* method below uses the same flag.
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(settingsIntent);
	}
	public void toGraphs(View v){
		Intent intent = new Intent(this, GraphsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}		
	public void toPlasknop(View v){
		Intent intent = new Intent(this, PlasknopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	public void toQuestions(View v){
		Intent intent = new Intent(this, QuestionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	public void toStress(View v){
		Intent intent = new Intent(this, StressActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	public void toUrgency(View v){
		Intent intent = new Intent(this, UrgencyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	public void toHome(View v){
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	public void toBekken(View v){
		Intent bekkenIntent = new Intent(this, BekkenActivity.class);
		bekkenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(bekkenIntent);
	}
	public void toAfleiding(View v){
		Intent afleidingIntent = new Intent(this, AfleidingActivity.class);
		afleidingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(afleidingIntent);
	}
	@Override
	public void onBackPressed(){
		// Back does not finish this screen. It brings HomeActivity forward and leaves this
		// activity in the task.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
