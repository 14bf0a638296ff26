/*
 * A screen that plays one of eight distraction videos at random and offers a slide-out menu that
 * links to the app's other screens. play picks a URL, and playCachedVideo plays it from a local
 * cached copy when FileCacher supplies one, or streams it otherwise. playCachedVideo also sets
 * rotate so that onConfigurationChanged allows fullscreen landscape. stop hides the video and
 * records a preference flag when more than half was watched, then clears rotate and forces
 * portrait again. The fields rotate, playing and menuOpen carry state between these calls, and
 * onResume always returns the menu to its closed position.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.VideoView;

import java.io.File;
import java.util.Random;

public class AfleidingActivity extends Activity {
	
	/**
	 * True only while the menu's left margin is 0. onResume sets it to false on every return to
	 * the screen, whatever it was before the pause.
	 */
	Boolean menuOpen = false;
	Boolean popup = false;
	/**
	 * Set by playCachedVideo and cleared by stop. onConfigurationChanged goes fullscreen in
	 * landscape only while this is true, and otherwise forces portrait.
	 */
	boolean rotate = false;
	boolean scrollLogged = false;
	ViewTreeObserver.OnScrollChangedListener scrollListener;
	/**
	 * Screen size measured once in onCreate. onConfigurationChanged passes displayHeight as the
	 * landscape width, so it assumes these were taken in portrait.
	 */
	int displayWidth;
	int displayHeight;
	int smallHeight;

	/**
	 * Preference key of the video in progress, always "afleiding" here. It is cleared only after
	 * stop has recorded it.
	 */
	String playing;
	AppData data;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afleiding);

		final VideoViewCustom videoView = (VideoViewCustom)findViewById(R.id.videoView);

		displayWidth = getResources().getDisplayMetrics().widthPixels;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		
		// Integer division runs first, so the remainder is dropped. For example, width 1080 gives
		// 270*3 = 810, and width 1081 also gives 810, a 4:3 box.
		smallHeight = displayWidth/4*3;
		videoView.setDimensions(displayWidth, smallHeight);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The singleton gets the application context on every resume, but its DB is only built on
		// the first call.
		data = AppData.getInstance();
		data.setDB(getApplicationContext());
		// sluit menu
	    LinearLayout layout = (LinearLayout) findViewById(R.id.menu);     
		// The constructor's sizes are overwritten on the next two lines. Only the 180dp width and
		// the -170dp left margin take effect.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    layoutParams.height = LayoutParams.MATCH_PARENT;
	    layoutParams.width = dpToPixels(180);
	    layoutParams.setMargins(dpToPixels(-170), 0, 0, 0);
	    layout.setLayoutParams(layoutParams);
	    menuOpen = false;
	    
		Client.sendLog("View information", "Opent: onderdeel afleiding");
		
		final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);
		// Each resume replaces the previous listener, and scrollLogged is never reset, so only the
		// first scroll in this activity's life is logged.
		scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		    public void onScrollChanged() {
		    	if (!scrollLogged) {
		    		Client.sendLog("Scroll information", "Scrollt in: afleiding");
		    		scrollLogged = true;
		    	}
		    }
		};
		scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

		
	}
	
	/**
	 * Toggles the menu by moving its left margin between -170dp and 0. The width is the 180dp set
	 * in onResume, so the closed menu leaves the same 10dp strip.
	 */
	public void toggleMenu(View v){
		 //open/close knop
		LinearLayout layout = (LinearLayout) findViewById(R.id.menu);     
		// New params are built on each toggle, so the height and width must be restated or the
		// menu would fall back to the constructor sizes.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	
	    layoutParams.height = LayoutParams.MATCH_PARENT;
	    layoutParams.width = dpToPixels(180);
	    
	    if (menuOpen) {
	    	menuOpen = false;
	    	layoutParams.setMargins(dpToPixels(-170), 0, 0, 0);
		    layout.setLayoutParams(layoutParams);
	    } else {
	    	menuOpen = true;
	    	layoutParams.setMargins(0, 0, 0, 0);
		    layout.setLayoutParams(layoutParams);
	    }
	    

	}
	
	/**
	 * nextInt(8)+1 yields 1 to 8, and each value maps to exactly one playN. For example, r = 5
	 * runs play5. The log is sent before the pick, so it does not say which video was chosen.
	 */
	public void play(View w) {
		Random rand = new Random();
		Client.sendLog("Start video", "Bekijkt F: afleiding");
		int r = rand.nextInt(8)+1;
		if(r == 1){
				play1(w);
		}else if (r==2){
				play2(w);
		}else if (r==3){
				play3(w);
		}else if (r==4){
				play4(w);
		}else if (r==5){
				play5(w);
		}else if (r==6){
				play6(w);
		}else if (r==7){
				play7(w);
		}else if (r==8){
				play8(w);
		}
	
	}
	
	/**
	 * Each playN only passes a fixed URL to playCachedVideo, and the View argument is ignored.
	 */
	public void play1(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_balletjeballetje.mp4");
	}
	
	public void play2(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_balletjeballetje2.mp4");
	}
	
	public void play3(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_balletjeballetje3.mp4");
	}
	
	public void play4(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_balletjeballetje4.mp4");
	}
	
	public void play5(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_kattenspel.mp4");
	}
	
	public void play6(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_kattenspel2.mp4");
	}
	
	public void play7(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_kattenspel3.mp4");
	}
	
	public void play8(View w) {
		playCachedVideo("http://videos.example/appvideos/Afleiding_kattenspel4.mp4");
	}
	
	public void stop(View v){
		VideoView vid = (VideoView)findViewById(R.id.videoView);
		LinearLayout layout = (LinearLayout) findViewById(R.id.video);     
		layout.setVisibility(View.GONE);
		
		// video is half
		if (vid.getCurrentPosition() > vid.getDuration()/2 && playing != null) {
			// This is the same "urincontrol" preferences file that AppData reads. commit writes
			// synchronously before the method continues.
			SharedPreferences settings = getSharedPreferences("urincontrol", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(playing, true);
			editor.commit();
			playing = null;
		}

		
		// stop video
		vid.stopPlayback();
		vid.setBackgroundColor(Color.TRANSPARENT);
		vid.setBackgroundResource(R.drawable.playknop);
		
		
		// rotate is cleared before portrait is requested, so the configuration change that follows
		// takes the non-rotate branch and restores the small 4:3 box.
		rotate = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}
	
	/**
	 * Sensor orientation and rotate are set first, so any rotation during playback enters the
	 * fullscreen branch.
	 */
	public void playCachedVideo(String fn) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		rotate =true;
		playing = "afleiding";
		
		// cache returns a name relative to getFilesDir, or null. On null the remote URL is
		// streamed directly.
		String local = new FileCacher().cache(fn, this);
		Uri source;
		if (local == null) {
			source = Uri.parse(fn);
		} else {		
			File file = new File(this.getFilesDir(), local);
			source = Uri.fromFile(file.getAbsoluteFile());			
		}
    	
		// show videoView
		VideoView vid = (VideoView)findViewById(R.id.videoView);
		// Removing the play-button background lets the video surface show through.
		vid.setBackgroundResource(0);
		vid.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.video);     
		layout.setVisibility(View.VISIBLE);
		
		// set controls
	    MediaController controller = new MediaController(this);        
	    controller.setMediaPlayer(vid);
	    controller.setAnchorView(vid);
	    vid.setMediaController(controller);
	    
	    // set black background on finish    	
    	vid.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion only restores the play-button look. rotate and playing stay set until
				// stop runs, so a finished video is still recorded there.
				VideoView vid = (VideoView)findViewById(R.id.videoView);
				vid.setBackgroundColor(Color.BLACK);
				vid.setBackgroundResource(R.drawable.playknop);
				
			}
    		
    	});
    	
    	// local is null when streaming, so this log line then shows "null".
    	Log.d("URC", "playing video " + local);
        // let's go!
    	vid.setVideoURI(source);    	
        vid.start();
	}
	
	/**
	 * In landscape with rotate set, the view is sized to the swapped display dimensions and the
	 * window goes fullscreen. Any other change restores the 4:3 box.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        VideoViewCustom videoView = (VideoViewCustom)findViewById(R.id.videoView);
        
        if (rotate) {
	    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
	    		// fullscreen
	    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		videoView.setDimensions(displayHeight, displayWidth);
	            videoView.getHolder().setFixedSize(displayHeight,displayWidth);
	    	} else {
	    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    		videoView.setDimensions(displayWidth, smallHeight);
	    		videoView.getHolder().setFixedSize(displayWidth,smallHeight);	    		
	    	}
        } else {
        	
    		// Without an active video, any configuration change forces portrait again, which
    		// undoes rotation outside playback.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    		videoView.setDimensions(displayWidth, smallHeight);
    		videoView.getHolder().setFixedSize(displayWidth,smallHeight);
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	
        }
    }
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 180dp at density
	 * 2.625 gives 472.5 + 0.5 = 473, while 170dp gives 446.25 + 0.5 = 446.
	 */
	public int dpToPixels(Integer dp){
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    return (int) (dp * (metrics.density) + 0.5);
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a new
	 * one. Each to* handler follows this pattern, toAfleiding included.
	 */
	public void toSettings(View v){
		Intent go = new Intent(this, SettingsActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toGraphs(View v){
	    Intent go = new Intent(this, GraphsActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toPlasknop(View v){
	    Intent go = new Intent(this, PlasknopActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toQuestions(View v){
		Intent go = new Intent(this, QuestionsActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toStress(View v){
	    Intent go = new Intent(this, StressActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toUrgency(View v){
	    Intent go = new Intent(this, UrgencyActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toHome(View v){
	    Intent go = new Intent(this, HomeActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toBekken(View v){
	    Intent go = new Intent(this, BekkenActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	public void toAfleiding(View v){
	    Intent go = new Intent(this, AfleidingActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}
	
	/**
	 * Back always moves to the home screen instead of finishing this activity.
	 */
	@Override
	public void onBackPressed(){
	    Intent go = new Intent(this, HomeActivity.class);
	    go.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(go);
	}

}
