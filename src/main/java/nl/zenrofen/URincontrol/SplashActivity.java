/*
 * Startup screen that chooses the next screen after half a second. LoginActivity is chosen when no
 * token longer than six characters is stored; otherwise HomeActivity or FirstActivity, depending
 * on the stored registered flag. Before this choice, each resume sends the local data through
 * Client.dumpData if no datadumped date is stored. The date is recorded only on status 200, so a
 * failed dump is tried again on the next resume.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Startscherm app
 * 
 */
public class SplashActivity extends Activity {

	 private AppData data; 
	 
	 /**
	  * Wanneer activity aangemaakt wordt
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState); 
	  setContentView(R.layout.splash);
	 }
	 
	 @Override
	 protected void onResume() { 
	  super.onResume();
	  
	  //initialize app state
	  data = AppData.getInstance();
	  // Runs before dumpData, which reads AppData.getInstance().db.
	  data.setDB(this.getApplicationContext());
	  
	  Context appContext = getApplicationContext();
	  SharedPreferences prefs = appContext.getSharedPreferences("urincontrol", MODE_PRIVATE);
	  String token = prefs.getString("token",null);
	  // The date of the last successful dump, or null.
	  String dataDumped = prefs.getString("datadumped",null);
	  Log.d("urc","token " + (token == null ? "null" : "***"));
	  Log.d("urc","datadumped " + dataDumped);

	  // dumpData finishes before the timer is scheduled, so the 500 ms delay starts only after it
	  // returns.
	  if(dataDumped == null) dumpData();
	  
	  // The TimerTask runs on the Timer's own thread, not the UI thread, and starts the next
	  // screen from there.
	  Timer timer = new Timer();
	  // A null token or one of six characters or fewer leads to LoginActivity.
	  if(token != null && token != "" && token.length()>6){
		  timer.schedule(new TimerTask(){
			   
			   @Override
			   public void run() {
				   //check if first time started or not
				   Context appContext = getApplicationContext();
				   SharedPreferences prefs = appContext.getSharedPreferences("urincontrol", MODE_PRIVATE);
				   // True once registration is done, which leads to Home instead of FirstActivity.
				   Boolean registered = prefs.getBoolean("registered",false);
				 
				   // setDB is called again on the timer thread before the log is sent.
				   AppData.getInstance().setDB(getApplicationContext());
				   Client.sendLog("Opent app","Opent app");
				  
				   if (registered) {
					   
					   	Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					   startActivity(intent);
						
				   } else {
					   
					   Intent intent = new Intent(SplashActivity.this, FirstActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
					  
				   }
				   // One-shot: the timer's thread ends once this has run.
				   timer.cancel();
			   }
		  }, 500L);
		}else{
			timer.schedule(new TimerTask(){
				   
				   @Override
				   public void run() {

						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(intent);
				    timer.cancel();
				   }
			  }, 500L);
		}
	  
	
	 }
	 
	 /**
	  * Goes straight to the home screen with FLAG_ACTIVITY_CLEAR_TOP.
	  */
	 public void nextScreen(View button){
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	 }
	 
	 
	 public void dumpData(){
		 
		// Only a status of 200 marks the dump as done; any other value leaves datadumped unset.
		long status = Client.dumpData(AppData.getInstance().db.dumpData());
		if(status==200){
			Context appContext = this.getApplicationContext();
			SharedPreferences prefs = appContext.getSharedPreferences("urincontrol", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("datadumped",getDate());
			edit.commit();
		}
		
	 }
	 
	 private static String getDate(){
		 // Four-digit year, month and day joined by dashes, in the default locale.
		 return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	 }
}
