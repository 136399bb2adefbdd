/*
 * Stores habits and a last recorded day, then creates one large and one mini widget through
 * Robolectric's widget manager, which runs each receiver's update and keeps the views it produced.
 * The test reads texts from those views by id. It then changes the data and sends each receiver
 * its forced update broadcast, which only takes effect after the main looper drains, and checks
 * that both widgets were drawn again.
 */
package uk.zalvero.habitspro;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import uk.zalvero.habitspro.util.HabitDateAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Throws ClassCastException if the id is not a TextView in that widget.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheirCountsAndRedrawOnForcedUpdates() {
        addHabit("Run", "Did you run?", 5, 5, 5, 0, "");
        addHabit("Read", "Did you read?", 1, 1, 1, 0, "");
        // A last recorded day of yesterday is not overdue, so the mini widget shows counts rather
        // than the catch-up fields.
        lastRecordedDaysAgo(1);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int big = widgets.createWidget(HabitStreakWidgetReceiver.class, R.layout.widget_layout);
        int mini = widgets.createWidget(HabitStreakMiniWidgetReceiver.class, R.layout.mini_widget_layout);
        assertEquals("Best: 5 days of Run", text(widgets.getViewFor(big), R.id.widget_best_text));
        // One day is written in the singular.
        assertEquals("Worst: 1 day of Read", text(widgets.getViewFor(big), R.id.widget_worst_text));
        // This is 2 because there are two habits, and the total of 6 is 5 plus 1 days.
        assertEquals("2", text(widgets.getViewFor(mini), R.id.mini_streaks_count));
        assertEquals("6", text(widgets.getViewFor(mini), R.id.mini_streaks_total));
        assertEquals("", text(widgets.getViewFor(mini), R.id.mini_update_count));

        // Overdue, the mini widget shows the last recorded day and the number of habits instead.
        addHabit("Swim", "Did you swim?", 0, 0, 0, 0, "");
        // Both the days since recording and the habit count, now Run, Read and Swim, are 3 here.
        lastRecordedDaysAgo(3);
        app().sendBroadcast(new Intent(HabitStreakWidgetReceiver.FORCE_WIDGET_UPDATE));
        app().sendBroadcast(new Intent(HabitStreakMiniWidgetReceiver.FORCE_WIDGET_UPDATE));
        // The broadcasts reach the receivers only when the looper runs.
        idle();
        // Swim, at 0 days, replaces Read as the worst, and 0 takes the plural "days".
        assertEquals("Worst: 0 days of Swim", text(widgets.getViewFor(big), R.id.widget_worst_text));
        assertEquals("", text(widgets.getViewFor(mini), R.id.mini_streaks_count));
        assertEquals("3", text(widgets.getViewFor(mini), R.id.mini_update_count));
        // The expected text comes from the same formatter, so the check does not depend on the
        // locale's date format.
        assertEquals(new HabitDateAdapter(daysAgo(3)).shortPrettyPrintDate(app()),
                text(widgets.getViewFor(mini), R.id.mini_last_udpated));
    }
}
