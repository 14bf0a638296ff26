/*
 * Handles a reminder alarm intent on the IntentService worker thread. It marks AppData as showing
 * a popup, then opens Popup2Activity when the "myId" extra is 1000 and PopupActivity for any other
 * id. When another app is in front, it also posts a notification with sound that leads back to
 * HomeActivity. The wake lock taken for the alarm is released through Alarm once the intent is
 * handled.
 */
package nl.zenrofen.URincontrol;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public class PopupService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "URinControl";

	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;

	  public PopupService()
	  {
	    super("PopupService");
	  }

	  @Override
	  protected void onHandleIntent(Intent intent)
	  {
	    // Only the first entry of the running-task list is checked, to see whether this app is
	    // currently in front; an empty list counts as another app in front.
	    ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
	    AppData.getInstance().popup = true;
	    // getExtras() must return a non-null Bundle here or this line throws. A missing "myId"
	    // reads as 0 and so picks PopupActivity.
	    int id = intent.getExtras().getInt("myId");
	    
	    Boolean shownAsPopup = false;
	    if (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(this.getPackageName()))
	    	{
		    	if (id == 1000) {
		    		Intent popup = new Intent(this, Popup2Activity.class);
		    	    // NEW_TASK is required to start an activity from a service context.
		    	    popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    startActivity(popup);
		    	}
		    	else {
		    		Intent popup = new Intent(this, PopupActivity.class);
			    	popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(popup);
		    	}
	    		shownAsPopup = true;
	    	}
	    if(!shownAsPopup) {
	    	sendNotification();
	    	if (id == 1000) {
	    		Intent popup = new Intent(this, Popup2Activity.class);
	    	    popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    startActivity(popup);
	    	}
	    	else {
	    		Intent popup = new Intent(this, PopupActivity.class);
		    	popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(popup);
	    	}
	    }
	    /*
	     * Release the wake lock held for this alarm
	     */
	    Alarm.completeWakefulIntent(intent);
	}
	
	private void sendNotification() {
		// The time cast to int serves as the PendingIntent request code, so each notification gets
		// its own intent. The notification id is fixed, so a new reminder replaces one that is
		// still showing.
		int uniqueId = (int) System.currentTimeMillis();
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(getApplicationContext(),
				HomeActivity.class);

		// CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity instead of stacking another
		// one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = PendingIntent.getActivity(this, uniqueId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder b = new NotificationCompat.Builder(
				getApplicationContext())
				.setSmallIcon(R.drawable.icon72)
				.setContentTitle("URinControl")
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText("Vergeet u niet om uw oefening te doen?"))
				.setContentText("Vergeet u niet om uw oefening te doen?")
				.setAutoCancel(true);
		b.setSound(notificationSound);
		b.setContentIntent(intent);
		mNotificationManager.notify(NOTIFICATION_ID, b.build());
	}
	  
}
