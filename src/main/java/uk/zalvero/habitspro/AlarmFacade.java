package uk.zalvero.habitspro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * A class that encapsulates the setting of the daily reminder alarm.
 */
public class AlarmFacade {
	
	public static final String ALARM_SET = "alarm_set";
	public static final String ALARM_TIME = "alarm_time";
	public static final int DEFAULT_ALARM_TIME=9;
	
	/**
	 * A convenience method to call {@link #setAlarm(Context, int)} with the stored alarm hour (or the default one).
	 */
	public static boolean setAlarm(Context c) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		int alarmHour = preferences.getInt(ALARM_TIME,DEFAULT_ALARM_TIME);
		
		return setAlarm(c,alarmHour);
	}
	
	/**
	 * Sets the reminder alarms for the defined hour every day.
	 * @param c Context
	 */
	public static boolean setAlarm(Context c, int alarmHour) {
		// Valid hours are 0 to 23. Any other value throws before preferences or alarms change.
		if (alarmHour > 23 || alarmHour < 0) {
			throw new IllegalArgumentException("hour must be between 0 and 23 inclusive");
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefEd = prefs.edit();
		// The hour and the set flag are stored before scheduling, so the one-argument overload can
		// reschedule later with the same hour.
		prefEd.putInt(ALARM_TIME, alarmHour).putBoolean(ALARM_SET, true).commit();
		
		AlarmManager mgr=(AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		
		
		//Find out how many seconds until the required hour of next day
		Date d = new Date(); //Current Date
		int h = d.getHours();
		int m = d.getMinutes();
		int s = d.getSeconds();
		
		// Seconds left until midnight, for example at 14:30:15 this is ((24-14)*60-30)*60-15 =
		// 34185.
		long alarmTime = ((24-h)*60-m)*60 - s; //Seconds until midnight
		// Adds the alarm hour past midnight, so the first alarm is always on the next day, even
		// when that hour has not yet come today. With hour 9 this gives (34185+32400)*1000 ms.
		alarmTime=(alarmTime+alarmHour*60*60)*1000L; //Add seconds until alarm hour (in milliseconds)
		
		//Use elapsed Realtime rather than RTC so it doesn't go off immediately if set later that day
		alarmTime+=SystemClock.elapsedRealtime();
		
		Uri uri = Uri.parse("habittracking://reminder");
		Intent i=new Intent(c, OnAlarmReceiver.class);
		i.putExtra(ALARM_SET, true);
		i.putExtra(ALARM_TIME, alarmHour);
		i.setData(uri);
		// The cancel path builds the same component, data URI and request code 0, so that this
		// PendingIntent matches it there. Extras play no part in matching.
		PendingIntent pi=PendingIntent.getBroadcast(c, 0, i, 0);
		
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pi);
		
		return true;
	}
	
	/**
	 * Cancels the Alarm
	 * @param c Context
	 */
	public static boolean cancelAlarm(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Only the flag is cleared. The stored hour stays, so a later setAlarm(Context) restores
		// it.
		prefs.edit().putBoolean(ALARM_SET, false).commit();

		AlarmManager mgr=(AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		
		Uri uri = Uri.parse("habittracking://reminder");
		Intent i = new Intent(c, OnAlarmReceiver.class);
		i.putExtra(ALARM_SET, false);
		i.putExtra(ALARM_TIME, prefs.getInt(ALARM_TIME,-1));
		i.setData(uri);
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, i, 0);

		// Cancels only alarms whose intent matches the one built in setAlarm.
		mgr.cancel(pi);
		
		return true;
	}

}
