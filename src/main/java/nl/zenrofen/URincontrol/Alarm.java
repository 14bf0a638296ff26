/*
 * Schedules daily repeating alarms at an "H:mm" time, and on each alarm starts PopupService while
 * a wake lock holds the device awake. setAlarm and cancelAlarm use alarmId as the PendingIntent
 * request code, so a cancel targets the alarm set under the same id.
 */
package nl.zenrofen.URincontrol;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Alarm extends WakefulBroadcastReceiver {
	 
	 /**
	  * The incoming intent, including its myId extra, is retargeted to PopupService and passed on
	  * unchanged.
	  */
	 @Override
	    public void onReceive(Context context, Intent intent){
		    Log.d("uri", "got alarm");
		 	ComponentName comp = new ComponentName(context.getPackageName(), PopupService.class.getName());
       	 
	        // Start the service, keeping the device awake while it is launching.
	        startWakefulService(context, (intent.setComponent(comp)));
	        setResultCode(Activity.RESULT_OK);
	 }

	 /**
	  * time must contain a colon with integer hour and minute parts. Otherwise split or parseInt
	  * throws before anything is scheduled.
	  */
	 public void setAlarm(Context context, String time, int alarmId)
	    {
	        // Split the time into hour and minute.
	        String[] parts = time.split(":");

	        int hour = Integer.parseInt(parts[0]);
	        int minute = Integer.parseInt(parts[1]);
	        
	        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);             
	        Intent i = new Intent(context, Alarm.class);
	        i.putExtra("myId", alarmId);
	        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same id, so calling
	        // again moves that alarm instead of adding a second one.
	        PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, i, PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        Calendar calendar = Calendar.getInstance();
	        calendar.set(Calendar.HOUR_OF_DAY, hour);
	        calendar.set(Calendar.MINUTE, minute);
	       
	        // add one day if time is before current time
	        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
	        	calendar.add(Calendar.DATE, 1);
	        }
	          
	        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

	        Date date = new Date();
	        date.setTime(calendar.getTimeInMillis());
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Log.d("urii", "alarm set to " + sdf.format(date));
	    }
	 public void cancelAlarm(Context context, int alarmId)
	    {
		 	Log.d("urii", "cancel alarms");
	        Intent intent = new Intent(context, Alarm.class);
	        // Builds an intent with the same component and request code as setAlarm, then hands it
	        // to AlarmManager.cancel.
	        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.cancel(sender);
	    }
}
