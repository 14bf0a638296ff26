/*
 * Shows a reminder alert dialog whenever its broadcast receiver fires while the activity exists.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it lives only as long
 * as this activity.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class MyPopup extends Activity {

    private static final String LOG_TAG = "URinControl";
    public static final int NOTIFICATION_ID_RECEIVED = 4641;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();

        registerReceiver(mReceivedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate. An
        // activity destroyed with its receiver still registered would leak it.
        unregisterReceiver(mReceivedReceiver);
        super.onDestroy();
    }

    /**
     * Any broadcast that reaches this receiver shows the exercise-reminder dialog, whatever its
     * action.
     */
    private final BroadcastReceiver mReceivedReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            displayAlert();

        }

    };

    private void displayAlert() {

        // The dialog is built on the activity itself, and its Ok button does nothing beyond
        // dismissing it.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("URinControl")
                .setMessage("Vergeet u niet om uw oefening te doen?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

}
