/*
 * Exists only to host an AlertPopup dialog fragment, shown as soon as the activity is created.
 * PopupService starts it for every reminder id except 1000.
 */
package nl.zenrofen.URincontrol;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class PopupActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("urii", "popmeup");
		// Construct our Dialog and show it
		AlertPopup dialog = new AlertPopup();
		dialog.show(getSupportFragmentManager(), "AlertPopup");
	}

	
}
