/*
 * Screen for a button that records an entry in the local database, with a slide-in side menu and a
 * set of navigation handlers. Each onResume refreshes the shared AppData instance, resets the menu
 * to its closed position and logs the screen view; plassen depends on that data field being set.
 * The menu is moved by rebuilding its layout params with a negative left margin. All navigation
 * methods start their target with REORDER_TO_FRONT, so an existing instance is brought forward
 * rather than stacked again.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlasknopActivity extends Activity {

    AppData data;

    Boolean menuOpen = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plasknop);
    }

    @Override
    protected void onResume() {
        super.onResume();

        data = AppData.getInstance();
        data.setDB(getApplicationContext());

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.menu);

        // Rebuilt on every resume so the menu always reappears closed, matching the menuOpen =
        // false below.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = dpToPixels(180);

        lp.setMargins(dpToPixels(-170), 0, 0, 0);
        mainLayout.setLayoutParams(lp);
        menuOpen = false;
        Client.sendLog("View information","Opent: plasknop");
    }

    /**
     * Click handler that saves the entry first, then queries the database with today's date string
     * before the confirmation dialog appears.
     */
    public void plassen(View view) {
        data.db.savePlassen();

        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date());

        data.db.getMinimalDifferenceFor(date);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Plasknop")
                .setMessage("Uw tijd is geregistreerd.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog goes straight to the graphs screen. Null is passed
                        // because toGraphs ignores its view argument.
                        toGraphs(null);
                    }
                })
                .show();

        Client.sendLog("Feedback plasknop","Drukt op plasknop");
    }
    
    /**
     * Opening sets the left margin to 0 so the 180dp menu slides fully into view; closing shifts
     * it back by -170dp, leaving the 10dp strip that onResume leaves.
     */
    public void toggleMenu(View view) {
    	LinearLayout mainLayout = (LinearLayout)findViewById(R.id.menu);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = dpToPixels(180);
    	if(menuOpen ) {
    		menuOpen = false;
            lp.setMargins(dpToPixels(-170), 0, 0, 0);
            mainLayout.setLayoutParams(lp);
    	}
    	else {
    		menuOpen = true;
            lp.setMargins(0,0,0, 0);
            mainLayout.setLayoutParams(lp);
    	}
    }

    /**
     * Converts density-independent pixels to pixels by adding 0.5 before the int cast. At density
     * 2.0, 180 gives 360.5 and then 360. Negative inputs truncate toward zero instead, so -170
     * gives -339.5 and then -339.
     */
    public int dpToPixels(Integer dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5);
    }

    public void toSettings(View view) {
        Intent i = new Intent(this, SettingsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    public void toGraphs(View view) {
        Intent i = new Intent(this, GraphsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    public void toPlasknop(View view) {
        Intent i = new Intent(this, PlasknopActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    public void toQuestions(View view) {
        Intent i = new Intent(this, QuestionsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    public void toStress(View view) {
        Intent i = new Intent(this, StressActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    public void toUrgency(View view) {
        Intent i = new Intent(this, UrgencyActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    public void toHome(View view) {
        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    public void toBekken(View view) {
        Intent i = new Intent(this, BekkenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    public void toAfleiding(View view) {
        Intent i = new Intent(this, AfleidingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
    
    @Override
    public void onBackPressed(){
        // Back always goes to the home screen rather than to the previous activity.
        Intent i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
}
