package uk.zalvero.habitspro;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.TimeZone;

/**
 * Lets the user pick a daily reminder hour, either as an app alarm or as a recurring calendar
 * event.
 */
public class SchedulerActivity extends AppCompatActivity implements View.OnClickListener {
    protected Spinner timeSpinner;
    protected Button setButton;
    protected Button cancelButton;
    protected Button calendarButton;
    protected TextView alarmStatusText;

    protected int alarmTime;
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheduler_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setButton = (Button) findViewById(R.id.set_time_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        calendarButton = (Button) findViewById(R.id.calendar_button);
        alarmStatusText = (TextView) findViewById(R.id.alarm_status_text);

        timeSpinner = (Spinner) findViewById(R.id.time_spinner);
        // The spinner position is treated as the hour of the day, with a default of 9.
        alarmTime = prefs.getInt("alarm_time", AlarmFacade.DEFAULT_ALARM_TIME);
        timeSpinner.setSelection(alarmTime);

        if (!prefs.getBoolean("alarm_set", false)) {
            alarmStatusText.setText("Reminder alarm not set");
        }

        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // CalendarContract needs API 14, so the calendar option is hidden on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            calendarButton.setOnClickListener(this);
        } else {
            calendarButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == setButton) {
            // Any old alarm is cancelled first, so only one reminder alarm is ever active.
            AlarmFacade.cancelAlarm(this);
            AlarmFacade.setAlarm(this, timeSpinner.getSelectedItemPosition());
            String timeSelection = (String) timeSpinner.getSelectedItem();
            Toast.makeText(this, "Reminder alarm set for: " + timeSelection, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else if (v == cancelButton) {
            AlarmFacade.cancelAlarm(this);
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == calendarButton) {
            int timePosition = timeSpinner.getSelectedItemPosition();
            setCalendarReminderFor(timePosition);
            setResult(RESULT_OK);
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void setCalendarReminderFor(int timePosition) {
        Date d = new Date();
        int h = d.getHours();
        int m = d.getMinutes();
        int s = d.getSeconds();

        // seconds remaining until midnight
        long alarmTime = ((24 - h) * 60 - m) * 60 - s;

        // The chosen hour is added to midnight, and the result is turned into milliseconds and
        // added to now. Example: at 22:30:00 with position 9, that is 5400 s to midnight plus
        // 32400 s, so 37800000 ms from now, which is tomorrow at 09:00.
        alarmTime = (alarmTime + (timePosition * 60 * 60)) * 1000l;
        alarmTime = alarmTime + System.currentTimeMillis();
        ContentResolver cr = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, alarmTime);
        values.put(CalendarContract.Events.TITLE, "Habit Streak");
        values.put(CalendarContract.Events.DESCRIPTION, "Report on your Habit Streak performance.");
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Always uses calendar id 1; no calendar lookup is done.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        values.put(CalendarContract.Events.DURATION, "+P0M");
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // No event is added when the device has no calendar with id 1.
        if (uri == null) {
            Toast.makeText(getApplicationContext(), "Unable to add reminder to Default Calendar", Toast.LENGTH_SHORT).show();
            return;
        }

        // get the event ID for the alarm
        long eventID = Long.parseLong(uri.getLastPathSegment());

        // A zero-minute alert reminder makes the event notify exactly at its start time.
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        reminders.put(CalendarContract.Reminders.MINUTES, 0);

        cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
        Toast.makeText(getApplicationContext(), "Reminder added to Default Calendar", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
    }
}
