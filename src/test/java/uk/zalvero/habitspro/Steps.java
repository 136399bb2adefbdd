/*
 * Gives the tests one way to reach the app and its data. Each database helper opens its own
 * HabitsDb, does a single call and closes it again, so every step starts from what earlier steps
 * stored. Screens are built with Robolectric controllers, and a screen that was opened is built
 * again from the exact intent its caller started, so extras and the result routing carry over.
 * Each helper that clicks something in a dialog, or returns a result, then drains the main looper
 * so that the posted work has run before the test asserts.
 */
package uk.zalvero.habitspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.util.HabitDateAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: the app's preferences and database, and screens started the way their
 * callers start them.
 */
class Steps {

    /**
     * Robolectric supplies the application for the current test.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static HabitsDb db() {
        // open() returns the HabitsDb, so callers chain it and must close it themselves.
        return new HabitsDb(app()).open();
    }

    /**
     * The arguments are passed in the Habit constructor's order, with an empty third argument and
     * a new HabitDateAdapter. The return value is the id that createHabit gives.
     */
    static long addHabit(String name, String question, int days, int best, int success, int failure, String streaks) {
        HabitsDb db = db();
        long id = db.createHabit(new Habit(name, question, "", days, best, success, failure, streaks, new HabitDateAdapter()));
        db.close();
        return id;
    }

    static Habit habit(long id) {
        HabitsDb db = db();
        Habit h = db.fetchHabitObject(id);
        db.close();
        return h;
    }

    static int habitCount() {
        HabitsDb db = db();
        int n = db.fetchAllHabits().getCount();
        db.close();
        return n;
    }

    /**
     * The last day recorded, as a number of days before today.
     */
    static void lastRecordedDaysAgo(int days) {
        // commit writes synchronously, unlike apply, so the value is already stored when the next
        // step reads it.
        prefs().edit().putString(HabitList.LAST_RECORDED, daysAgo(days)).commit();
    }

    /**
     * Steps back one calendar day per loop from a new HabitDateAdapter. For example, 3 goes back
     * three days and 0 returns the starting day unchanged; the result is in the SQL string form
     * that LAST_RECORDED holds.
     */
    static String daysAgo(int days) {
        HabitDateAdapter d = new HabitDateAdapter();
        for (int i = 0; i < days; i++) {
            d.decrementDate();
        }
        return d.getSqlString();
    }

    /**
     * The habit list after the intro has been seen once.
     */
    static HabitList_ startHabitList() {
        return openHabitList().get();
    }

    static ActivityController<HabitList_> openHabitList() {
        // FIRST_RUN must be false before the activity is built, or the list would open on its
        // intro instead.
        prefs().edit().putBoolean(HabitList.FIRST_RUN, false).commit();
        return Robolectric.buildActivity(HabitList_.class).setup();
    }

    /**
     * Starts the activity that the given one started last, with its intent, as the host does.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return opened(from, type).get();
    }

    static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        // This takes the last started intent from the shadow's queue. If nothing was started it is
        // null and the next line throws; if a different screen was started, the assertion fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the caller's own intent keeps its extras, and setup runs the full
        // lifecycle.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Hands the finished child's result back to the activity that started it.
     */
    static void returnResult(Activity from, Activity child) {
        // The shadow matches the child's starting intent against the requests it recorded to find
        // the request code. That is why the child must have been built from that same intent, as
        // opened does.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void longPressAndChoose(ListView list, int row, int item) {
        // getChildAt counts only the rows on screen, so row is a position among the visible
        // children, not an adapter position.
        list.getChildAt(row).performLongClick();
        chooseDialogItem(item);
    }

    static void chooseDialogItem(int item) {
        // The latest dialog must be an AlertDialog that has a list of items, and item indexes into
        // that list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    /**
     * which is one of the DialogInterface button constants; getButton gives null for a button the
     * dialog does not have.
     */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void yes() {
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    static void idle() {
        // Runs every task due on the main looper, such as click handlers and results that were
        // posted, before control returns to the test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
