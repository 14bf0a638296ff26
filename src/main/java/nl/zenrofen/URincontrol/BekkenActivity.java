/*
 * Runs one content screen with a slide-in side menu, information popups, exercise videos and check
 * marks for videos already watched. onResume resets the menu to closed, redraws the marks and
 * installs a one-shot scroll logger. The bekken1 to bekken5 handlers load local HTML pages into a
 * popup box. The audio and play handlers start a video, from a cached file, a stream or a bundled
 * resource, and unlock rotation while it plays. stop() records a watched mark in shared
 * preferences when playback passed its midpoint, then locks the screen back to portrait. The
 * remaining handlers open other screens.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import java.io.File;

public class BekkenActivity extends Activity {
    /**
     * Fetched from its singleton on every resume, and given the application context each time.
     */
    AppData data;
    /**
     * Tracks the side menu. toggleMenu flips it, and onResume sets it false to match the closed
     * margin it applies.
     */
    Boolean menuOpen = false;
    /**
     * True while the popup box is visible, so that onBackPressed closes the box instead of leaving
     * the screen.
     */
    Boolean popup = false;
    Boolean scrollLogged = false;
    ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * True from the start of any video until stop(). onConfigurationChanged uses it to choose
     * between fullscreen video and forcing portrait back.
     */
    boolean rotate = false;
    /**
     * These sizes are measured once in onCreate, so they keep the orientation the activity was
     * created in.
     */
    int displayWidth;
    int smallHeight;
    int displayHeight;
    /**
     * Preference key of the video now playing, set by each play handler and cleared by stop() once
     * it is recorded.
     */
    String playing;

    /**
     * Remote address of the last cached video started, which the error listener retries.
     */
    String cacheUrl = null;

    /**
     * Shared by every cached video; cacheUrl must be set before this listener is installed so a
     * retry targets the video that failed.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Drop the cached copy and try again
            new FileCacher().delete(cacheUrl, getApplicationContext());
            // Retries with the same URL after deleting the cached copy; that retry streams, and a
            // stream has no listener, so a URL that never plays is tried only once more.
            playCachedVideo(cacheUrl);
            // Returning true reports the error as handled, so MediaPlayer does not go on to call
            // the completion listener.
            return true;
        }
    };

    /**
     * Sizes the video view once for portrait use, at the full screen width with a 4:3 height.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bekken);

        VideoViewCustom videoView = (VideoViewCustom) findViewById(R.id.videoView);
        displayWidth = this.getResources().getDisplayMetrics().widthPixels;
        displayHeight = this.getResources().getDisplayMetrics().heightPixels;
        // Division comes first in integer arithmetic, so a width of 1080 gives 270 * 3 = 810, and
        // a width of 1082 also gives 810.
        smallHeight = displayWidth / 4 * 3;
        videoView.setDimensions(displayWidth, smallHeight);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        data = AppData.getInstance();
        data.setDB(getApplicationContext());

        LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
        // Layout params are rebuilt on every resume, so returning to this screen always shows the
        // menu closed, whatever state it was left in.
        RelativeLayout.LayoutParams menuLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The menu is 180 dp wide, as in toggleMenu; with a -170 dp margin this leaves a 10 dp
        // strip on screen while closed.
        menuLayout.width = dpToPixels(180);
        menuLayout.setMargins(dpToPixels(-170), 0, 0, 0);
        menu.setLayoutParams(menuLayout);
        menuOpen = false;


        showMarks();

        Client.sendLog("View information", "Opent: onderdeel bekkenbodem");
        // Logs the first scroll of each visit only. Each resume replaces the previous visit's
        // listener on the observer.
        scrollLogged = false;
        ScrollView scrollView = (ScrollView) this.findViewById(R.id.scrollview);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.removeOnScrollChangedListener(scrollListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged()
            {
                if(!scrollLogged) {
                    Client.sendLog("Scroll information", "Scrollt in: onderdeel bekkenbodem");
                    scrollLogged = true;
                }

            }
        };
        vto.addOnScrollChangedListener(scrollListener);
    }

    /**
     * Slides the menu between closed and open by changing only its left margin. The width is set
     * again because new params are built each time.
     */
    public void toggleMenu(View view) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
        RelativeLayout.LayoutParams menuLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The same 180 dp width as onResume, so the closed menu leaves its 10 dp strip.
        menuLayout.width = dpToPixels(180);
        // Open means a zero margin, with all 180 dp on screen. Closed pushes all but 10 dp off the
        // left edge.
        if(menuOpen)
        {
            menuOpen = false;
            menuLayout.setMargins(dpToPixels(-170), 0, 0, 0);
            menu.setLayoutParams(menuLayout);
        } else {
            menuOpen = true;
            menuLayout.setMargins(0, 0, 0, 0);
            menu.setLayoutParams(menuLayout);
        }
    }

    /**
     * Each of the three marks is shown when its key is true and collapsed with GONE otherwise. It
     * runs on every resume and after stop() stores a new mark.
     */
    public void showMarks() {
        // The keys "bekken1".."bekken3" are the same strings audio1..audio3 put in playing, which
        // stop() stores as true.
        SharedPreferences settings = getSharedPreferences("urincontrol", MODE_PRIVATE);

        ImageView check1 = (ImageView) findViewById(R.id.u1);
        if(settings.getBoolean("bekken1", false)){
            check1.setVisibility(View.VISIBLE);
        } else {
            check1.setVisibility(View.GONE);
        }
        ImageView check2 = (ImageView) findViewById(R.id.u2);
        if(settings.getBoolean("bekken2", false)){
            check2.setVisibility(View.VISIBLE);
        } else {
            check2.setVisibility(View.GONE);
        }
        ImageView check3 = (ImageView) findViewById(R.id.u3);
        if(settings.getBoolean("bekken3", false)){
            check3.setVisibility(View.VISIBLE);
        } else {
            check3.setVisibility(View.GONE);
        }


    }

    /**
     * Also called from onBackPressed with a null view, which this method never reads.
     */
    public void closeBox(View view) {
        popup = false;
        final LinearLayout bgBox = (LinearLayout) findViewById(R.id.box);
        bgBox.setVisibility(View.GONE);
    }

    /**
     * Sets popup so Back closes the box, then shows the box and loads a local asset page. It hands
     * the web view the box and a fresh scrollLogged flag and scrollName for this page. bekken2 to
     * bekken5 differ only in the page and the names.
     */
    public void bekken1(View view) {
        popup = true;
        final LinearLayout bgBox = (LinearLayout) findViewById(R.id.box);
        bgBox.setVisibility(View.VISIBLE);
        MyWebView webView = (MyWebView) findViewById(R.id.bib);
        webView.box = (LinearLayout)findViewById(R.id.box);
        webView.loadUrl("file:///android_asset/bekken1.html");
        webView.scrollLogged = false;
        webView.scrollName = "voel uw bekkenbodem";
        Client.sendLog("View information", "Opent: voel uw bekkenbodem");
    }
    public void bekken2(View view) {
        popup = true;
        final LinearLayout bgBox = (LinearLayout) findViewById(R.id.box);
        bgBox.setVisibility(View.VISIBLE);
        MyWebView webView = (MyWebView) findViewById(R.id.bib);
        webView.box = (LinearLayout)findViewById(R.id.box);
        webView.loadUrl("file:///android_asset/bekken2.html");
        webView.scrollLogged = false;
        webView.scrollName = "te gespannen bekkenbodem";
        Client.sendLog("View information", "Opent: te gespannen bekkenbodem");
    }
    public void bekken3(View view) {
        popup = true;
        final LinearLayout bgBox = (LinearLayout) findViewById(R.id.box);
        bgBox.setVisibility(View.VISIBLE);
        MyWebView webView = (MyWebView) findViewById(R.id.bib);
        webView.box = (LinearLayout)findViewById(R.id.box);
        webView.loadUrl("file:///android_asset/bekken3.html");
        webView.scrollLogged = false;
        webView.scrollName = "ontspan uw bekkenbodem";
        Client.sendLog("View information", "Opent: ontspan uw bekkenbodem");
    }
    public void bekken4(View view) {
        popup = true;
        final LinearLayout bgBox = (LinearLayout) findViewById(R.id.box);
        bgBox.setVisibility(View.VISIBLE);
        MyWebView webView = (MyWebView) findViewById(R.id.bib);
        webView.box = (LinearLayout)findViewById(R.id.box);
        webView.loadUrl("file:///android_asset/bekken4.html");
        webView.scrollLogged = false;
        webView.scrollName = "wat is incontinentie?";
        Client.sendLog("View information", "Opent: wat is incontinentie?");
    }
    public void bekken5(View view) {
        popup = true;
        final LinearLayout bgBox = (LinearLayout) findViewById(R.id.box);
        bgBox.setVisibility(View.VISIBLE);
        MyWebView webView = (MyWebView) findViewById(R.id.bib);
        webView.box = (LinearLayout)findViewById(R.id.box);
        webView.loadUrl("file:///android_asset/bekken5.html");
        webView.scrollLogged = false;
        webView.scrollName = "Veel gestelde vragen";
        Client.sendLog("View information", "Opent: veelgestelde vragen");
    }


    /**
     * playing is set after playback starts, and stop() reads it only when the user stops the
     * video.
     */
    public void audio1(View view) {

        playCachedVideo("http://media-host.example/appvideos/Oefening%201%20Aanspannen%2003-24-2015.mp4");
        playing = "bekken1";
        Client.sendLog("Start video", "Bekijkt F: Aanspannen");
    }

    public void audio2(View view) {
        playCachedVideo("http://media-host.example/appvideos/Oefening%202%20Ontspannen%2003-24-2015.mp4");
        playing = "bekken2";
        Client.sendLog("Start video", "Bekijkt F: Ontspannen");
    }

    public void audio3(View view) {
        playCachedVideo("http://media-host.example/appvideos/Oefening%203%20comb%2003-24-2015.mp4");
        playing = "bekken3";
        Client.sendLog("Start video", "Bekijkt F: Oefenen");
    }

    /**
     * Plays a video bundled in the app's raw resources, so no cache or network is involved. Its
     * key is bekken4, which is not one of the keys showMarks reads.
     */
    public void play4(View view) {
        playVideo(R.raw.urincontrol_2_klein);
        playing = "bekken4";
        Client.sendLog("Start video", "Bekijkt F: Uw bekkenbodem");
    }

    /**
     * Hides the video frame and records a watched mark if the video passed its midpoint. It then
     * stops playback, puts the play-button image back and locks the screen to portrait.
     */
    public void stop(View view)
    {
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        LinearLayout videoFrame = (LinearLayout) findViewById(R.id.video);
        videoFrame.setVisibility(View.GONE);
        // With a 60000 ms video, a position of 30001 ms marks it watched, while 30000 ms does not.
        // The null check stops a repeat stop() from writing again after playing has been cleared.
        if(videoView.getCurrentPosition()>videoView.getDuration()/2 && playing != null) {

            SharedPreferences settings = getSharedPreferences("urincontrol", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(playing, true);
            // commit() writes synchronously, so showMarks right after it reads the new value.
            editor.commit();
            playing = null;
            showMarks();
        }
        videoView.stopPlayback();
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.setBackgroundResource(R.drawable.playknop);

        // Cleared before the orientation request, so a configuration change caused by that request
        // takes the portrait branch of onConfigurationChanged.
        rotate = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows the video frame and plays a raw resource by its resource id. Rotation is unlocked
     * first so the user can turn the device for fullscreen.
     */
    public void playVideo(int video)
    {
        // Sensor orientation lets the device rotate while the video plays. stop() and the
        // non-rotating branch of onConfigurationChanged lock it to portrait again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        rotate = true;
        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The play-button background is removed so it does not cover the video surface.
        videoView.setBackgroundResource(0);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.clearAnimation();
        LinearLayout videoFrame = (LinearLayout) findViewById(R.id.video);
        videoFrame.setVisibility(View.VISIBLE);
        // A new controller is made for each video and attached to the same view.
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        // On completion the view shows the play button again on black. The mark is still recorded
        // only by stop().
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoView videoView = (VideoView) findViewById(R.id.videoView);
                videoView.setBackgroundColor(Color.BLACK);
                videoView.setBackgroundResource(R.drawable.playknop);
            }
        });
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + video));
        videoView.setBackgroundDrawable(null);
        videoView.start();
    }

    /**
     * Plays a remote video through the file cache, from the local copy when one is returned and
     * from the network otherwise.
     */
    public void playCachedVideo(String url)
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        rotate = true;

        // A non-null result is taken as a file name inside getFilesDir(). A null result makes the
        // video stream straight from the URL.
        String file = new FileCacher().cache(url,this);
        Uri videoUri;
        if(file == null) {
            videoUri = Uri.parse(url);
        } else {
            videoUri = Uri.fromFile(new File(getFilesDir(), file).getAbsoluteFile());
        }
        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setBackgroundResource(0);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout videoFrame = (LinearLayout) findViewById(R.id.video);
        videoFrame.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoView videoView = (VideoView) findViewById(R.id.videoView);
                videoView.setBackgroundColor(Color.BLACK);
                videoView.setBackgroundResource(R.drawable.playknop);
            }
        });
        Log.d("URC", "playing video " + file);
        // Stored before the error listener is set so a failure retries this URL. Only a cached
        // copy gets the listener; a failing stream shows VideoView's own error.
        cacheUrl = url;
        videoView.setOnErrorListener(file == null ? null : mOnErrorListener);
        videoView.setVideoURI(videoUri);
        videoView.start();

    }

    /**
     * Resizes the video for the new orientation. A landscape turn goes fullscreen only while a
     * video is playing, and otherwise portrait is forced back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        super.onConfigurationChanged(newConfig);
        VideoViewCustom videoView = (VideoViewCustom) findViewById(R.id.videoView);

        if(rotate){
            // Width and height are swapped so the video fills the landscape screen.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                // The force-not-fullscreen flag is cleared first because it overrides
                // FLAG_FULLSCREEN while it is set.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView.setDimensions(displayHeight, displayWidth);
                // The surface holder gets the same fixed size, so the video buffer matches the
                // resized view.
                videoView.getHolder().setFixedSize(displayHeight, displayWidth);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                videoView.setDimensions(displayWidth, smallHeight);
                videoView.getHolder().setFixedSize(displayWidth, smallHeight);
            }
        } else {
            // Without a playing video, any rotation returns to the portrait size and the
            // orientation is locked again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            videoView.setDimensions(displayWidth, smallHeight);
            videoView.getHolder().setFixedSize(displayWidth, smallHeight);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding by adding 0.5 before the cast.
     * With a density of 2.625, 180 dp gives 472.5 + 0.5 = 473 px.
     */
    public int dpToPixels(Integer dp){
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5);
    }

    /**
     * Each navigation handler brings its target to the front if it is already in the task, rather
     * than stacking a new copy.
     */
    public void toSettings(View view) {
        Intent intent = new Intent(this,SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toGraphs(View view) {
        Intent intent = new Intent(this,GraphsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toPlasknop(View view) {
        Intent intent = new Intent(this,PlasknopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toQuestions(View view) {
        Intent intent = new Intent(this,QuestionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toStress(View view) {
        Intent intent = new Intent(this,StressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toUrgency(View view) {
        Intent intent = new Intent(this,UrgencyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toHome(View view) {
        Intent intent = new Intent(this,HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    /**
     * Targets this same activity, so it reorders the existing instance to the front.
     */
    public void toBekken(View view) {
        Intent intent = new Intent(this,BekkenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    public void toAfleiding(View view) {
        Intent intent = new Intent(this,AfleidingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Back first closes an open popup. Otherwise it brings the home screen to the front instead of
     * finishing this activity.
     */
    @Override
    public void onBackPressed()
    {
        if(popup){
            closeBox(null);
        } else {
            Intent intent = new Intent(this,HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
}
