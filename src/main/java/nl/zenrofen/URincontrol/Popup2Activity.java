/*
 * Exists only to host an AlertPopup2 dialog fragment, which it shows as soon as the activity is
 * created.
 */
package nl.zenrofen.URincontrol;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class Popup2Activity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("urii", "popmeup");
		// Construct our Dialog and show it
		AlertPopup2 dialog = new AlertPopup2();
		dialog.show(getSupportFragmentManager(), "AlertPopup");
	}

	
}
