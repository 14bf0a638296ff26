/*
 * Shows a screen of exercise videos with a slide-in side menu, per-video progress marks and a
 * pop-up text box, and records which videos were watched. The play handlers start either a bundled
 * raw video or a remote one, cached on the device when possible, and store a preference key in
 * playing. stop then sets that key to true in the "urincontrol" preferences when more than half
 * was watched, logs it through log30 and refreshes the marks with showMarks. While a video is
 * open, the rotate flag lets onConfigurationChanged switch between a full-screen landscape size
 * and the 4:3 portrait size computed in onCreate. onResume rebuilds the layout if onCreate failed,
 * resets the menu to closed and attaches a scroll listener that logs once per visit.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import java.io.File;

public class StressActivity extends Activity {

    /**
     * Tracks whether the side menu is shown; toggleMenu flips it and onResume resets it to false
     * along with the menu's margin.
     */
    Boolean menuOpen = false;
    Boolean popup = false;
    /**
     * Set only by play1 and cleared at the end of stop, so the random tip dialog is skipped for
     * that one video.
     */
    Boolean noPopup = false;
    AppData data;
    /**
     * Shared with the scroll listener so that at most one scroll log is sent per visit; onResume
     * resets it before attaching a new listener.
     */
    Boolean scrollLogged = false;
    ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * True from the moment a video starts until stop. While true, onConfigurationChanged resizes
     * the video for the new orientation; while false, it forces portrait.
     */
    boolean rotate = false;
    /**
     * Preference key of the video that was last started, such as "stress4"; stop writes it as true
     * and then clears it so the same viewing is counted once.
     */
    String playing;
    /**
     * Address of the last remote video, read by mOnErrorListener to know which cached copy to
     * delete and replay.
     */
    String cacheUrl = null;

    /**
     * Screen size in pixels, read once when the layout is built and reused for every later resize,
     * so the swapped pair serves as the landscape size.
     */
    int displayWidth;
    int displayHeight;
    /**
     * Height of a 4:3 box at full screen width, computed with integer division first; for a width
     * of 1080 it is (1080/4)*3 = 810, and a width of 1081 also gives 810.
     */
    int smallHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflating the layout throws, a dialog is shown and the method returns with no content
        // view; onResume detects this through the missing menu and tries again.
        try {
            setContentView(R.layout.stress);
        } catch(Exception exception) {
            exception.printStackTrace();

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("URinControl")
                    .setMessage("Error: Out of Memory")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            return;
        }

        VideoViewCustom videoView = (VideoViewCustom) findViewById(R.id.videoView);

        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;

        // Portrait video size: full width with a 4:3 height, the same size onConfigurationChanged
        // restores when not in landscape.
        smallHeight = (displayWidth/4)*3;
        videoView.setDimensions(displayWidth, smallHeight);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches the shared AppData instance and gives it the application context on every
        // resume; stop later asks it for a random tip.
        data = AppData.getInstance();
        data.setDB(getApplicationContext());

        LinearLayout ll = (LinearLayout) findViewById(R.id.menu);

        // A null menu means the layout was never set, because the inflate in onCreate failed, so
        // inflation and the video sizing are repeated here before the menu is touched.
        if(ll == null) {
            try {
                setContentView(R.layout.stress);
            } catch(Exception exception) {
                exception.printStackTrace();

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("URinControl")
                        .setMessage("Error: Out of Memory")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

                // A second failure leaves the screen without views, so the rest of the method,
                // which needs the menu and scroll view, is skipped.
                return;
            }

            VideoViewCustom videoView = (VideoViewCustom) findViewById(R.id.videoView);

            displayWidth  = getResources().getDisplayMetrics().widthPixels;
            displayHeight = getResources().getDisplayMetrics().heightPixels;

            smallHeight = (displayWidth/4)*3;
            videoView.setDimensions(displayWidth, smallHeight);

            // The menu is looked up again because the earlier lookup ran before the layout
            // existed.
            ll = (LinearLayout) findViewById(R.id.menu);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The menu starts 180 dp wide with a -170 dp left margin, which leaves a 10 dp strip in
        // view; toggleMenu keeps that width, so the strip stays after closing.
        params.width  = dpToPixels(180);
        params.setMargins(dpToPixels(-170),0,0,0);

        ll.setLayoutParams(params);

        // Resetting the flag together with the margin keeps toggleMenu in step, so the first tap
        // after returning always opens the menu.
        menuOpen = false;

        showMarks();

        // Cleared before the new listener is attached, so the first scroll of this visit is logged
        // even if one was logged on an earlier visit.
        scrollLogged = false;
        Client.sendLog("View information","Opent: onderdeel inspanning");

        ScrollView scroll = (ScrollView) findViewById(R.id.scrollview);

        // Each resume replaces the previous visit's scroll listener.
        scroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if(!scrollLogged) {
                    Client.sendLog("Scroll information", "Scrollt in: onderdeel inspanning");
                    scrollLogged = true;
                }

            }
        };
        scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

    }

    /**
     * Toggles the side menu by moving its left margin between -170 dp (closed) and 0 (shown).
     * menuOpen must stay in step with the margin or the next tap does the opposite.
     */
    public void toggleMenu(View v) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.menu);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = dpToPixels(180);

        // Only the left margin changes between the two states; width and height are rebuilt the
        // same way each time because a fresh LayoutParams replaces the old one.
        if(menuOpen) {
            menuOpen = false;
            params.setMargins(dpToPixels(-170),0,0,0);
            ll.setLayoutParams(params);
        } else {
            menuOpen = true;
            params.setMargins(0, 0, 0, 0);
            ll.setLayoutParams(params);
        }
    }

    public void showMarks() {
        // Reads the same preferences file that stop writes to; a key that has never been written
        // reads as false, so its mark stays hidden.
        SharedPreferences prefs = this.getSharedPreferences("urincontrol", Context.MODE_PRIVATE);
        ImageView mark;

        // stress 1
        mark = (ImageView) findViewById(R.id.u1);
        // Each block pairs one mark view with one preference key and sets it to VISIBLE or GONE,
        // so a call also hides marks whose key has turned false; GONE also frees the layout space.
        if(prefs.getBoolean("stress1", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 2
        mark = (ImageView) findViewById(R.id.u2);
        if(prefs.getBoolean("stress2", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 3
        mark = (ImageView) findViewById(R.id.u3);
        if(prefs.getBoolean("stress3", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 4
        mark = (ImageView) findViewById(R.id.u4);
        if(prefs.getBoolean("stress4", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 5
        mark = (ImageView) findViewById(R.id.u5);
        if(prefs.getBoolean("stress5", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 6
        mark = (ImageView) findViewById(R.id.u6);
        if(prefs.getBoolean("stress6", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 7
        mark = (ImageView) findViewById(R.id.u7);
        if(prefs.getBoolean("stress7", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 8
        mark = (ImageView) findViewById(R.id.u8);
        if(prefs.getBoolean("stress8", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 9
        mark = (ImageView) findViewById(R.id.u9);
        if(prefs.getBoolean("stress9", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 10
        mark = (ImageView) findViewById(R.id.u10);
        if(prefs.getBoolean("stress10", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 11
        mark = (ImageView) findViewById(R.id.u11);
        if(prefs.getBoolean("stress11", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 12
        mark = (ImageView) findViewById(R.id.u12);
        if(prefs.getBoolean("stress12", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 13
        mark = (ImageView) findViewById(R.id.u13);
        if(prefs.getBoolean("stress13", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 14
        mark = (ImageView) findViewById(R.id.u14);
        if(prefs.getBoolean("stress14", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 15
        mark = (ImageView) findViewById(R.id.u15);
        if(prefs.getBoolean("stress15", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 16
        mark = (ImageView) findViewById(R.id.u16);
        if(prefs.getBoolean("stress16", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 17
        mark = (ImageView) findViewById(R.id.u17);
        if(prefs.getBoolean("stress17", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 18
        mark = (ImageView) findViewById(R.id.u18);
        if(prefs.getBoolean("stress18", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 19
        mark = (ImageView) findViewById(R.id.u19);
        if(prefs.getBoolean("stress19", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 21
        mark = (ImageView) findViewById(R.id.u21);
        if(prefs.getBoolean("stress21", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 22
        mark = (ImageView) findViewById(R.id.u22);
        if(prefs.getBoolean("stress22", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 23
        mark = (ImageView) findViewById(R.id.u23);
        if(prefs.getBoolean("stress23", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 26
        mark = (ImageView) findViewById(R.id.u26);
        if(prefs.getBoolean("stress26", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 27
        mark = (ImageView) findViewById(R.id.u27);
        if(prefs.getBoolean("stress27", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 28
        mark = (ImageView) findViewById(R.id.u28);
        if(prefs.getBoolean("stress28", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 29
        mark = (ImageView) findViewById(R.id.u29);
        if(prefs.getBoolean("stress29", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 30
        mark = (ImageView) findViewById(R.id.u30);
        if(prefs.getBoolean("stress30", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 31
        mark = (ImageView) findViewById(R.id.u31);
        if(prefs.getBoolean("stress31", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 32
        mark = (ImageView) findViewById(R.id.u32);
        if(prefs.getBoolean("stress32", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 33
        mark = (ImageView) findViewById(R.id.u33);
        if(prefs.getBoolean("stress33", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // stress 34
        mark = (ImageView) findViewById(R.id.u34);
        if(prefs.getBoolean("stress34", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // audio 14
        mark = (ImageView) findViewById(R.id.a14);
        if(prefs.getBoolean("audio14", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }

        // audio 15
        mark = (ImageView) findViewById(R.id.a15);
        if(prefs.getBoolean("audio15", false)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the text box that bib1 opened and clears the popup flag that bib1 set.
     */
    public void closeBox(View v) {
        LinearLayout ll = (LinearLayout)findViewById(R.id.box);
        ll.setVisibility(View.GONE);
        popup = false;
    }

    /**
     * Shows the text box and loads a bundled HTML page from the app's assets into the web view
     * inside it.
     */
    public void bib1(View v) {
        popup = true;
        LinearLayout ll = (LinearLayout)findViewById(R.id.box);
        ll.setVisibility(View.VISIBLE);
        MyWebView wv = (MyWebView)findViewById(R.id.bib);
        // Before each load the web view is given the box view, a cleared scroll flag and the name
        // to log with, then the opening itself is logged.
        wv.box = (LinearLayout)findViewById(R.id.box);
        wv.loadUrl("file:///android_asset/stress1.html");
        wv.scrollLogged = false;
        wv.scrollName = "wat is inspanningsincontinentie?";
        Client.sendLog("View information ","Opent: wat is inspanningsincontinentie?");

    }

    /**
     * Plays a bundled raw video and sets noPopup, so stopping this video shows no tip dialog.
     */
    public void play1(View v) {
        noPopup = true;
        playVideo(R.raw.urincontrol_3_niveau_bepalen_klein);
        playing = "stress1";
    }

    public void play2(View v) {
        // Bundled videos go through playVideo, which leaves the requested orientation unchanged,
        // while remote ones go through playCachedVideo, which enables sensor rotation.
        playVideo(R.raw.klein2);
        playing = "stress2";
    }

    public void play3(View v) {
        playVideo(R.raw.v3_1_klein);
        playing = "stress3";
    }

    public void play4(View v) {
        // The key stored in playing after the call is the one stop writes and showMarks reads, so
        // it must match the key tested for this video's mark.
        playCachedVideo("http://videohost.example/appvideos/3-2.mp4");
        playing = "stress4";
    }

    public void play5(View v) {
        playCachedVideo("http://videohost.example/appvideos/3-3.mp4");
        playing = "stress5";
    }

    public void play6(View v) {
        playCachedVideo("http://videohost.example/appvideos/4-1.mp4");
        playing = "stress6";
    }

    public void play7(View v) {
        playCachedVideo("http://videohost.example/appvideos/4-2_klein.mp4");
        playing = "stress7";
    }

    public void play8(View v) {
        playCachedVideo("http://videohost.example/appvideos/4-3_klein.mp4");
        playing = "stress8";
    }

    public void play9(View v) {
        playCachedVideo("http://videohost.example/appvideos/5-1_klein.mp4");
        playing = "stress9";
    }

    public void play10(View v) {
        playCachedVideo("http://videohost.example/appvideos/5-2_klein.mp4");
        playing = "stress10";
    }

    public void play11(View v) {
        playCachedVideo("http://videohost.example/appvideos/5-3_klein.mp4");
        playing = "stress11";
    }

    public void play12(View v) {
        playCachedVideo("http://videohost.example/appvideos/6-1_klein.mp4");
        playing = "stress12";
    }

    public void play13(View v) {
        playCachedVideo("http://videohost.example/appvideos/6-2_klein.mp4");
        playing = "stress13";
    }

    public void play14(View v) {
        playCachedVideo("http://videohost.example/appvideos/6-3_klein.mp4");
        playing = "stress14";
    }

    public void play15(View v) {
        playCachedVideo("http://videohost.example/appvideos/7-1_klein.mp4");
        playing = "stress15";
    }

    public void play16(View v) {
        playCachedVideo("http://videohost.example/appvideos/7-2_klein.mp4");
        playing = "stress16";
    }

    public void play17(View v) {
        playCachedVideo("http://videohost.example/appvideos/7-3_klein.mp4");
        playing = "stress17";
    }

    public void play18(View v) {
        playCachedVideo("http://videohost.example/appvideos/8-1_zonder_klein.mp4");
        playing = "stress18";
    }

    public void play19(View v) {
        playCachedVideo("http://videohost.example/appvideos/8-2_zonder_klein.mp4");
        playing = "stress19";
    }

    public void play20(View v) {
        playing = "stress20";
    }

    public void play21(View v) {
        playCachedVideo("http://videohost.example/appvideos/8-1_met_hanebalk_klein.mp4");
        playing = "stress21";
    }

    public void play22(View v) {
        playCachedVideo("http://videohost.example/appvideos/8-2_met_hanebalk_klein.mp4");
        playing = "stress22";
    }

    public void play23(View v) {
        playCachedVideo("http://videohost.example/appvideos/8-3_met_hanebalk_klein.mp4");
        playing = "stress23";
    }

    public void play24(View v) {
        playing = "stress24";
    }

    public void play25(View v) {
        playing = "stress25";
    }

    public void play26(View v) {
        playCachedVideo("http://videohost.example/appvideos/9-3_klein.mp4");
        playing = "stress26";
    }

    public void play27(View v) {
        playCachedVideo("http://videohost.example/appvideos/10-1_klein.mp4");
        playing = "stress27";
    }

    public void play28(View v) {
        playCachedVideo("http://videohost.example/appvideos/10-2_klein.mp4");
        playing = "stress28";
    }

    public void play29(View v) {
        playCachedVideo("http://videohost.example/appvideos/10-3_klein.mp4");
        playing = "stress29";
    }

    public void play30(View v) {
        playCachedVideo("http://videohost.example/appvideos/URinControl_4_Niveau%2011_klein.mp4");
        playing = "stress30";
    }

    public void play31(View v) {
        playCachedVideo("http://videohost.example/appvideos/URinControl_7_Hol_bol.mp4");
        playing = "stress31";
    }

    public void play32(View v) {
        playCachedVideo("http://videohost.example/appvideos/URinControl_8_links_rechts_klein.mp4");
        playing = "stress32";
    }

    public void play33(View v) {
        playCachedVideo("http://videohost.example/appvideos/URinControl_9_stilstand.mp4");
        playing = "stress33";
    }

    public void play34(View v) {
        playCachedVideo("http://videohost.example/appvideos/URinControl_6_einde_klein.mp4");
        playing = "stress34";
    }

    public void audio14(View v) {
        playCachedVideo("http://videohost.example/appvideos/Audio%20oefening%20lopen.mp4");
        playing = "audio14";
    }

    public void audio15(View v) {
        playCachedVideo("http://videohost.example/appvideos/Audio%20oefening%20traplopen.mp4");
        playing = "audio15";
    }

    /**
     * Turns a preference key into a readable lesson label and sends it to the log; for example
     * "stress26" maps to "Niveau 9-1". A key that matches none of the branches sends the message
     * with an empty label.
     */
    public void log30(String lesson) {
        String fase = "";

        if(lesson.equals("stress1"))
            fase = "Bepaal uw niveau";
        else if(lesson.equals("stress2"))
            fase = "Niveau 2-1";
        else if(lesson.equals("stress3"))
            fase = "Niveau 2-2";
        else if(lesson.equals("stress4"))
            fase = "Niveau 2-3";
        else if(lesson.equals("stress5"))
            fase = "Niveau 3-1";
        else if(lesson.equals("stress6"))
            fase = "Niveau 3-2";
        else if(lesson.equals("stress7"))
            fase = "Niveau 3-3";
        else if(lesson.equals("stress8"))
            fase = "Niveau 4-1";
        else if(lesson.equals("stress9"))
            fase = "Niveau 4-2";
        else if(lesson.equals("stress10"))
            fase = "Niveau 4-3";
        else if(lesson.equals("stress11"))
            fase = "Niveau 5-1";
        else if(lesson.equals("stress12"))
            fase = "Niveau 5-2";
        else if(lesson.equals("stress13"))
            fase = "Niveau 5-3";
        else if(lesson.equals("stress14"))
            fase = "Niveau 6-1";
        else if(lesson.equals("stress15"))
            fase = "Niveau 6-2";
        else if(lesson.equals("stress16"))
            fase = "Niveau 6-3";
        else if(lesson.equals("stress17"))
            fase = "Niveau 7-1";
        else if(lesson.equals("stress18"))
            fase = "Niveau 7-2";
        else if(lesson.equals("stress19"))
            fase = "Niveau 7-3";
        else if(lesson.equals("stress21"))
            fase = "Niveau 8-1";
        else if(lesson.equals("stress22"))
            fase = "Niveau 8-2";
        else if(lesson.equals("stress23"))
            fase = "Niveau 8-3";
        else if(lesson.equals("stress26"))
            fase = "Niveau 9-1";
        else if(lesson.equals("stress27"))
            fase = "Niveau 9-2";
        else if(lesson.equals("stress28"))
            fase = "Niveau 9-3";
        else if(lesson.equals("stress29"))
            fase = "Niveau 10-1";
        else if(lesson.equals("stress30"))
            fase = "Gefeliciteerd!";
        else if(lesson.equals("stress31"))
            fase = "Niveau 11: hol/bol";
        else if(lesson.equals("stress32"))
            fase = "Niveau 12: links/rechts";
        else if(lesson.equals("stress33"))
            fase = "Niveau 13: stilstand";
        else if(lesson.equals("audio14"))
            fase = "Niveau 14: lopen";
        else if(lesson.equals("audio15"))
            fase = "Niveau 15: traplopen";
        else if(lesson.equals("stress34"))
            fase = "Einde programma";

        // Called by stop only after the watched-more-than-half check has passed, so one message is
        // sent per counted viewing.
        Client.sendLog("Start lesson pelvic floor exercise", "Bekijkt 30% of meer: "+fase);


    }

    /**
     * Closes the video panel and, if more than half of the current video was played, records the
     * lesson as seen before stopping playback and returning to portrait.
     */
    public void stop(View v) {

        VideoView vd = (VideoView) findViewById(R.id.videoView);
        LinearLayout linear = (LinearLayout) findViewById(R.id.video);
        linear.setVisibility(View.GONE);

        // Read before stopPlayback, which releases the player; after that the position would no
        // longer reflect how far the user got. For a 120000 ms video, a position of 60001 ms
        // counts and one of 60000 ms does not.
        if(vd.getCurrentPosition() > vd.getDuration()/2) {
            // playing is null after a counted viewing or before any video was started, so pressing
            // stop twice records the lesson once.
            if(playing != null) {
                SharedPreferences prefs = this.getSharedPreferences("urincontrol", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Log.d("urc", "set playing "+playing);
                log30(playing);
                editor.putBoolean(playing, true);
                // commit writes synchronously, so the showMarks call just below reads the new
                // value.
                editor.commit();
                playing = null;

                showMarks();
            }
        }

        vd.stopPlayback();
        vd.setBackgroundColor(Color.BLACK);
        // Puts back the play button image that playVideo and playCachedVideo cleared so the video
        // surface could show.
        vd.setBackgroundResource(R.drawable.playknop);

        // Clearing rotate before asking for portrait means the configuration change that follows
        // takes the branch that restores the small portrait size.
        rotate = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (!noPopup) {
            // No dialog is shown when AppData returns no tip.
            String tip = data.randomTip();

            if(tip != null) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Tip")
                        .setMessage(tip)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }

        // Reset on every stop, so only the stop that follows play1 skips the tip.
        noPopup = false;
    }

    /**
     * Plays a video bundled as a raw resource, identified by its resource id, in the shared video
     * view.
     */
    public void playVideo(int video) {

        rotate = true;


        VideoView vd = (VideoView) findViewById(R.id.videoView);
        // Removing the background lets the video surface show through; the completion listener
        // below restores the play button when the video ends on its own.
        vd.setBackgroundResource(0);
        vd.clearAnimation();

        LinearLayout linear = (LinearLayout) findViewById(R.id.video);
        linear.setVisibility(View.VISIBLE);
        // A new MediaController is created for each video and anchored to the view to give the
        // user playback controls.
        MediaController mc  = new MediaController(this);
        mc.setMediaPlayer(vd);
        mc.setAnchorView(vd);
        vd.setMediaController(mc);

        vd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoView vd = (VideoView) findViewById(R.id.videoView);
                vd.setBackgroundColor(Color.BLACK);
                vd.setBackgroundResource(R.drawable.playknop);
            }
        });

        // Builds an android.resource URI from the package name and the numeric resource id, which
        // is how VideoView is pointed at a raw resource.
        vd.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + video));
        vd.setBackgroundDrawable(null);
        vd.start();
    }

    /**
     * On a playback error the cached copy for cacheUrl is deleted and the same address is played
     * again, so a damaged cached file is replaced by a new cache or stream. Returning true marks
     * the error as handled. A stream gets no listener, so it fails with VideoView's own error.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int whatError, int extra) {

            FileCacher fc = new FileCacher();
            fc.delete(cacheUrl,getApplicationContext());

            playCachedVideo(cacheUrl);
            return true;
        }
    };

    /**
     * Plays a remote video from a local cached copy when FileCacher returns a file name, and
     * streams it from the address otherwise.
     */
    public void playCachedVideo(String videoUrl) {

        // Unlike playVideo, this also unlocks rotation so the user can turn the device for the
        // full-screen landscape layout; stop locks portrait again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        rotate = true;

        FileCacher fc = new FileCacher();
        // The returned name is taken as relative to the app's files directory; null means no
        // cached copy is available.
        String file = fc.cache(videoUrl, this);
        Uri path;

        if(file == null) {
            path = Uri.parse(videoUrl);
        } else {
            // Turns the cached file name into an absolute file URI inside getFilesDir.
            File videoFile = new File(this.getFilesDir(),file);
            path = Uri.fromFile(videoFile.getAbsoluteFile());
        }

        VideoView vd = (VideoView) findViewById(R.id.videoView);
        vd.setBackgroundResource(0);


        LinearLayout linear = (LinearLayout) findViewById(R.id.video);
        linear.setVisibility(View.VISIBLE);
        MediaController mc  = new MediaController(this);
        mc.setMediaPlayer(vd);
        mc.setAnchorView(vd);
        vd.setMediaController(mc);

        vd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoView vd = (VideoView) findViewById(R.id.videoView);
                vd.setBackgroundColor(Color.BLACK);
                vd.setBackgroundResource(R.drawable.playknop);
            }
        });

        // cacheUrl must be set before the error listener is attached, because the listener reads
        // it to know which cached file to delete and replay.
        cacheUrl = videoUrl;
        vd.setOnErrorListener(file == null ? null : mOnErrorListener);

        Log.d("URC", "playing video "+file);

        vd.setVideoURI(path);
        vd.start();
    }

    /**
     * While a video is open, landscape switches the window to full screen and sizes the video to
     * the swapped screen size, and portrait brings back the 4:3 box. With no video open, portrait
     * is forced back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);

        VideoViewCustom videoView = (VideoViewCustom) findViewById(R.id.videoView);

        if(rotate) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // displayWidth and displayHeight were read in portrait, so in landscape the height
                // is passed as the width; for a 1080 x 1920 screen the video becomes 1920 x 1080.
                videoView.setDimensions(displayHeight, displayWidth);
                // Both the view's dimensions and the surface buffer size are set, so the surface
                // matches the new view size.
                videoView.getHolder().setFixedSize(displayHeight,displayWidth);

            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                videoView.setDimensions(displayWidth,smallHeight);
                videoView.getHolder().setFixedSize(displayWidth,smallHeight);
            }
        } else {
            // Outside playback the screen is returned to portrait even if the device was turned,
            // and the video box keeps its portrait size.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            videoView.setDimensions(displayWidth,smallHeight);
            videoView.getHolder().setFixedSize(displayWidth,smallHeight);
        }
    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 before the cast to round. At
     * density 2.0, 180 gives 360.5 and becomes 360. The cast truncates toward zero, so -170 gives
     * -339.5 and becomes -339. The boxed Integer is unboxed, so a null argument throws.
     */
    public int dpToPixels(Integer dp) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return (int)(dp *(metrics.density)+0.5);
    }

    /**
     * The navigation handlers use FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing
     * instance of the target screen forward instead of starting a new one.
     */
    public void toSettings(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toGraphs(View v) {
        Intent intent = new Intent(this, GraphsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toPlasknop(View v) {
        Intent intent = new Intent(this, PlasknopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toQuestions(View v) {
        Intent intent = new Intent(this, QuestionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toStress(View v) {
        Intent intent = new Intent(this, StressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toUrgency(View v) {
        Intent intent = new Intent(this, UrgencyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toHome(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Unlike toHome, this sets no reorder flag, so an existing home screen is not brought forward
     * by it.
     */
    public void toHomeReset(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    public void toBekken(View v) {
        Intent intent = new Intent(this, BekkenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void toAfleiding(View v) {
        Intent intent = new Intent(this, AfleidingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * super is not called, so back does not finish this screen; it brings the home screen to the
     * front, and this screen stays in the task to be reordered forward later.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
