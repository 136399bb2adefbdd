/*
 * Posts the reminder notification asking the user to update their progress, but only when
 * recording has fallen behind. showNotification checks isUpToDate, which compares today with the
 * day after the last_recorded preference, then builds an auto-cancelling notification that opens
 * the habit list and optionally blinks the LED.
 */
package uk.zalvero.habitspro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import uk.zalvero.habitspro.util.HabitDateAdapter;

public class NotificationFacade {
    final static String title = "Habit Streak", text = "Update your progress... ";
    public static final String NOTIFICATION_LIGHT_ON = "notification_light";

    public static void showNotification(Context context) {
        NotificationManager nMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Same test as the mini widget: a record made yesterday or today counts as current, so
        // nothing is posted.
        if (!isUpToDate(context)) {
            Notification n;
            n = new Notification(R.drawable.notification, title, System.currentTimeMillis());
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            // The light is on unless the user has turned the notification_light preference off.
            boolean isLight = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_LIGHT_ON, true);
            if (isLight) n.flags |= Notification.FLAG_SHOW_LIGHTS;
            // Colour and 200 ms on, 200 ms off timing are set even when FLAG_SHOW_LIGHTS was not
            // added.
            n.ledARGB = 0xff00ff00;
            n.ledOnMS = 200;
            n.ledOffMS = 200;

            Intent toLaunch = new Intent(context, HabitList_.class);
            PendingIntent intentBack = PendingIntent.getActivity(context, 0, toLaunch, 0);
            n.setLatestEventInfo(context, title, text, intentBack);
            // A fixed id of 1 means each new reminder replaces the previous one rather than
            // stacking.
            nMan.notify(1, n);
        }
    }

    protected static boolean isUpToDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HabitDateAdapter today = new HabitDateAdapter();
        HabitDateAdapter lastRecordedDate = new HabitDateAdapter(prefs.getString("last_recorded", null));
        lastRecordedDate.incrementDay();
        return today.isLessThanOrEqualTo(lastRecordedDate);
    }
}
