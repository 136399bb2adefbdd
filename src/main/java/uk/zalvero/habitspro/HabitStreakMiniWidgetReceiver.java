/*
 * Renders the small home-screen widget, which shows either the count and summed length of active
 * streaks or, when recording is behind, the last recorded date and the number of habits. onUpdate
 * fills the totals with grabData, then for each widget id calls isUpToDate, which reads the
 * preferences field onUpdate set first and also fills ppDate. onReceive turns the
 * FORCE_WIDGET_UPDATE broadcast into a full onUpdate of every placed instance. Fields carry
 * results between these calls, so they hold whatever the last onUpdate computed.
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

import uk.zalvero.habitspro.util.HabitDateAdapter;

public class HabitStreakMiniWidgetReceiver extends AppWidgetProvider {

	/**
	 * Stays empty unless isUpToDate found a last_recorded value, so the behind layout then shows a
	 * blank date.
	 */
	private String ppDate = "";
	private int totalHabits, totalStreaks, totalOfStreaks;
	private SharedPreferences prefs;
	boolean upToDate = false;

    public static String FORCE_WIDGET_UPDATE = "uk.zalvero.habitspro.mini.FORCE_WIDGET_UPDATE";
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        grabData(context);

        Intent i = new Intent(context, HabitList_.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        for (int k = 0; k<appWidgetIds.length; k++) {
            // Streak numbers are shown when recording is current or when no habit has a streak;
            // only a stale record with at least one streak switches to the date-and-count layout.
            if (!isUpToDate(context) && totalStreaks > 0)
                upToDate = false;
            else
                upToDate = true;

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mini_widget_layout);
            if (upToDate) {
                views.setTextViewText(R.id.mini_streaks_count, Integer.toString(totalStreaks));
                views.setTextViewText(R.id.mini_streaks_total, Integer.toString(totalOfStreaks));
                views.setTextViewText(R.id.mini_last_udpated, "");
                views.setTextViewText(R.id.mini_update_count, "");
            } else {
                views.setTextViewText(R.id.mini_streaks_count, "");
                views.setTextViewText(R.id.mini_streaks_total, "");
                views.setTextViewText(R.id.mini_last_udpated, ppDate);
                views.setTextViewText(R.id.mini_update_count, Integer.toString(totalHabits));
            }

            /* Attach action listners to buttons */
            views.setOnClickPendingIntent(R.id.widget_open_app_button, pi);

            appWidgetManager.updateAppWidget(appWidgetIds[k], views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Other broadcasts, including the standard widget update, are handled by the superclass
        // call above, which dispatches to onUpdate.
        if (FORCE_WIDGET_UPDATE.equals(intent.getAction())) {
            ComponentName cn = new ComponentName(context, HabitStreakMiniWidgetReceiver.class);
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
            // Totals are reset before reading so repeated updates don't accumulate; if the
            // database throws partway, the counts reached so far are kept and shown.
            totalOfStreaks = 0;
            totalStreaks = 0;
            totalHabits = c.getCount();

            int daysCol = c.getColumnIndex("days_so_far");
            c.moveToFirst();
            int days = 0;
		    // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
		    // and both totals stay 0. Example: streaks of 3, 0 and 5 days give totalStreaks 2 and
		    // totalOfStreaks 8.
		    while(!c.isAfterLast()) {
                days = c.getInt(daysCol);
                if (days > 0) {
                    totalStreaks++;
                    totalOfStreaks += days;
                }
			    c.moveToNext();		
		    }
		    c.close();
		    db.close();
        } catch (Exception e) {
            // database unavailable; show whatever was gathered
        }
    }

    /**
     * Up to date means today is no later than the day after last_recorded; e.g. if incrementDay
     * moves a record on the 10th to the 11th, today being the 11th passes and the 12th fails. With
     * no record at all it returns true and leaves ppDate unchanged.
     */
    protected boolean isUpToDate(Context context) {
        HabitDateAdapter today = new HabitDateAdapter();
        boolean upToDate;
        if(prefs.getString("last_recorded", null) == null){
            // does not test the date
            today.decrementDate();
            upToDate = true;
        }
        else{
            HabitDateAdapter lastRecordedDate = new HabitDateAdapter(prefs.getString("last_recorded", null));
            ppDate = lastRecordedDate.shortPrettyPrintDate(context);
            lastRecordedDate.incrementDay();
            upToDate = today.isLessThanOrEqualTo(lastRecordedDate);
        }
        return upToDate;
    }
}
