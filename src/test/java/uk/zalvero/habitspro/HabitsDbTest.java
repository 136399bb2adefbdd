/*
 * Exercises the habit database directly: @Before opens a handle from db() and turns its logging
 * flag off, each test writes habits and reads them back as Habit objects or cursors, and @After
 * closes whichever handle the db field then holds. The tests cover how success and failure reports
 * move the current, best and past streaks, moving a habit to the completed table and restarting
 * it, every list order, and the three text reports.
 */
package uk.zalvero.habitspro;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.util.HabitDateAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class HabitsDbTest {

    /**
     * names(HabitsDb) may replace this handle, and close() releases whichever one it holds at the
     * end.
     */
    private HabitsDb db;

    @Before
    public void open() {
        db = db();
        db.logActive = false;
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Reads the name column of every active habit in cursor order, which is how the order tests
     * observe sorting; the cursor is closed before returning.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        Cursor c = db.fetchAllHabits();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow(HabitsDb.KEY_NAME)));
        }
        c.close();
        return names;
    }

    @Test
    public void successesBuildTheStreakAndAFailureEndsIt() {
        // Constructor counts as this test reads them: current 4, best 5, 4 successes, 1 failure,
        // past streaks "5"; one success raises current to 5, which ties the best.
        long id = db.createHabit(new Habit("Run", "Did you run?", "", 4, 5, 4, 1, "5", new HabitDateAdapter()));
        assertTrue(db.reportSuccess(id, "2026-01-02"));
        Habit h = db.fetchHabitObject(id);
        assertEquals(5, h.days);
        assertEquals(5, h.best);
        assertEquals(5, h.success);

        db.reportSuccess(id, "2026-01-03");
        // Current 6 now exceeds the best of 5, so the best follows it.
        assertEquals(6, db.fetchHabitObject(id).best);

        // The failure ends the streak of 6: current drops to 0, failures go from 1 to 2 and 6 is
        // appended to the past streaks.
        assertTrue(db.reportFailure(id, "2026-01-04"));
        h = db.fetchHabitObject(id);
        assertEquals(0, h.days);
        assertEquals(6, h.best);
        assertEquals(2, h.failure);
        assertEquals("5,6", h.streaks);

        // A failure with no streak running adds nothing to the history.
        db.reportFailure(id, "2026-01-05");
        assertEquals("5,6", db.fetchHabitObject(id).streaks);
        assertEquals(3, db.fetchHabitObject(id).failure);
    }

    @Test
    public void completedHabitsMoveAcrossAndRestartFromNothing() {
        // The date adapter is given a fixed creation date, which must survive the move into the
        // completed table.
        long id = db.createHabit(new Habit("Run", "Did you run?", "", 4, 5, 8, 1, "5", new HabitDateAdapter("2025-06-01")));
        assertTrue(db.completeHabit(id));
        assertEquals(0, db.fetchAllHabits().getCount());
        Cursor done = db.fetchAllCompletedHabits();
        assertTrue(done.moveToFirst());
        assertEquals("Run", done.getString(done.getColumnIndexOrThrow(HabitsDb.KEY_NAME)));
        assertEquals(4, done.getInt(done.getColumnIndexOrThrow(HabitsDb.KEY_DAYS)));
        assertEquals(8, done.getInt(done.getColumnIndexOrThrow(HabitsDb.KEY_SUCCESS)));
        assertEquals("2025-06-01", done.getString(done.getColumnIndexOrThrow(HabitsDb.KEY_CREATION_DATE)));
        long completedId = done.getLong(done.getColumnIndexOrThrow(HabitsDb.KEY_ROWID));
        done.close();

        // Restarting inserts a new active habit; fetching id + 1 relies on it taking the next row
        // id after the original.
        assertTrue(db.restartCompletedHabit(completedId));
        Habit h = db.fetchHabitObject(id + 1);
        assertEquals("Run", h.name);
        // A restart keeps the name but starts every count from zero and dates the habit today, as
        // a fresh adapter gives.
        assertEquals(0, h.days + h.best + h.success + h.failure);
        assertEquals(new HabitDateAdapter().getSqlString(), h.getDate());
        // The restart leaves the completed row in place; deleting it succeeds once and reports
        // false the second time, when no row matches.
        assertTrue(db.deleteCompletedHabit(completedId));
        assertFalse(db.deleteCompletedHabit(completedId));
    }

    @Test
    public void habitsComeInEachOrder() {
        long alpha = db.createHabit(new Habit("Alpha", "A?", "", 2, 2, 2, 0, "", new HabitDateAdapter()));
        long bravo = db.createHabit(new Habit("Bravo", "B?", "", 3, 3, 3, 0, "", new HabitDateAdapter()));
        long charlie = db.createHabit(new Habit("Charlie", "C?", "", 1, 1, 1, 0, "", new HabitDateAdapter()));
        // Custom positions are Bravo, Charlie, Alpha; the current streaks 2, 3 and 1 drive the
        // STREAK and REVERSE orders.
        db.updateCustomSortOrderHabitList(Arrays.asList(bravo, charlie, alpha));

        // STREAK lists current streaks descending (3, 2, 1) and REVERSE ascending (1, 2, 3).
        db.setOrder(HabitsDb.STREAK);
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), names());
        db.setOrder(HabitsDb.REVERSE);
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), names());
        db.setOrder(HabitsDb.ALPHABETICAL);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names());
        db.setOrder(HabitsDb.REVERSE_ALPHABETICAL);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names());
        db.setOrder(HabitsDb.CUSTOM);
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), names());

        // The setting picks the order when the database opens; anything but a number is by streak.
        prefs().edit().putString("mode_choice", "3").commit();
        // The value "3" yields the same list as REVERSE_ALPHABETICAL.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(db.open()));
        prefs().edit().putString("mode_choice", "custom").commit();
        // The custom positions are still stored, yet this text value ignores them.
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), names(db.open()));
    }

    private List<String> names(HabitsDb reopened) {
        db = reopened;
        return names();
    }

    @Test
    public void reportsSumUpKnownHabits() {
        // Alpha: current 2, best 4, 6 successes, 1 failure; Bravo: current 3, best 3, 3 successes.
        // Totals: streak 2 + 3 = 5, successes 6 + 3 = 9, failures 1.
        db.createHabit(new Habit("Alpha", "Did you run?", "", 2, 4, 6, 1, "4", new HabitDateAdapter()));
        db.createHabit(new Habit("Bravo", "Did you read?", "", 3, 3, 3, 0, "", new HabitDateAdapter()));

        // The short report holds only the totals; the long report lists Bravo, the longer current
        // streak, first, and Alpha's 6/7 is 6 successes out of 6 + 1 days.
        assertEquals("#HabitStreak status\n2 active habits\n5 all habits streak\n9 successes\n1 failures\n\n",
                db.fetchShortHumanReadableReport());
        assertEquals("Summary\n\n2 active habits\n5 all habits streak\n9 successes\n1 failures\n\n"
                        + "1. Bravo\n\nDid you read?\n\n3 day streak\n\n3/3 days overall\n\n"
                        + "2. Alpha\n\nDid you run?\n\n2 day streak\n\n6/7 days overall\n\n",
                db.fetchHumanReadableReport());
        // Bravo's current 3 equals its best, so it gets the best-so-far line; Alpha is 4 - 2 = 2
        // days short of its best.
        assertEquals("<h3>2 ongoing habits</h3>\n"
                        + "<p>Overall you have 2 active habits with a 5 all habits streak, 9 successes and 1 failures</p>"
                        + "<p><strong>3 day streak </strong> of Bravo habit: Did you read?</p>"
                        + "<p class='minor'>That is your best streak so far.</p>"
                        + "<p class='minor'>You have done this 3 times out of 3</p>"
                        + "<p><strong>2 day streak </strong> of Alpha habit: Did you run?</p>"
                        + "<p class='minor'>You need to do another 2 days to catch up with your previous best (but don't stop there).</p>"
                        + "<p class='minor'>You have done this 6 times out of 7</p>",
                db.fetchHTMLReport());
    }
}
