/*
 * Lets the user turn reminders on or off and choose three reminder times, kept in the
 * "urincontrol" shared preferences under herinneringen, tijd1, tijd2 and tijd3. onResume loads
 * these keys into the switch image and three non-typable time fields, with defaults of 09:00,
 * 13:00 and 18:00. Each onclickTijd handler opens a 24-hour picker filled with its field's time
 * and writes the choice back as HH:mm, but only into the field. toggleHerinneringen and saveTimes
 * store the fields, and when reminders are on, setHerinneringen sets the alarms again from the
 * field text. Menu, navigation and back handling work as on the other screens.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Instellingenscherm app
 *
 */
public class SettingsActivity extends Activity {

	/**
	 * Shared AppData instance, fetched again on each resume.
	 */
	AppData data;
	/**
	 * Whether the side menu is slid in; reset in onResume together with its margin.
	 */
	Boolean menuOpen = false;
	/**
	 * In-memory copy of the stored "herinneringen" flag: loaded in onResume, flipped and saved by
	 * toggleHerinneringen, and read by saveTimes to decide whether to reschedule.
	 */
	Boolean herinneringen = false;
	
	
	/**
	 * Aanroepen wanneer activity wordt geladen
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
    }
	
	/**
	 * Active wanneer screen weer actief wordt
	 */
	@Override
	protected void onResume() { 
		super.onResume();
		data = AppData.getInstance();
		data.setDB(this.getApplicationContext());
		

		// Same off-screen menu setup as the other screens: 170 dp wide with a -170 dp left margin.
		LinearLayout menu = (LinearLayout)findViewById(R.id.menu);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.width = dpToPixels(170);
		lp.setMargins(dpToPixels(-170), 0, 0, 0);
		menu.setLayoutParams(lp);
		menuOpen = false;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		// All reminder settings come from this one preferences file; missing keys fall back to the
		// defaults given below.
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("urincontrol", MODE_PRIVATE);
		herinneringen = prefs.getBoolean("herinneringen",false);
		
		ImageButton herInput = (ImageButton)findViewById(R.id.herinneringen);
		
		// schuif_dicht is shown when reminders are on, schuif_open when they are off.
		if (herinneringen) {
			herInput.setBackgroundResource(R.drawable.schuif_dicht);
		}else{
			herInput.setBackgroundResource(R.drawable.schuif_open);
		}
		// The switch is fixed at 60 by 40 dp; calling setLayoutParams with the edited params
		// applies the new size.
		herInput.getLayoutParams().height= dpToPixels(40);
		herInput.getLayoutParams().width = dpToPixels(60);
    	herInput.setLayoutParams(herInput.getLayoutParams());
		
		
		EditText tijd1Input = (EditText)findViewById(R.id.tijd1);
		EditText tijd2Input = (EditText)findViewById(R.id.tijd2);
		EditText tijd3Input = (EditText)findViewById(R.id.tijd3);
		
		// Field text is the only source setHerinneringen and saveTimes read, so these values are
		// what gets scheduled and stored.
		tijd1Input.setText(prefs.getString("tijd1", "09:00"));
		tijd2Input.setText(prefs.getString("tijd2", "13:00"));
		tijd3Input.setText(prefs.getString("tijd3", "18:00"));
		
		// TYPE_NULL blocks typing, so the times change only through the onclickTijd pickers.
		tijd1Input.setInputType(InputType.TYPE_NULL);
		tijd2Input.setInputType(InputType.TYPE_NULL);
		tijd3Input.setInputType(InputType.TYPE_NULL);
		
	}
    

	
	
  	
  	/**
  	 * Off cancels the four alarm codes; on stores the current field times and then schedules them.
  	 * Both paths end by saving the new flag.
  	 */
  	public void toggleHerinneringen(View view){
  		ImageButton herInput = (ImageButton)findViewById(R.id.herinneringen);
  		if (herinneringen) {
  			herinneringen=false;
  			herInput.setBackgroundResource(R.drawable.schuif_open);
  			Alarm alarm = new Alarm();
  			// 64, 8, 1 and 1000 are the same codes that setHerinneringen schedules the alarms with.
  			alarm.cancelAlarm(getApplicationContext(),64);
  			alarm.cancelAlarm(getApplicationContext(),8);
  			alarm.cancelAlarm(getApplicationContext(),1);
  			alarm.cancelAlarm(getApplicationContext(),1000);
  			
  			Client.sendLog("Turn off herinneringen","");
  		}else{
  			herinneringen=true;
  			herInput.setBackgroundResource(R.drawable.schuif_dicht);
  			
  			EditText tijd1 = (EditText)findViewById(R.id.tijd1);
  			EditText tijd2 = (EditText)findViewById(R.id.tijd2);
  			EditText tijd3 = (EditText)findViewById(R.id.tijd3);
  			
  		// The times are stored before scheduling, so the saved preferences match the alarms just
  		// set.
  		SharedPreferences prefs = getSharedPreferences("urincontrol", MODE_PRIVATE);
  		SharedPreferences.Editor edit = prefs.edit();
  		edit.putString("tijd1",tijd1.getText().toString()); 
		edit.putString("tijd2",tijd2.getText().toString());	
  		edit.putString("tijd3",tijd3.getText().toString());	
  		edit.commit();
  			
  			
  			
  			setHerinneringen();

  			Client.sendLog("Turn on herinneringen","");
  		}
  		
  		// Size is set again after the background change, as in onResume.
  		herInput.getLayoutParams().height= dpToPixels(40);
		herInput.getLayoutParams().width = dpToPixels(60); 		
		herInput.setLayoutParams(herInput.getLayoutParams());

  		
  		// The new flag is saved last; commit writes synchronously, and its boolean result is not
  		// checked.
  		SharedPreferences prefs = getSharedPreferences("urincontrol", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("herinneringen", herinneringen);
		edit.commit();
  	}
  	
  	
  	//alarm functions
  	private void setHerinneringen(){

  		// Reads the three fields and uses codes 64, 8 and 1 for the first, second and third time.
  		EditText tijd1Input = (EditText)findViewById(R.id.tijd1);
		EditText tijd2Input = (EditText)findViewById(R.id.tijd2);
		EditText tijd3Input = (EditText)findViewById(R.id.tijd3);
		
		// Each of codes 64, 8 and 1 is cancelled before it is set again from its field.
		Alarm alarm = new Alarm();
		alarm.cancelAlarm(this,64);
  		alarm.cancelAlarm(this,8);
  		alarm.cancelAlarm(this,1);
  		
  		Alarm alarm2;
  		alarm2 = new Alarm(); 			
		// The field text goes to setAlarm as is, in the HH:mm form written by the pickers or the
		// defaults.
		alarm2.setAlarm(this,tijd1Input.getText().toString(), 64);

		alarm2 = new Alarm(); 			
		alarm2.setAlarm(this,tijd2Input.getText().toString(), 8);

		alarm2 = new Alarm(); 			
		alarm2.setAlarm(this,tijd3Input.getText().toString(), 1);
  		
  		
		alarm2 = new Alarm();
		// A fourth alarm at a fixed 20:00 with code 1000; the cancel calls here leave it out, and
		// setAlarm's FLAG_CANCEL_CURRENT replaces it.
		alarm2.setAlarm(this,"20:00", 1000);
	}
  	
  	
  	public void onclickTijd1(View view){
  		// The current time is the fallback. "13:00" splits into 13 and 0. An empty field throws at
  		// parts[0] and keeps both current values. "9" sets hour to 9, then throws at parts[1] and
  		// keeps the current minute.
  		Calendar mcurrentTime = Calendar.getInstance();
  	    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
  	    int minute = mcurrentTime.get(Calendar.MINUTE);
  		EditText tijd = (EditText)findViewById(R.id.tijd1);
  		try{
  			String[] parts = tijd.getText().toString().split(":");
  			hour = Integer.parseInt(parts[0]);
  			minute = Integer.parseInt(parts[1]);
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		
  		
  	    TimePickerDialog mTimePicker;
  	    // The last argument true makes the picker use 24-hour mode.
  	    mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
  	        @Override
  	        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
  	        	
  	        	EditText et = (EditText)findViewById(R.id.tijd1);
  	        	// %02d pads to two digits, so 9 and 5 become "09:05", matching the default format.
  	        	// Only the field changes; nothing is stored until saveTimes or
  	        	// toggleHerinneringen.
  	        	et.setText(String.format("%02d",selectedHour) + ":" + String.format("%02d",selectedMinute));
  	        	Client.sendLog("Changes 1e herinnering","Tijdstip 1e herinnering is veranderd");
  	        
  	        }
  	    }, hour, minute, true);//Yes 24 hour time
  	    mTimePicker.setTitle("Selecteer tijd");
  	    mTimePicker.show();
  	}
  	
  	/**
  	 * Same as onclickTijd1, for the second field and its log text.
  	 */
  	public void onclickTijd2(View view){
  		Calendar mcurrentTime = Calendar.getInstance();
  	    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
  	    int minute = mcurrentTime.get(Calendar.MINUTE);
  		EditText tijd = (EditText)findViewById(R.id.tijd2);
  		try{
  			String[] parts = tijd.getText().toString().split(":");
  			hour = Integer.parseInt(parts[0]);
  			minute = Integer.parseInt(parts[1]);
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		
  		
  	    TimePickerDialog mTimePicker;
  	    mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
  	        @Override
  	        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
  	        	
  	        	EditText et = (EditText)findViewById(R.id.tijd2);
  	        	et.setText(String.format("%02d",selectedHour) + ":" + String.format("%02d",selectedMinute));
  	        	Client.sendLog("Changes 2e herinnering","Tijdstip 2e herinnering is veranderd");
  	        
  	        }
  	    }, hour, minute, true);//Yes 24 hour time
  	    mTimePicker.setTitle("Selecteer tijd");
  	    mTimePicker.show();
  	}

  	/**
  	 * Same as onclickTijd1, for the third field and its log text.
  	 */
  	public void onclickTijd3(View view){
  		Calendar mcurrentTime = Calendar.getInstance();
  	    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
  	    int minute = mcurrentTime.get(Calendar.MINUTE);
  		EditText tijd = (EditText)findViewById(R.id.tijd3);
  		try{
  			String[] parts = tijd.getText().toString().split(":");
  			hour = Integer.parseInt(parts[0]);
  			minute = Integer.parseInt(parts[1]);
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		
  		
  	    TimePickerDialog mTimePicker;
  	    mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
  	        @Override
  	        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
  	        	
  	        	EditText et = (EditText)findViewById(R.id.tijd3);
  	        	et.setText(String.format("%02d",selectedHour) + ":" + String.format("%02d",selectedMinute));
  	        	Client.sendLog("Changes 3e herinnering","Tijdstip 3e herinnering is veranderd");
  	        
  	        }
  	    }, hour, minute, true);//Yes 24 hour time
  	    mTimePicker.setTitle("Selecteer tijd");
  	    mTimePicker.show();
  	}
  	
  	/**
  	 * Stores the three field times, reschedules only when reminders are on, then returns home.
  	 */
  	public void saveTimes(View view){
  		EditText tijd1Input = (EditText)findViewById(R.id.tijd1);
		EditText tijd2Input = (EditText)findViewById(R.id.tijd2);
		EditText tijd3Input = (EditText)findViewById(R.id.tijd3);
		
  		SharedPreferences prefs = getSharedPreferences("urincontrol", MODE_PRIVATE);
  		SharedPreferences.Editor edit = prefs.edit();
  		edit.putString("tijd1",tijd1Input.getText().toString()); 
		edit.putString("tijd2",tijd2Input.getText().toString());
  		edit.putString("tijd3",tijd3Input.getText().toString());
		edit.commit();
  		
		// When reminders are off, the times are only stored, and no alarm is set.
		if (herinneringen) {
  			setHerinneringen();
		}

		  toHome(null);
  	}
	
	//utility
  	private String today(){
  		// Today's date in the default locale as four-digit year, month and day joined by dashes.
  		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
  	}
	
	public int dpToPixels(Integer dp) {
	    // Density times dp plus 0.5, cast to int; 60 dp at density 3 gives 180.
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    float fpixels = metrics.density * dp;
	    return (int) (fpixels + 0.5);
	}
	
	public void openLink(View view){
		// ACTION_VIEW hands the http URI to whichever app handles it; startActivity throws
		// ActivityNotFoundException if none does.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.oefenapp.example"));
		startActivity(browserIntent);
	}
	
	/**
	 * Same slide-in menu toggle as on the other screens.
	 */
	public void toggleMenu(View view){
		LinearLayout menu = (LinearLayout)findViewById(R.id.menu);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.width = dpToPixels(170);
		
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
	
	
	
	
	/*
	 * Intents
	 * 
	 */
	
	
	public void toSettings(View button){
		// Each to... method starts its screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing
		// instance is brought forward rather than stacked again.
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

		// Back always goes to the home screen.
		toHome(null);
	}
	
}
