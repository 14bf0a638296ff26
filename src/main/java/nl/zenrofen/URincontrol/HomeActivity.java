/*
 * Home screen that handles the app's own link scheme, shows reminder dialogs and plays instruction
 * videos. Each resume binds the AppData database and hides the video panel. If the launching
 * intent uses the urincontrol scheme, it stores the access token in shared preferences, opens
 * FirstActivity while the registered flag is unset, and runs checkMinimal. It then closes the
 * slide-in menu and, when AppData.popup is set, shows a reminder once. play1, playVideo and stop
 * share one VideoView inside a panel that is visible only while a video is in use.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeActivity extends Activity {
	Boolean menuOpen;
	AppData data;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        // Inflate view		
        setContentView(R.layout.home);
    }
		
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		data = AppData.getInstance();
    	// Must run before checkMinimal, which queries data.db.
    	data.setDB(this.getApplicationContext());
		
		LinearLayout lv = (LinearLayout) findViewById(R.id.video);
		lv.setVisibility(View.GONE);
		
		// getIntent keeps returning the intent that started the activity, so after a link launch
		// this branch runs again on every resume.
		Intent intent = getIntent();
		
		String scheme = intent.getScheme();
		Log.d("uric", "scheme " + scheme);
		if(scheme != null && scheme.equals("urincontrol")){
			Uri uri = intent.getData();
			String token =  uri.getQueryParameter("access_token");
			Log.d("uric", "data received");
			//urincontrol://response?access_token=<token>
			String[] urlParts = intent.getDataString().substring(18).split("&");
			for(int i = 0; i < urlParts.length; i++){
				// Split at the first '=' only, as a token may hold more; a pair without a value keeps
				// the token read above.
				String[] parts = urlParts[i].split("=", 2);
				if(parts[0].contains("access_token") && parts.length == 2){
					token = Uri.decode(parts[1]);
				}
			}
			Log.d("uric", "token received");
			
			// checkMinimal reads the same private "urincontrol" preferences file. commit writes
			// synchronously, before the registered flag is read.
			SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("urincontrol", Context.MODE_PRIVATE);
	         
	        SharedPreferences.Editor ed = sharedPref.edit();
	        ed.putString("token", token);
	        ed.commit();
	         
	        Boolean registered = sharedPref.getBoolean("registered", false);

	        // FirstActivity is started on top, but checkMinimal still runs and may show its dialog
	        // on this activity.
	        if(!registered){
				Intent i = new Intent(this, FirstActivity.class);
				startActivity(i);
			}
			checkMinimal();
			 
		}
		
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
		menuParams.width = dpToPixels(170);
		menuParams.setMargins(dpToPixels(- 170), 0, 0, 0);
		menu.setLayoutParams(menuParams);
		menuOpen = false;
		
		//popup
		if(data.popup){
			// The dialog appears once each time the flag is set, because the flag is cleared right
			// after show. The OK handler is empty, so the button only dismisses the dialog.
			new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("URinControl")
	        .setMessage("Vergeet u niet om uw oefening te doen?")
	        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }

	        })
	        .show();
			data.popup = false;
		}
	}
	
	public void checkMinimal(){
		String lastCompletedCheck;
		Date today = new Date();
		
		// Today's date, as yyyy-MM-dd in the default locale, is compared as a string with the
		// stored "check" value, which is empty when it was never set.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		final String todayString = dateFormat.format(today);
		
		SharedPreferences sharedPref = getSharedPreferences("urincontrol", Context.MODE_PRIVATE);
		
		lastCompletedCheck = sharedPref.getString("check", "");
		if(!lastCompletedCheck.equals(todayString)){
			// The marker is stored before the query, so the dialog is considered at most once per
			// calendar day, even when the condition below fails.
			SharedPreferences.Editor ed = sharedPref.edit();
	        ed.putString("check", todayString);
	        ed.commit();
	        
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// The query date uses the same pattern, but is formatted without an explicit locale.
			int minimal = data.db.getMinimalDifferenceFor(format.format(new Date()));
			// Only values from 61 through 1439 show the dialog; once > 60 holds, the != 0 test
			// cannot change the result. For example, 90 shows it, while 60 and 1500 do not.
			if(minimal > 60 && minimal  != 0 && minimal < 24*60){
					new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("Gefeliciteerd!")
	        .setMessage("Gefeliciteerd, u heeft de eerste stappen gezet om uw blaas onder controle te krijgen. Het lukt u om het plassen uit te stellen tot een uur. Vanaf nu gaan we ook de bekkenbodemspieren trainen, omdat u ongewild urineverlies alleen onder controle kunt krijgen als zowel de blaas als de bekkenbodemspieren het juiste niveau hebben bereikt. Ga hiervoor naar het onderdeel Inspanning. \n Terwijl u uw bekkenbodemspieren oefent, kunt u uw blaas blijven trainen met behulp van de plasknop en de adviezen bij Aandrang. Probeer de minimale tijd tussen twee plassen uit te stellen naar 2 tot 3 uur. Veel succes! \n\n Kunt u de plas eigenlijk nog niet een uur uitstellen, maar was u vergeten op de plasknop te drukken? Ga dan door met de blaastraining.")
	        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// toGraphs ignores its View argument, so null is passed.
	            	toGraphs(null);
	            }

	        })
	        .show();
			}
		}
	}
	
    public void onReceive(Context context, Intent intent) {
			Log.d("urii", "alarm ?");
    }
	public void play1(View view){
		Log.d("urii", "here1");
        // Takes a raw resource ID. The log entry goes through Client after playback has been
        // started.
        playVideo(R.raw.urincontrol_1_klein);
        Client.sendLog("Start video", "Bekijkt F: Aanspannen");
    }
     
    /**
     * Hides the panel and stops playback, then restores the play-button background that the
     * completion listener also sets.
     */
    public void stop(View view){
    	VideoView vv = (VideoView) findViewById(R.id.videoView);
    	LinearLayout lv = (LinearLayout) findViewById(R.id.video);
		lv.setVisibility(View.GONE);
        vv.stopPlayback();
        vv.setBackgroundColor(Color.BLACK);
        vv.setBackgroundResource(R.drawable.playknop);
    }
	
    public void playVideo(int resID) {
    	VideoView vv = (VideoView) findViewById(R.id.videoView);
    	LinearLayout lv = (LinearLayout) findViewById(R.id.video);
    	// The panel is made visible before playback starts. The controller is anchored on the
    	// VideoView so its controls appear over the video.
    	lv.setVisibility(View.VISIBLE);
    	Log.d("urii", "here2");
    	MediaController vidControl = new MediaController(this);
    	vidControl.setMediaPlayer(vv);
    	vidControl.setAnchorView(vv);
    	Log.d("urii", "here3");
    	vv.setMediaController(vidControl);
    	// When a video ends on its own, only the background changes to the play-button image; the
    	// panel stays visible until stop is called.
    	vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            	VideoView vv = (VideoView) findViewById(R.id.videoView);
                vv.setBackgroundColor(Color.BLACK);
                vv.setBackgroundResource(R.drawable.playknop);
            }
        });
    	 
    	// An android.resource URI of the form package/resource-ID lets VideoView open a raw
    	// resource bundled in the app.
    	vv.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resID));
    	Log.d("urii", "here4");
    	vv.start();
    	Log.d("urii", "here5");
    }
    public void openLink(View view){
    	// ACTION_VIEW hands the address to whichever installed app handles it.
    	Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.e-recept.nl/account/login/ "));
        startActivity(i);
    }

	public void toggleMenu(View v){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
		// The same 170 dp width as onResume, so closing hides the whole menu again.
		menuParams.width = dpToPixels(170);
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
		// Same rounding as in GraphsActivity: positive values go to the nearest pixel.
		return (int)(dp * metrics.density + 0.5);
	}
	public void toSettings(View v){
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		// REORDER_TO_FRONT reuses an existing instance of the target instead of stacking a new
		// one; every to* method here does the same.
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
		// Back finishes this activity, while GraphsActivity's back brings this one forward.
		finish();
	}

}
