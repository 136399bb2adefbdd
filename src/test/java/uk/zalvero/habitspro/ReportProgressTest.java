/*
 * Covers recording days of progress through the report screen that the habit list starts when a
 * day is due. The LAST_RECORDED preference is the shared state: lastRecordedDaysAgo sets it, each
 * report moves it one day forward, and the list keeps starting reports until it reaches yesterday.
 * Answers change the stored counts, may append rows to a CSV log on external storage and send
 * widget refresh broadcasts; a manual report while up to date is kept as a draft.
 */
package uk.zalvero.habitspro;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.zalvero.habitspro.data.Habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class ReportProgressTest {

    /**
     * Returns the log's lines in order, or an empty list when the file does not exist yet.
     */
    private static List<String> logLines() throws Exception {
        List<String> lines = new ArrayList<>();
        File log = new File(Environment.getExternalStorageDirectory(), "habit-streak-record-log.csv");
        if (log.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(log));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            reader.close();
        }
        return lines;
    }

    @Test
    public void oneHabitIsRecordedWithYesThenNoDayByDay() {
        long id = addHabit("Run", "Did you run?", 0, 0, 0, 0, "");
        // Three days back leaves two days to report, so the list opens a report as soon as it
        // starts.
        lastRecordedDaysAgo(3);
        ActivityController<HabitList_> opened = openHabitList();
        HabitList_ list = opened.get();
        ReportProgress report = follow(list, ReportProgress.class);
        // With one habit the screen asks that habit's question.
        assertEquals("Did you run?", ((TextView) report.findViewById(R.id.question_text)).getText().toString());

        // Yes records a success for the oldest due day, moving LAST_RECORDED from three to two
        // days back.
        report.findViewById(R.id.report_yes_button).performClick();
        assertTrue(report.isFinishing());
        Habit h = habit(id);
        assertEquals(1, h.days);
        assertEquals(1, h.success);
        assertEquals(daysAgo(2), prefs().getString(HabitList.LAST_RECORDED, null));

        // The list asks for the next due day when the report comes back.
        returnResult(list, report);
        ReportProgress next = follow(list, ReportProgress.class);
        // No ends the one-day streak, storing 1 as a past streak and as the best, and brings
        // LAST_RECORDED to yesterday.
        next.findViewById(R.id.report_no_button).performClick();
        h = habit(id);
        assertEquals(0, h.days);
        assertEquals(1, h.failure);
        assertEquals(1, h.best);
        assertEquals("1", h.streaks);
        assertEquals(daysAgo(1), prefs().getString(HabitList.LAST_RECORDED, null));

        returnResult(list, next);
        // Once yesterday is recorded, the returned result starts no further report.
        assertNull(shadowOf(list).getNextStartedActivity());

        // A day later the user opens the app again while the list still runs.
        lastRecordedDaysAgo(2);
        // A new intent through the full stop and restart makes the running list check again and
        // open a report for the day now due.
        opened.pause().stop().newIntent(new Intent(app(), HabitList_.class)).restart().start().resume();
        follow(list, ReportProgress.class);
    }

    @Test
    public void severalHabitsAreRecordedFromTheirTicksAndLoggedWhenTheLogIsOn() throws Exception {
        // Run (current 2) sorts ahead of Read (current 1), so tick box 0 is Run.
        long run = addHabit("Run", "Did you run?", 2, 2, 2, 0, "");
        long read = addHabit("Read", "Did you read?", 1, 1, 1, 0, "");
        lastRecordedDaysAgo(2);
        ReportProgress report = follow(startHabitList(), ReportProgress.class);
        report.habitCB[0].setChecked(true);
        // Ticked habits get a success and unticked ones a failure for the one due day.
        report.findViewById(R.id.report_button).performClick();

        assertTrue(report.isFinishing());
        assertEquals(3, habit(run).days);
        assertEquals(3, habit(run).success);
        assertEquals(0, habit(read).days);
        assertEquals(1, habit(read).failure);
        String day = daysAgo(1);
        assertEquals(day, prefs().getString(HabitList.LAST_RECORDED, null));
        // Run's row 1,3,0,3,3 reads done, successes, failures, current 3, best 3 after its
        // success; Read's 0,1,1,0,1 follows its failure.
        assertEquals(Arrays.asList("name,question,date,done,successful,failures,current,best",
                "\"Run\",\"Did you run?\",\"" + day + "\",1,3,0,3,3",
                "\"Read\",\"Did you read?\",\"" + day + "\",0,1,1,0,1"), logLines());
        List<String> sent = new ArrayList<>();
        for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
            sent.add(broadcast.getAction());
        }
        // Both widget kinds are told to refresh after a report.
        assertTrue(sent.contains(HabitStreakWidgetReceiver.FORCE_WIDGET_UPDATE));
        assertTrue(sent.contains(HabitStreakMiniWidgetReceiver.FORCE_WIDGET_UPDATE));

        prefs().edit().putBoolean("log_active", false).commit();
        lastRecordedDaysAgo(2);
        // Started directly with nothing ticked, both habits fail, taking the failure total from 1
        // to 3, and with the log off no rows are added.
        report = Robolectric.buildActivity(ReportProgress.class, new Intent(app(), ReportProgress.class)).setup().get();
        report.findViewById(R.id.report_button).performClick();
        assertEquals(3, habit(run).failure + habit(read).failure);
        assertEquals(3, logLines().size());
    }

    @Test
    public void aManualReportWhileUpToDateKeepsADraftForTheNextReport() {
        long run = addHabit("Run", "Did you run?", 2, 2, 2, 0, "");
        addHabit("Read", "Did you read?", 1, 1, 1, 0, "");
        HabitList_ list = startHabitList();
        list.findViewById(R.id.habitListReportButton).performClick();
        ReportProgress draft = follow(list, ReportProgress.class);
        // No day is due, so the manual report is titled for today.
        assertEquals("So Far Today", draft.getTitle().toString());
        draft.habitCB[1].setChecked(true);
        // Reporting here records nothing: Run, unticked, keeps current 2 and gains no failure.
        draft.findViewById(R.id.report_button).performClick();
        assertTrue(draft.isFinishing());
        assertEquals(2, habit(run).days);
        assertEquals(0, habit(run).failure);

        list.findViewById(R.id.habitListReportButton).performClick();
        ReportProgress next = follow(list, ReportProgress.class);
        // The next manual report restores the ticks from the draft: Read ticked, Run not.
        assertFalse(next.habitCB[0].isChecked());
        assertTrue(next.habitCB[1].isChecked());
    }
}
