/*
 * Collects three answers about an exercise and sends them: a count picked from a pop-up list into
 * hoeveel, a level picked into welke, and a good or not-yet choice held in the goed field. On
 * every resume, onResume resets the screen: the side menu is moved off screen, both text fields
 * are made non-typable so only the lists can fill them, the lists are hidden, and the third
 * question is shown only on odd days of the year. verzenden turns the two fields into integers,
 * logs all three answers, stores them through data.db and uploads them with the saved token. It
 * then opens the graphs screen, straight away on even days and after a dialog on odd days.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * Invullen van de vragen over de oefening
 *
 */
public class QuestionsActivity extends Activity {

	/**
	 * Shared AppData instance, fetched again on each resume; verzenden reads data.db from it, so
	 * it relies on onResume having run first.
	 */
	AppData data;
	/**
	 * Whether the side menu is slid in; reset to false in onResume to match the hidden margin set
	 * there.
	 */
	Boolean menuOpen = false;
	/**
	 * Answer to the third question; it starts true, so verzenden sends "goed" unless nogNiet was
	 * tapped.
	 */
	Boolean goed = true;
	/**
	 * Set after the first scroll log and never reset in onResume, so each instance of this screen
	 * logs scrolling at most once.
	 */
	Boolean scrollLogged = false;
	
	
	/**
	 * Aanroepen wanneer activity wordt geladen
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions);
    }
	
	/**
	 * Active wanneer screen weer actief wordt
	 */
	@Override
	protected void onResume() { 
		super.onResume();
		
		// setDB is given the application context on each resume, before verzenden uses data.db.
		data = AppData.getInstance();
		data.setDB(this.getApplicationContext());

		
		
		// The menu gets a 170 dp width and a -170 dp left margin, which moves it left by its own
		// width; at density 2 both come to 340 px.
		LinearLayout menu = (LinearLayout)findViewById(R.id.menu);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.width = dpToPixels(170);
		lp.setMargins(dpToPixels(-170), 0, 0, 0);
		menu.setLayoutParams(lp);
		menuOpen = false;
		
		// Works together with TYPE_NULL below so the keyboard does not appear for the two answer
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		

		// With TYPE_NULL the field takes no typed input, so its text comes only from a tap in the
		// list that setHoeveelInput or setWelkeInput fills.
		EditText hoeveelInput = (EditText)findViewById(R.id.hoeveel);
		hoeveelInput.setInputType(InputType.TYPE_NULL);
		EditText welkeInput = (EditText)findViewById(R.id.welke);
		welkeInput.setInputType(InputType.TYPE_NULL);
		
		// One listener serves both lists, so the single scroll log is shared between them. Only a
		// change of scroll state is the user's; onScroll also comes on attaching and layout.
		OnScrollListener osl = new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(!scrollLogged){
					Client.sendLog("Scroll information","Scrollt in: invullen");
					scrollLogged = true;
				}
			}
		};
		
		// Both lists start hidden; a field's handler shows one only when that field is tapped.
		ListView list = (ListView)findViewById(R.id.list);
		list.setVisibility(View.GONE);
		list.setOnScrollListener(osl);
		
		ListView list2 = (ListView)findViewById(R.id.list2);
		list2.setVisibility(View.GONE);
		list2.setOnScrollListener(osl);
		

		// (dayOfYear / 2) * 2 equals dayOfYear only for even days; for day 37 it gives 18 * 2 =
		// 36, so question 3 is shown. verzenden repeats this test to choose between the dialog and
		// the direct jump.
		Calendar cal = Calendar.getInstance();
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		LinearLayout q3 = (LinearLayout)findViewById(R.id.q3);
		if ((dayOfYear /2) * 2 == dayOfYear) {
			q3.setVisibility(View.GONE);
		}else{
			q3.setVisibility(View.VISIBLE);
		}
		
		// Logged on every resume, not only on the first creation.
		Client.sendLog("View information","Opent: invullen");
	}
    
	/**
	 * Wanneer Menu button wordt ingedrukt
	 * @param view
	 */
	public void toggleMenu(View view){
		// Fresh params are built on each toggle, so the menu's size does not depend on its earlier
		// state.
		LinearLayout menu = (LinearLayout)findViewById(R.id.menu);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		// The same 170 dp width as onResume, so the closed menu is fully off screen.
		lp.width = dpToPixels(170);
		
		// Closed sets the -170 dp margin again, open sets margin 0 so the menu lies at the left
		// edge.
		if (menuOpen) {
			menuOpen = false;
			lp.setMargins(dpToPixels(-170), 0, 0, 0);
			menu.setLayoutParams(lp);
		}else{		
			menuOpen = true;
			lp.setMargins(0, 0, 0, 0);
			menu.setLayoutParams(lp);
		}
		
	}
	




	/**
	 * Hides list2, shows list and fills it with counts; a tap writes the chosen text into hoeveel
	 * and hides the list again.
	 */
	public void setHoeveelInput(View view){
		Log.d("urii","hoeveel");
		ListView list = (ListView)findViewById(R.id.list2);
		list.setVisibility(View.GONE);
		
		list = (ListView)findViewById(R.id.list);
		list.setVisibility(View.VISIBLE);
		
		// Final so the click listener can read it; a tap's position indexes straight into it.
		// verzenden turns "meer" into 4, and "---" fails to parse and stays 0.
		final List<String> items = new ArrayList<String>();
		items.add("---");
		items.add("0");
		items.add("1");
		items.add("2");
		items.add("3");
		items.add("meer");
		
		
		ListView lv = (ListView)findViewById(R.id.list);
		// setWelkeInput uses the same list view, so the adapter and listener set last decide which
		// field a tap fills.
		lv.setAdapter(new ListItemAdapter(this, items));
		lv.setDivider(null);


		lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// The picked text goes into the field unchanged; parsing happens only in
				// verzenden.
				EditText tv = (EditText)findViewById(R.id.hoeveel);
				tv.setText(items.get(position));
				ListView list = (ListView)findViewById(R.id.list);
				list.setVisibility(View.GONE);
			 }
		});
	}


	/**
	 * Fills the same list view with levels 2 to 16; verzenden keeps only the digits, so "niveau
	 * 12" becomes 12 and "---" becomes 0.
	 */
	public void setWelkeInput(View view){
		Log.d("urii","welke");
		ListView list = (ListView)findViewById(R.id.list);
		list.setVisibility(View.VISIBLE);
		
		final List<String> items = new ArrayList<String>();
		items.add("---");
		items.add("niveau 2");
		items.add("niveau 3");
		items.add("niveau 4");
		items.add("niveau 5");
		items.add("niveau 6");
		items.add("niveau 7");
		items.add("niveau 8");
		items.add("niveau 9");
		items.add("niveau 10");
		items.add("niveau 11");
		items.add("niveau 12");
		items.add("niveau 13");
		items.add("niveau 14");
		items.add("niveau 15");
		items.add("niveau 16");
		
		
		ListView lv = (ListView)findViewById(R.id.list);
		lv.setAdapter(new ListItemAdapter(this, items));
		lv.setDivider(null);


		lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				EditText tv = (EditText)findViewById(R.id.welke);
				tv.setText(items.get(position));
				ListView list = (ListView)findViewById(R.id.list);
				list.setVisibility(View.GONE);
			 }
		});
		
	}

	

	/**
	 * Reads both fields, turns them into numbers, logs, saves locally, uploads, and then leads to
	 * the graphs screen.
	 */
	public void verzenden(View view){
		
		// Concatenating with "" turns the Editable into a String, which is empty when nothing was
		// picked.
		String waarde1 = "" + ((EditText)findViewById(R.id.hoeveel)).getText();
		
		String waarde2 = "" + ((EditText)findViewById(R.id.welke)).getText();
		Context appContext = getApplicationContext();
	    SharedPreferences prefs = appContext.getSharedPreferences("urincontrol", MODE_PRIVATE);
	    // The token is null when none has been saved; it is passed to the upload as is.
	    String token = prefs.getString("token",null);

	    // Both stay 0 when parsing fails.
	    int vraag1 = 0;
		int vraag2 = 0;
		
		//Parse values en send
		try{ vraag1 = Integer.parseInt(waarde1);
		} catch (Exception e) { }
		// "meer" fails Integer.parseInt, the exception is swallowed, and here it becomes 4; "2"
		// gives 2; "---" or an empty field gives 0.
		if(waarde1 != null && waarde1.equals("meer")){
			vraag1 = 4;
		}
		
		// The raw field text is logged, not the parsed number.
		Client.sendLog("Feedback invullen 1: Hoe vaak?","Ingevuld aantal patient: " + waarde1);
		
		try{ 
			// Every non-digit is removed: "niveau 7" becomes "7" and then 7, while "---" becomes
			// "", which throws and leaves 0.
			String niveau = waarde2.replaceAll("[^0-9]","");
			Log.d("urii","niveau " + niveau);
			vraag2 = Integer.parseInt(niveau);
		} catch (Exception e) {  }
		
		Client.sendLog("Feedback invullen 2: Welk niveau?","Ingevuld niveau patient: " + waarde2);
		
		// goed chooses between the texts "goed" and "nog niet".
		String vraag3 = "nog niet";
		if(goed){
			vraag3 = "goed";
			Client.sendLog("Feedback invullen 3: Hoe gaat het?","Goed");
		}else{
			Client.sendLog("Feedback invullen 3: Hoe gaat het?","Nog niet helemaal onder controle");
		}
		
		// The same three values are saved through data.db and then uploaded with the token.
		Log.d("urii","save " + vraag1 + " " + vraag2 + " " + vraag3);		
		//Save values
		data.db.saveQuestion(vraag1, vraag2, vraag3);
		
		Client.uploadQuestion(vraag1,vraag2,vraag3,token);
		
		// Same parity test as onResume: on day 36 the third question was hidden, so no dialog
		// appears and the graphs open directly.
		Calendar cal = Calendar.getInstance();
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		if ((dayOfYear /2) * 2 == dayOfYear) {
			toGraphs(view);
		}else{
	
			
		// The two dialogs differ only in title and message; both open the graphs on Ok, passing
		// null because toGraphs does not use its view.
		if(goed){
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Volgende oefening")
			.setMessage("U geeft aan dat de oefening goed gaat, heel fijn! U kunt nu\n" +
					"        met de volgende oefening uit de reeks gaan beginnen.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toGraphs(null);
				}
			})
			.show();
		}else{
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Herhaal oefening")
			.setMessage("Blijf deze oefening nog doen\n" +
					"totdat u hem helemaal onder controle heeft. Blijf vooral oefenen!")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toGraphs(null);
				}
			})
			.show();
			
		}
		}
	}

	/**
	 * Fills the goed button's dot, empties the other, and records the answer.
	 */
	public void goed(View view){
		Button goed = (Button)findViewById(R.id.goed);
		Button nogniet = (Button)findViewById(R.id.nogniet);
		
		goed.setBackgroundResource(R.drawable.balletje_vol);
		nogniet.setBackgroundResource(R.drawable.balletje_leeg);
		// this is needed because the local Button named goed hides the field of the same name.
		this.goed = true;
	}
	
	/**
	 * Mirror of goed: fills the nogniet dot and records false.
	 */
	public void nogNiet(View view){
		Button goed = (Button)findViewById(R.id.goed);
		Button nogniet = (Button)findViewById(R.id.nogniet);
		
		goed.setBackgroundResource(R.drawable.balletje_leeg);
		nogniet.setBackgroundResource(R.drawable.balletje_vol);
		this.goed = false;
	}
	
	
	
	
	
	//utility
	public int dpToPixels(Integer dp) {
	    // Multiplies by screen density and adds 0.5 before the int cast, so positive results round
	    // to nearest: 170 dp at density 1.5 gives 255.0 + 0.5, cast to 255.
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    float fpixels = metrics.density * dp;
	    return (int) (fpixels + 0.5);
	}
	
	
	/*
	 * Intents
	 * 
	 */
	
	
	public void toSettings(View button){
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the target
		// in the task, instead of stacking a new copy; every to... method below does the same.
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toGraphs(View button){
		Intent intent = new Intent(this, GraphsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toPlasknop(View button){
		Intent intent = new Intent(this, PlasknopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toQuestions(View button){
		// Opens this screen again in the same way, which runs onResume anew.
		Intent intent = new Intent(this, QuestionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toStress(View button){
		Intent intent = new Intent(this, StressActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toUrgency(View button){
		Intent intent = new Intent(this, UrgencyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toHome(View button){
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toBekken(View button){
		Intent intent = new Intent(this, BekkenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	public void toAfleiding(View button){
		Intent intent = new Intent(this, AfleidingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Wanneer terugknop wordt ingedrukt
	 */
	@Override
	public void onBackPressed() {

		// Back always leads to the home screen, not to the previous screen.
		toHome(null);
	}
}
