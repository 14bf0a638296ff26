/*
 * Keeps the parent's dismiss handling but builds its own message and an Ok listener that starts
 * QuestionsActivity; the dialog then closes and the inherited onDismiss finishes the host.
 */
package nl.zenrofen.URincontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * The popup of the fixed 20:00 alarm: Ok opens today's exercise form.
 */
public class AlertPopup2 extends AlertPopup {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("URinControl")
				.setMessage("Vul de vragen over uw oefening van vandaag in.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), QuestionsActivity.class);
						// CLEAR_TOP brings an existing QuestionsActivity in the task to the front,
						// closing what sits above it, instead of stacking another copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				})
				.create();
	}
}
