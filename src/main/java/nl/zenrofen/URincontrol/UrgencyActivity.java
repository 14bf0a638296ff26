/*
 * Shows one screen with a slide-in menu, popup pages loaded from assets and an inline video player
 * that can rotate to full screen. It also logs visits and first scrolls through Client.sendLog.
 * Playing a video sets the rotate flag and the playing key. stop() then saves that key as a
 * preference once playback has passed halfway, and showMarks() reads that preference back to show
 * a mark image. onConfigurationChanged uses the rotate flag to size the VideoViewCustom either to
 * the screen or to a 4:3 strip.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.VideoView;

import java.io.File;

public class UrgencyActivity extends Activity{
	
	/**
	 * Tracks whether the menu sits at margin 0 (shown) or pushed off to the left; toggleMenu flips
	 * it and onResume resets it to closed.
	 */
	Boolean menuOpen = false;
	/**
	 * Set by bib1/bib2 and cleared by closeBox; onBackPressed uses it to close the popup instead
	 * of leaving the screen.
	 */
	Boolean popup = false;
	Boolean scrollLogged = false;
	ViewTreeObserver.OnScrollChangedListener scrollListener;
	/**
	 * Preference key of the video now open, set by play1 after playVideo; stop() writes it as true
	 * and clears it, and null means there is nothing to record.
	 */
	String playing;
	int displayWidth;
	int displayHeight;
	int smallHeight;
	/**
	 * True while a video is open, so onConfigurationChanged lets the player follow rotation; false
	 * forces portrait and the inline size.
	 */
	boolean rotate = false;
	AppData data;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.urgency);
        final VideoViewCustom vv = (VideoViewCustom) findViewById(R.id.videoView);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		// Integer division runs first, so a 1080 px width gives 1080 / 4 = 270, times 3 = 810 px
		// high.
		smallHeight = (displayWidth / 4) * 3;
		// Must be set before the first layout, because the custom view measures itself only from
		// these values and would otherwise measure 0 by 0.
		vv.setDimensions(displayWidth, smallHeight);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
		data = AppData.getInstance();
		data.setDB(getApplicationContext());
		
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.height = LayoutParams.MATCH_PARENT;
		// A 180 dp menu shifted left by 170 dp leaves a 10 dp strip visible; at density 2 that is
		// a 360 px width, a -340 px margin and 20 px showing.
		lp.width = dpToPixels(180);			// bepaal breedte van menu
		lp.setMargins(dpToPixels(-170), 0, 0, 0);		// sorteer uit beeld
		menu.setLayoutParams(lp);

		menuOpen = false;
        
        // Re-read on every resume so the marks match what is stored in the preferences.
        showMarks();
        
        scrollLogged = false;
		Client.sendLog("View information", "Onderdeel aandrang");
        ScrollView scroll = (ScrollView) findViewById(R.id.scrollview);
        // Each resume replaces the previous visit's listener. The scrollLogged flag, reset just
        // above, limits logging to one entry per visit.
        scroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
              if (!scrollLogged) {
      			Client.sendLog("Scroll information", "Scrollt in: onderdeel aandrang");
      			scrollLogged = true;
              }
            }
          };
        scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }
	
	/**
	 * Rebuilds fresh layout params each call and only changes the left margin, between -170 dp
	 * (closed) and 0 (open).
	 */
	public void toggleMenu(View v)	{
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		// LinearLayout met gesloten menu 
		lp.height = LayoutParams.MATCH_PARENT;
		lp.width = dpToPixels(180);			// bepaal breedte

		if (menuOpen) {
			menuOpen = false;
			
			lp.setMargins(dpToPixels(-170), 0, 0, 0);		// sorteer uit beeld
			menu.setLayoutParams(lp);	
		} else {
			menuOpen = true;
			
			lp.setMargins(0, 0, 0, 0);
			menu.setLayoutParams(lp);
		}
	}

	/**
	 * The one mark, u1, uses the key "urgency1", the same value play1 stores in playing; the null
	 * check lets the method run on a layout without u1.
	 */
	public void showMarks()	{
		ImageView u1 = (ImageView) findViewById(R.id.u1);
		
		SharedPreferences prefs;
		prefs = getSharedPreferences("urincontrol", MODE_PRIVATE);
		
		// check if stored in prefs
		if (u1 != null) {
			if (prefs.getBoolean("urgency1", false)) {
				u1.setVisibility(View.VISIBLE);
			} else {
				u1.setVisibility(View.GONE);
			}
		}
	}

	public void closeBox(View v)	{
		LinearLayout lay = (LinearLayout) findViewById(R.id.box);
		lay.setVisibility(View.GONE);
		
		popup = false;
	}
	
	/**
	 * Shows the box and points the web view at it and at a local asset page; scrollLogged is reset
	 * so each opening can log one scroll under scrollName.
	 */
	public void bib1(View v)	{
		popup = true;
		
		LinearLayout lay = (LinearLayout) findViewById(R.id.box);
		lay.setVisibility(View.VISIBLE);
		
		MyWebView mWebView = (MyWebView) findViewById(R.id.bib);
		mWebView.box = (LinearLayout) findViewById(R.id.box);
		mWebView.loadUrl("file:///android_asset/urgency1.html");
		mWebView.scrollLogged = false;
		mWebView.scrollName = "wat is aandrangincontinentie?";
		Client.sendLog("View information", "Opent: wat is aandrangincontinentie?");
	}
	
	public void bib2(View v)	{
		popup = true;
		
		LinearLayout lay = (LinearLayout) findViewById(R.id.box);
		lay.setVisibility(View.VISIBLE);
		
		MyWebView mWebView = (MyWebView) findViewById(R.id.bib);
		mWebView.box = (LinearLayout) findViewById(R.id.box);
		mWebView.loadUrl("file:///android_asset/urgency2.html");
		mWebView.scrollLogged = false;
		mWebView.scrollName = "onderdrukken van aandrang";
		Client.sendLog("View information", "Opent: onderdrukken van aandrang");
	}
	
	
    /**
     * playing is set after playVideo so that stop() knows which preference key to write.
     */
    public void play1(View v) {
		playVideo(R.raw.urincontrol_5_urge_uitleg_klein);

		playing = "urgency1";
		
		Client.sendLog("Start video", "Bekijkt F: uitleg aandrang");
	}
	   
	public void stop(View v) {
		final VideoView vv = (VideoView) findViewById(R.id.videoView);
		final LinearLayout lay = (LinearLayout) findViewById(R.id.video);
		lay.setVisibility(View.GONE);

		// Halfway threshold in milliseconds: for a 120000 ms video, the position must pass 60000
		// to count as watched.
		int length = vv.getDuration() / 2;
		if (vv.getCurrentPosition() > length && playing != null) {
			// set in prefs
			SharedPreferences prefs;
			prefs = getSharedPreferences("urincontrol", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(playing, true);
			// commit writes synchronously, so the showMarks call just below already sees the new
			// value.
			edit.commit(); 
			
			playing = null;
			
			showMarks();
		}
			
		vv.stopPlayback();
		vv.setBackgroundColor(Color.BLACK);
		vv.setBackgroundResource(R.drawable.playknop);
		
		// Clearing rotate before requesting portrait makes onConfigurationChanged choose the
		// non-rotate branch, which restores the inline size.
		rotate = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void playVideo (int id) {
		// Sensor orientation lets the device turn to landscape while the video plays; rotate is
		// set so onConfigurationChanged then goes full screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);          
		rotate = true;

		final VideoView vv = (VideoView) findViewById(R.id.videoView);
		vv.setBackgroundResource(0);	// remove background
		vv.clearAnimation();
		
		final LinearLayout lay = (LinearLayout) findViewById(R.id.video);
		lay.setVisibility(View.VISIBLE);
		
		MediaController mediaController = new MediaController(this);			// media controller
		
		mediaController.setMediaPlayer (vv);
		mediaController.setAnchorView (vv);
		vv.setMediaController(mediaController);

		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				vv.setBackgroundColor(Color.BLACK);
				vv.setBackgroundResource(R.drawable.playknop);			// play button
			}
		});
		// Builds an android.resource URI from the package name and the raw resource id, so the
		// video plays from inside the app package.
		vv.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + id));
		vv.setBackgroundDrawable(null);
		vv.start();
	}
	
	public void playCachedVideo (String url) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		rotate = true;
	   
		final FileCacher cache = new FileCacher();
	   
		Uri vuri = null;
		// A non-null filename means the cacher holds a local copy under getFilesDir(); on null the
		// URL itself is given to the player.
		String filename = cache.cache(url, UrgencyActivity.this);
		if (filename == null)
			vuri = Uri.parse(url);
		else
			vuri = Uri.fromFile(new File(getFilesDir(), filename).getAbsoluteFile());
       
		final VideoView vv = (VideoView) findViewById(R.id.videoView);
		vv.setBackgroundResource(0);	// remove background
		
		final LinearLayout lay = (LinearLayout) findViewById(R.id.video);
		lay.setVisibility(View.VISIBLE);
       
		MediaController mediaController = new MediaController(this);			// media controller
       
			mediaController.setMediaPlayer (vv);
			mediaController.setAnchorView (vv);
			vv.setMediaController(mediaController);

			vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					vv.setBackgroundColor(Color.BLACK);
					vv.setBackgroundResource(R.drawable.playknop);			// play button
				}
			});
			vv.setVideoURI(vuri);
			vv.start();
   }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

		final VideoViewCustom vv = (VideoViewCustom) findViewById(R.id.videoView);
		
		if (rotate) {
		    // The sizes captured in onCreate are swapped, so a 1080x1920 screen gives a 1920x1080
		    // player, and the surface holder gets the same fixed size.
		    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		    	vv.setDimensions(displayHeight, displayWidth); 
			    vv.getHolder().setFixedSize(displayHeight, displayWidth);
		    } else {
		    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		    	vv.setDimensions(displayWidth, smallHeight); 
			    vv.getHolder().setFixedSize(displayWidth, smallHeight);
		    }
		}
		else 
		{
		   	// With no video open, any rotation is undone by forcing portrait and the inline 4:3
		   	// size.
		   	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		   	
		   	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		   	
	    	vv.setDimensions(displayWidth, smallHeight); 
		    vv.getHolder().setFixedSize(displayWidth, smallHeight);
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 180 dp at density 2.625 gives
	 * 472.5 + 0.5, which becomes 473.
	 */
	public int dpToPixels(Integer dp) {
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    return (int) (dp * metrics.density + 0.5);
	}
	
	/**
	 * Each navigation method uses REORDER_TO_FRONT, which brings an existing instance of the
	 * target activity forward instead of stacking a new copy.
	 */
	public void toSettings(View v){
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);			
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
		Intent intent = new Intent(this, BekkenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);			
	}
	
	public void toAfleiding(View v){
		Intent intent = new Intent(this, AfleidingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);			
	}
	
	@Override
	public void onBackPressed() {			// handle back button
		// closeBox ignores its view argument, so passing null is enough here.
		if (popup) 
			closeBox(null);
		else {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}    
}
