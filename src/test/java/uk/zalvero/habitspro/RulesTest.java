/*
 * Checks three rules of the app in isolation: how Habit turns comma-separated streak text into
 * numbers and appends to it, how HabitDateAdapter steps and orders calendar days, and which hours
 * AlarmFacade.setAlarm accepts. The tests run under Robolectric so that Android classes and the
 * default shared preferences, read through Steps, work inside the JVM.
 */
package uk.zalvero.habitspro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.util.HabitDateAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void streakListsParseAndGrow() {
        // Spaces around the numbers are tolerated, so "3, 5,10" parses the same as "3,5,10".
        assertArrayEquals(new int[]{3, 5, 10}, Habit.streaksAsIntArrayFromString("3, 5,10"));
        // One bad entry makes the whole result null rather than a partial array.
        assertNull(Habit.streaksAsIntArrayFromString("3,x"));
        // An empty string also gives null, not an empty array.
        assertNull(Habit.streaksAsIntArrayFromString(""));

        // A zero streak is stored when the list is empty, but the next line shows it is not
        // appended to a non-empty list.
        assertEquals("0", Habit.addStreakToStreaksString(0, ""));
        assertEquals("3,5", Habit.addStreakToStreaksString(0, "3,5"));
        assertEquals("3,5,4", Habit.addStreakToStreaksString(4, "3,5"));
        // The stored list 3,5 comes back with one more entry, 2, after it.
        assertArrayEquals(new int[]{3, 5, 2},
                new Habit("Run", "Did you run?", "", 2, 5, 10, 2, "3,5", new HabitDateAdapter()).getStreaks());
    }

    @Test
    public void daysStepAcrossMonthsAndYearsAndCompareInOrder() {
        // 2024 is a leap year, so the 28th steps to the 29th before March begins.
        HabitDateAdapter day = new HabitDateAdapter("2024-02-28");
        day.incrementDay();
        assertEquals("2024-02-29", day.getSqlString());
        day.incrementDay();
        assertEquals("2024-03-01", day.getSqlString());
        day.decrementDate();
        assertEquals("2024-02-29", day.getSqlString());
        // The default zone is saved so the finally block can restore it; without this, later tests
        // in the same JVM would run on London time.
        TimeZone zone = TimeZone.getDefault();
        try {
            // 30 March 2025 was 23 hours long in London.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            // Taking a fixed 24 hours off midnight on the 31st would land at 23:00 on the 29th, so
            // this pins stepping back by calendar day.
            day = new HabitDateAdapter("2025-03-31");
            day.decrementDate();
            assertEquals("2025-03-30", day.getSqlString());
        } finally {
            TimeZone.setDefault(zone);
        }

        HabitDateAdapter newYearsEve = new HabitDateAdapter("2023-12-31");
        HabitDateAdapter newYear = new HabitDateAdapter("2024-01-01");
        assertTrue(newYearsEve.isLessThanOrEqualTo(newYear));
        assertFalse(newYear.isLessThanOrEqualTo(newYearsEve));
        assertTrue(newYear.isLessThanOrEqualTo(new HabitDateAdapter("2024-01-01")));
        // The exact values -1 and 1 are asserted, not just the sign.
        assertEquals(-1, newYearsEve.compareTo(newYear));
        assertEquals(1, newYear.compareTo(newYearsEve));
        // After one step the two separate objects are equal and compare as 0, so equality goes by
        // the date held, not by identity.
        newYearsEve.incrementDay();
        assertEquals(newYear, newYearsEve);
        assertEquals(0, newYear.compareTo(newYearsEve));
    }

    @Test
    public void alarmHoursRunFromMidnightTo23() {
        // -1 and 24 are the first values outside 0 to 23 on each side.
        for (int hour : new int[]{-1, 24}) {
            try {
                AlarmFacade.setAlarm(app(), hour);
                fail("hour " + hour + " was taken");
            } catch (IllegalArgumentException expected) {
                // A rejected hour must leave ALARM_SET false, so nothing is written before the
                // check throws.
                assertFalse(prefs().getBoolean(AlarmFacade.ALARM_SET, false));
            }
        }
        // Both ends of the range are accepted; the -1 default makes a missing ALARM_TIME show up
        // as a failure.
        assertTrue(AlarmFacade.setAlarm(app(), 23));
        assertEquals(23, prefs().getInt(AlarmFacade.ALARM_TIME, -1));
        assertTrue(AlarmFacade.setAlarm(app(), 0));
        assertEquals(0, prefs().getInt(AlarmFacade.ALARM_TIME, -1));
    }
}
