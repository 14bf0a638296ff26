/*
 * Runs a first-use questionnaire of four yes/no questions and plays two instructional videos. Each
 * answer is kept in q1 to q4, where 0 means unanswered, 1 means no and 2 means yes. The ja/nee
 * handlers set the answer, swap the two button backgrounds and show question 4 only while
 * questions 1 and 2 are both yes. opslaan checks the answers, records registration in shared
 * preferences, sends them through Client.uploadFirst and opens HomeActivity. Playing a video sets
 * rotate and allows sensor rotation, and onConfigurationChanged then sizes VideoViewCustom to full
 * screen in landscape or to a 4:3 strip in portrait.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class FirstActivity extends Activity {


    /**
     * Set on each resume from the AppData singleton, which is then given the application context.
     */
    AppData data;

    /**
     * Answer per question: 0 unanswered, 1 no, 2 yes.
     */
    int q1, q2, q3, q4;
    Boolean menuOpen = false;
    /**
     * smallHeight is the 4:3 height for the full width. The division happens first, so width 1080
     * gives 810 and width 1079 gives 807.
     */
    int displayWidth, displayHeight, smallHeight;




    /**
     * True while a video is shown. onConfigurationChanged follows rotation only while this is set
     * and otherwise forces portrait again.
     */
    boolean rotate = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);
        // Every new instance starts with all four questions unanswered.
        q1 = 0;
        q2 = 0;
        q3 = 0;
        q4 = 0;
        VideoViewCustom video;
        video = (VideoViewCustom) findViewById(R.id.videoView);
        displayWidth=getResources().getDisplayMetrics().widthPixels;
        displayHeight=getResources().getDisplayMetrics().heightPixels;
        // Sizes are taken once here, and landscape later reuses them swapped.
        smallHeight = displayWidth /4*3;
        video.setDimensions(displayWidth, smallHeight);
    }








    @Override
    protected void onResume() {

        super.onResume();
        data = AppData.getInstance();
        data.setDB(getApplicationContext());



        LinearLayout ly = (LinearLayout) findViewById(R.id.video);
        // The video panel starts hidden on every resume, so any playback left open is hidden.
        // Question 4 stays shown only while questions 1 and 2 are both yes.
        ly.setVisibility(LinearLayout.GONE);

        LinearLayout ly2 = (LinearLayout) findViewById(R.id.q4);
        ly2.setVisibility(q1 == 2 && q2 == 2 ? LinearLayout.VISIBLE : LinearLayout.GONE);

    }










    /**
     * The "dicht" background marks the chosen button and "open" the other one, in every ja/nee
     * pair.
     */
    public void ja1(View v) {
        q1 = 2;
        Button ja = (Button) findViewById(R.id.ja1);
        Button nee = (Button) findViewById(R.id.nee1);
        ja.setBackgroundResource(R.drawable.button_dicht);
        nee.setBackgroundResource(R.drawable.button_open);

        // Question 4 appears only when the other question is already yes. ja2 makes the same check
        // on q1, so the order of answering does not matter.
        if(q2  == 2) {
            LinearLayout ly = (LinearLayout) findViewById(R.id.q4);
            ly.setVisibility(LinearLayout.VISIBLE);
        }
    }
    /**
     * Hides question 4 but keeps its answer; opslaan ignores q4 unless questions 1 and 2 are both
     * yes.
     */
    public void nee1(View v) {
        q1 = 1;
        Button ja = (Button) findViewById(R.id.ja1);
        Button nee = (Button) findViewById(R.id.nee1);
        ja.setBackgroundResource(R.drawable.button_open);
        nee.setBackgroundResource(R.drawable.button_dicht);

        LinearLayout ly = (LinearLayout) findViewById(R.id.q4);
        ly.setVisibility(LinearLayout.GONE);
    }

    public void ja2(View v) {
        q2 = 2;
        Button ja = (Button) findViewById(R.id.ja2);
        Button nee = (Button) findViewById(R.id.nee2);
        ja.setBackgroundResource(R.drawable.button_dicht);
        nee.setBackgroundResource(R.drawable.button_open);

        if(q1  == 2) {
            LinearLayout ly = (LinearLayout) findViewById(R.id.q4);
            ly.setVisibility(LinearLayout.VISIBLE);
        }
    }
    public void nee2(View v) {
        q2 = 1;
        Button ja = (Button) findViewById(R.id.ja2);
        Button nee = (Button) findViewById(R.id.nee2);
        ja.setBackgroundResource(R.drawable.button_open);
        nee.setBackgroundResource(R.drawable.button_dicht);

        LinearLayout ly = (LinearLayout) findViewById(R.id.q4);
        ly.setVisibility(LinearLayout.GONE);
    }



    /**
     * Questions 3 and 4 change only their own buttons, not what is shown.
     */
    public void ja3(View v) {
        q3 = 2;
        Button ja = (Button) findViewById(R.id.ja3);
        Button nee = (Button) findViewById(R.id.nee3);
        ja.setBackgroundResource(R.drawable.button_dicht);
        nee.setBackgroundResource(R.drawable.button_open);
    }
    public void nee3(View v) {
        q3 = 1;
        Button ja = (Button) findViewById(R.id.ja3);
        Button nee = (Button) findViewById(R.id.nee3);
        ja.setBackgroundResource(R.drawable.button_open);
        nee.setBackgroundResource(R.drawable.button_dicht);
    }




    public void ja4(View v) {
        q4 = 2;
        Button ja = (Button) findViewById(R.id.ja4);
        Button nee = (Button) findViewById(R.id.nee4);
        ja.setBackgroundResource(R.drawable.button_dicht);
        nee.setBackgroundResource(R.drawable.button_open);
    }
    public void nee4(View v) {
        q4 = 1;
        Button ja = (Button) findViewById(R.id.ja4);
        Button nee = (Button) findViewById(R.id.nee4);
        ja.setBackgroundResource(R.drawable.button_open);
        nee.setBackgroundResource(R.drawable.button_dicht);
    }

    /**
     * Questions 1 to 3 must be answered, and question 4 only while it is shown. Example: 2, 1, 2
     * with q4 at 0 passes, but 2, 2, 1 with q4 at 0 shows the alert.
     */
    public void opslaan(View v) {
        Boolean complete = false;

        if(q1 > 0 && q2 > 0 && q3 > 0)
            complete = true;

        if(q1 == 2 && q2 == 2) {
            if(q4 == 0) {
                complete = false;
            }
        }




        if(!complete) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle("Error");
            alert.setMessage("Vul alle vragen in.");
            // The Ok button only closes the dialog; all answers stay as they were.
            alert.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        } else {

            // The flag is written before Client.uploadFirst is called, so it does not depend on
            // what that call does.
            SharedPreferences settings = getSharedPreferences("urincontrol", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("registered", true);
            editor.commit();

            // The stored token is passed on as read, null if it was never saved.
            String token = settings.getString("token", null);

            // Any value other than 2 is sent as "nee".
            String q1t = (q1 == 2) ? "ja" :  "nee";
            String q2t = (q2 == 2) ? "ja" :  "nee";
            String q3t = (q3 == 2) ? "ja" :  "nee";
            // Question 4 counts only while it is shown; unanswered (0) is sent as "aandrang", the
            // same as a no.
            String q4t = (q1 == 2 && q2 == 2 && q4 == 2) ? "activiteit" :  "aandrang";

            Client.uploadFirst(q1t, q2t, q3t, q4t, token);
            // Moves to the home screen after the upload is started.
            this.toHome(v);
        }

    }


    public void play1(View v) {

        playVideo(R.raw.urincontrol_1_klein);

    }

    public void play2(View v) {
        playVideo(R.raw.urincontrol_2_klein);
    }

    /**
     * Hides the panel, stops playback and shows the play image again. Clearing rotate and forcing
     * portrait makes the next configuration change take the portrait-only branch.
     */
    public void stop(View v) {

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        LinearLayout ly = (LinearLayout) findViewById(R.id.video);

        ly.setVisibility(LinearLayout.GONE);
        videoView.stopPlayback();
        videoView.setBackgroundColor(Color.BLACK);

        videoView.setBackgroundResource(R.drawable.playknop);
        rotate =false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Allows rotation and sets rotate before playback starts, so turning the device enlarges the
     * video.
     */
    public void playVideo(int video) {


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        rotate =true;
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The play-button background is removed so it does not cover the picture.
        videoView.setBackgroundResource(0);
        videoView.clearAnimation();



        LinearLayout ly = (LinearLayout) findViewById(R.id.video);
        ly.setVisibility(LinearLayout.VISIBLE);

        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView( videoView );
        videoView.setMediaController(mediaController);



        // When playback ends, the play image is shown again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                VideoView videoView = (VideoView) findViewById(R.id.videoView);

                videoView.setBackgroundColor(Color.BLACK);
                videoView.setBackgroundResource(R.drawable.playknop);
            }
        });

        // Builds an android.resource URI from the package name and the raw resource id.
        videoView.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/" + video));
        videoView.setBackgroundDrawable(null);


        videoView.start();

    }


    /**
     * Plays the cached copy when it exists, and otherwise streams from the URL while FileCacher
     * downloads it in the background. This sets rotate but leaves the requested orientation as it
     * is.
     */
    public void playCachedVideo(String url) {

        rotate = true;
        FileCacher fc = new FileCacher();
        String filename = fc.cache(url, this);
        Uri videoURI;

        if(filename == null) {
            videoURI = Uri.parse(url);
        } else {
            File outputFile = new File(this.getFilesDir(), filename);
            outputFile = outputFile.getAbsoluteFile();
            videoURI = Uri.fromFile(outputFile);
        }

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setBackgroundResource(0);


        LinearLayout ly = (LinearLayout) findViewById(R.id.video);
        ly.setVisibility(LinearLayout.VISIBLE);

        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView( videoView );
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoView videoView = (VideoView) findViewById(R.id.videoView);

                videoView.setBackgroundColor(Color.BLACK);
                videoView.setBackgroundResource(R.drawable.playknop);
            }
        });

        Log.d("URC", "playing video " + filename);
        videoView.setVideoURI(videoURI);

        videoView.start();

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VideoViewCustom video;
        video = (VideoViewCustom) findViewById(R.id.videoView);
        // Landscape swaps the stored sizes for full screen: with a 1080x1920 portrait display the
        // video becomes 1920x1080, and portrait goes back to 1080x810.
        if(rotate) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                video.setDimensions(displayHeight, displayWidth);

                video.getHolder().setFixedSize(displayHeight, displayWidth);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                video.setDimensions(displayWidth, smallHeight);
                video.getHolder().setFixedSize(displayWidth, smallHeight);



            }
        } else {


            // When no video is shown, rotation is undone by forcing portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            video.setDimensions(displayWidth, smallHeight);
            video.getHolder().setFixedSize(displayWidth, smallHeight);



        }

    }

    //convert dp to pixels
    public int dpToPixels(Integer dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, so 28.
        return (int) (dp * metrics.density + 0.5);
    }

    public void toHome(View v) {
        Intent myIntent = new Intent(this,
                HomeActivity.class);
        // Brings an existing HomeActivity to the front instead of starting another one.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen.
        finish();
    }
}
