/*
 * Checks the reminders: the scheduler screen sets and cancels a daily alarm and adds a repeating
 * calendar event, the alarm's broadcast posts a notification only when a report is due, and a boot
 * broadcast sets the alarm again from stored settings. alarms() and notifications() read
 * Robolectric shadows of the system alarm and notification services, while the ALARM_SET flag in
 * shared preferences links the screen, the alarm code and the boot handling.
 */
package uk.zalvero.habitspro;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static int notifications() {
        // Counts posted notifications through the notification manager's shadow.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void dailyReminderIsSetForTheChosenHourAndCancelled() {
        SchedulerActivity scheduler = Robolectric.buildActivity(SchedulerActivity.class).setup().get();
        assertEquals("Reminder alarm not set", ((TextView) scheduler.findViewById(R.id.alarm_status_text)).getText().toString());
        ((Spinner) scheduler.findViewById(R.id.time_spinner)).setSelection(7);
        // Spinner position 7 is the 07:00 entry, as the toast confirms.
        scheduler.findViewById(R.id.set_time_button).performClick();
        assertEquals("Reminder alarm set for: 07:00", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean(AlarmFacade.ALARM_SET, false));

        // The alarm repeats daily on the elapsed-realtime clock, so the lines below turn its
        // trigger into wall-clock time: now plus how far the trigger lies ahead of the current
        // elapsed time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(System.currentTimeMillis() + alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        assertEquals(7, fires.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, fires.get(Calendar.MINUTE));

        scheduler = Robolectric.buildActivity(SchedulerActivity.class).setup().get();
        // Cancelling from a freshly built screen clears both the flag and the scheduled alarm.
        scheduler.findViewById(R.id.cancel_button).performClick();
        assertFalse(prefs().getBoolean(AlarmFacade.ALARM_SET, true));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void aDailyCalendarEventIsAddedOnlyWhenACalendarTakesIt() {
        SchedulerActivity scheduler = Robolectric.buildActivity(SchedulerActivity.class).setup().get();
        scheduler.findViewById(R.id.calendar_button).performClick();
        assertEquals("Reminder added to Default Calendar", ShadowToast.getTextOfLatestToast());
        // The first insert is the event, repeating daily, and the second is its reminder row.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
        assertEquals("FREQ=DAILY", inserts.get(0).getContentValues().getAsString(CalendarContract.Events.RRULE));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());

        // A provider whose insert returns null makes the event insert fail, and the screen reports
        // that with a different toast.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new NoCalendar());
        scheduler = Robolectric.buildActivity(SchedulerActivity.class).setup().get();
        scheduler.findViewById(R.id.calendar_button).performClick();
        assertEquals("Unable to add reminder to Default Calendar", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A calendar provider that has no calendar to take an event.
     */
    static class NoCalendar extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * A null Uri is what the caller gets back from a failed insert.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theAlarmPostsANotificationOnlyWhenProgressIsDue() throws Exception {
        // Sets the alarm for hour 9 and fires its pending intent by hand instead of waiting for
        // the trigger time.
        AlarmFacade.setAlarm(app(), 9);
        // With the last recorded day one day back nothing is due; two days back leaves a day to
        // report, and one notification appears.
        lastRecordedDaysAgo(1);
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(0, notifications());

        lastRecordedDaysAgo(2);
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(1, notifications());
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyWhenItWasSet() {
        // Without the ALARM_SET flag a boot sets no alarm.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(alarms().peekNextScheduledAlarm());

        // With the flag and a stored hour of 8, boot schedules the daily alarm again.
        prefs().edit().putBoolean(AlarmFacade.ALARM_SET, true).putInt(AlarmFacade.ALARM_TIME, 8).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
    }
}
