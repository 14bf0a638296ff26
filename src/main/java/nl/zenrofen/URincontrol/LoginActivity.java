/*
 * Signs a user in from the login screen. login() reads the email and password fields and asks
 * Client.login for a token. An accepted token is stored in the "urincontrol" shared preferences,
 * and the user is then sent to HomeActivity or FirstActivity depending on the stored "registered"
 * flag. Empty fields or a rejected token only raise an alert dialog. onResume fetches the shared
 * AppData singleton and points it at the application context before any button handler runs.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class LoginActivity extends Activity {

    AppData data;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }

    @Override
    protected void onResume() {
        super.onResume();

        data = AppData.getInstance();
        data.setDB(getApplicationContext());
    }

    /**
     * Click handler for the login button. Both fields must be non-empty before Client.login is
     * called at all.
     */
    public void login(View view){
        EditText em = (EditText) findViewById(R.id.email);
        EditText pw = (EditText) findViewById(R.id.password);

        String email = em.getText().toString();
        String password = pw.getText().toString();

        if(email != null && !email.isEmpty() && password != null && !password.isEmpty()) {
            String t = Client.login(this, email, password);

            // Only the token's length goes to the log, or 0 when no token came back.
            Log.d("urc","token check |" + (t != null ? t.length() : 0) + "|");

            // A token counts as valid only when it is longer than six characters. For example, a
            // 5-character reply falls through to the error dialog.
            if(t != null && t != "" && t.length() > 6) {
                /* setLocalData */
                SharedPreferences tp = getApplicationContext().getSharedPreferences("urincontrol", MODE_PRIVATE);
                SharedPreferences.Editor te = tp.edit();
                te.putString("token", t);
                // commit() writes synchronously, so the token is stored before the next screen is
                // started.
                te.commit();

                // The flag defaults to false, so a device that never stored it is treated as a
                // first login and sent to FirstActivity after a log entry.
                Boolean bo = tp.getBoolean("registered", false);

                if(bo) {
                    Intent i = new Intent(this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
                else {
                    Client.sendLog("Login", "Logt eerste keer in met wachtwoord");
                    Intent i = new Intent(this, FirstActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            }
            else {
                new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("URinControl")
                    .setMessage("Login fout: probeer opnieuw.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            }
        }
        else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("URinControl")
                    .setMessage("Vul uw email adres en wachtwoord in.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onBackPressed(){
        // Back restarts this same activity with REORDER_TO_FRONT, so pressing back keeps the user
        // on the login screen.
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    public void nextScreen(View view) {

    }

}
