/*
 * Renders the larger home-screen widget with two lines naming the habit with the longest and the
 * shortest current streak. onUpdate runs grabData to fill bestText and worstText from the
 * database, then writes both strings into every widget instance and makes a tap open the habit
 * list. onReceive maps FORCE_WIDGET_UPDATE to an onUpdate over all placed instances of this
 * provider, so other code can refresh it by broadcasting that action.
 */
package uk.zalvero.habitspro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class HabitStreakWidgetReceiver extends AppWidgetProvider {

	/**
	 * Filled by grabData; if the database throws, they keep the previous update's text, or stay
	 * null in a fresh instance.
	 */
	private String bestText, worstText;
	private SharedPreferences prefs;

    public static String FORCE_WIDGET_UPDATE = "uk.zalvero.habitspro.FORCE_WIDGET_UPDATE";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);

        grabData(context);

        Intent i = new Intent(context, HabitList_.class);
        // Built once with request code 0 and no flags, and attached to every instance in the loop.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        for (int k = 0; k<appWidgetIds.length; k++) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setTextViewText(R.id.widget_best_text, bestText);
            views.setTextViewText(R.id.widget_worst_text, worstText);

            /* Attach action listners to buttons */
            views.setOnClickPendingIntent(R.id.widget_open_app_button, pi);

            appWidgetManager.updateAppWidget(appWidgetIds[k], views);
        }
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (FORCE_WIDGET_UPDATE.equals(intent.getAction())) {
            ComponentName cn = new ComponentName(context, HabitStreakWidgetReceiver.class);
            AppWidgetManager aWM = AppWidgetManager.getInstance(context);
            int[] ids = aWM.getAppWidgetIds(cn);
            onUpdate(context, aWM, ids);
        }
    }

    private void grabData(Context ctx) {
        try {
            HabitsDb db = new HabitsDb(ctx);
            db.open();
            db.setOrder(HabitsDb.STREAK);
            Cursor c = db.fetchAllHabits();
            // An empty table skips the cursor reads and shows a fixed message in the worst line
            // with the best line blank.
            if (c.getCount() > 0) {
                int nameCol = c.getColumnIndex("name");
                int daysCol = c.getColumnIndex("days_so_far");

                // The first and last rows are labelled best and worst because STREAK order sorts by
                // streak length, longest first.
                c.moveToFirst();
                // With a single habit the first and last rows are the same, so both lines name it.
                int bestDays = c.getInt(daysCol);
                String bestName = c.getString(nameCol);
                // Only exactly 1 takes the singular, so a streak of 0 reads "0 days of".
                String bestDaysModifier;
                if (bestDays == 1)
                    bestDaysModifier = " day of ";
                else
                    bestDaysModifier = " days of ";
                c.moveToLast();
                int worstDays = c.getInt(daysCol);
                String worstName = c.getString(nameCol);
                String worstDaysModifier;
                if (worstDays == 1)
                    worstDaysModifier = " day of ";
                else
                    worstDaysModifier = " days of ";
                c.close();
                db.close();

                // Example: rows (Read, 12) first and (Walk, 1) last give "Best: 12 days of Read"
                // and "Worst: 1 day of Walk".
                bestText = "Best: " + bestDays + bestDaysModifier + bestName;
                worstText = "Worst: " + worstDays + worstDaysModifier + worstName;
            } else {
                c.close();
                db.close();
                bestText = "";
                worstText = "No Habits Added.";
            }
        } catch (Exception e) {
            // no data, so leave text fields blank.
        }
    }
}
