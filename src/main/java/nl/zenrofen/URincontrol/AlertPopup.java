/*
 * Shows the exercise reminder as an alert whose Ok button has no listener, so tapping it only
 * dismisses the dialog; any dismissal then finishes the hosting activity.
 */
package nl.zenrofen.URincontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The exercise reminder; closing it finishes the activity that hosts it.
 */
public class AlertPopup extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("URinControl")
				.setMessage("Vergeet u niet om uw oefening te doen?")
				.setPositiveButton("Ok", null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// getActivity() is null once the fragment is detached, and then there is nothing to
		// finish.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
