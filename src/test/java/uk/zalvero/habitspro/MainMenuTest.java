/*
 * Drives the main menu opened from the habit list: openMenu keeps the list in a field, choose
 * clicks a menu row by position, and next reads the class of the activity the menu started, if
 * any. Tests check each entry's target screen, the completed-habits dialog, the reset and
 * delete-all confirmations, the share and email intents, and drag-and-drop sorting, whose result
 * reaches the list through returnResult.
 */
package uk.zalvero.habitspro;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.zalvero.habitspro.data.Habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    // Rows of the menu: sections at 0, 5, 7 and 10.
    private static final int SORT = 1, COMPLETED = 2, RESET_ALL = 3, DELETE_ALL = 4, REMINDER = 6, SHARE = 8,
            EMAIL = 9, DROPBOX = 11, IMPORT = 12, SETTINGS = 13;

    /**
     * Set by openMenu and kept so a test can hand the menu's result back to the list and read its
     * rows.
     */
    private HabitList_ list;

    private MainMenuActivity openMenu() {
        list = startHabitList();
        list.findViewById(R.id.habitListMenuButton).performClick();
        return follow(list, MainMenuActivity.class);
    }

    /**
     * Uses the row position as both position and id, with a row view built by the adapter; idle()
     * lets the click's effects settle before the test checks them.
     */
    private static void choose(MainMenuActivity menu, int row) {
        ListView entries = (ListView) menu.findViewById(R.id.listView);
        entries.performItemClick(entries.getAdapter().getView(row, null, entries), row, row);
        idle();
    }

    /**
     * Consumes the next started intent, so each call sees only what the latest clicks started;
     * returns null when nothing was started.
     */
    private static String next(MainMenuActivity menu) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void entriesReachTheirScreens() {
        MainMenuActivity menu = openMenu();
        // Row 0 is a section heading, so clicking it starts nothing.
        choose(menu, 0);
        assertNull(next(menu));
        choose(menu, REMINDER);
        assertEquals(SchedulerActivity.class.getName(), next(menu));
        choose(menu, DROPBOX);
        assertEquals(DropboxActivity.class.getName(), next(menu));
        choose(menu, IMPORT);
        assertEquals(MigrationActivity_.class.getName(), next(menu));
        choose(menu, SETTINGS);
        // The settings screen must offer the order, log and notification-light keys under these
        // names.
        PreferenceActivity settings = follow(menu, SettingsActivity.class);
        assertNotNull(settings.findPreference("mode_choice"));
        assertNotNull(settings.findPreference("log_active"));
        assertNotNull(settings.findPreference("notification_light"));
    }

    @Test
    public void completedHabitsCanBeRestartedOrDeleted() {
        // Completed through the database before the menu opens, so the completed list holds one
        // entry.
        long id = addHabit("Run", "Did you run?", 4, 4, 4, 0, "");
        HabitsDb db = db();
        db.completeHabit(id);
        db.close();
        MainMenuActivity menu = openMenu();

        choose(menu, COMPLETED);
        // Picking the entry and accepting restarts it as a new active habit at id + 1 with no
        // progress.
        chooseDialogItem(0);
        yes();
        assertEquals(1, habitCount());
        assertEquals(0, habit(id + 1).days);

        choose(menu, COMPLETED);
        // The negative button on the same dialog deletes the completed entry; the restart left it
        // in place, so there is still one to pick.
        chooseDialogItem(0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        db = db();
        assertEquals(0, db.fetchAllCompletedHabits().getCount());
        db.close();

        // With none left the menu shows a toast instead of a dialog.
        choose(menu, COMPLETED);
        assertEquals("No completed habits yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetsAllStreaksThenDeletesAllHabits() {
        long id = addHabit("Run", "Did you run?", 4, 6, 9, 2, "6");
        MainMenuActivity menu = openMenu();
        // Reset keeps the habit but zeroes every count and clears the past streaks.
        choose(menu, RESET_ALL);
        yes();
        Habit h = habit(id);
        assertEquals(0, h.days + h.best + h.success + h.failure);
        assertEquals("", h.streaks);

        choose(menu, DELETE_ALL);
        yes();
        assertEquals(0, habitCount());
    }

    @Test
    public void sharesTheStatusAndEmailsTheReport() {
        addHabit("Run", "Did you run?", 4, 6, 9, 2, "6");
        MainMenuActivity menu = openMenu();
        choose(menu, SHARE);
        // The share chooser wraps the real intent in EXTRA_INTENT; its text is the short report:
        // one habit, streak 4, 9 successes, 2 failures.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#HabitStreak status\n1 active habits\n4 all habits streak\n9 successes\n2 failures\n\n",
                share.getStringExtra(Intent.EXTRA_TEXT));

        choose(menu, EMAIL);
        // Email carries the plain long report and its HTML form in one intent.
        Intent email = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertNotNull(email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Summary\n\n1 active habits"));
        assertTrue(email.getStringExtra(Intent.EXTRA_HTML_TEXT).startsWith("<h3>1 ongoing habits</h3>"));
    }

    @Test
    public void sortsHabitsByDragAndDrop() {
        // Current streaks 3, 2 and 1 put the list in the order Run, Read, Swim before sorting.
        addHabit("Run", "Did you run?", 3, 3, 3, 0, "");
        addHabit("Read", "Did you read?", 2, 2, 2, 0, "");
        addHabit("Swim", "Did you swim?", 1, 1, 1, 0, "");
        MainMenuActivity menu = openMenu();
        choose(menu, SORT);
        ActivityController<SortActivity_> sorting = opened(menu, SortActivity_.class);
        SortActivity_ sort = sorting.get();

        // Swim, the last row, is dragged by its handler onto the first row.
        View last = sort.habitSortList.getChildAt(2);
        View handler = last.findViewById(R.id.handler);
        // Coordinates are in the list's own space: x is the handler's centre within the row, and y
        // adds the row's top to the handler's centre inside it.
        float x = handler.getLeft() + handler.getWidth() / 2f;
        float y = last.getTop() + handler.getTop() + handler.getHeight() / 2f;
        // Down on the handler starts the drag; moving to y = 1 and releasing there drops Swim
        // above the first row.
        touch(sort.habitSortList, MotionEvent.ACTION_DOWN, x, y);
        touch(sort.habitSortList, MotionEvent.ACTION_MOVE, x, 1);
        touch(sort.habitSortList, MotionEvent.ACTION_UP, x, 1);
        // Column 1 of the row cursor is read as the habit name.
        assertEquals("Swim", ((Cursor) sort.habitSortList.getItemAtPosition(0)).getString(1));

        // The user leaves for the home screen and comes back before saving.
        sorting.pause().stop().restart().start().resume();
        assertEquals("Swim", ((Cursor) sort.habitSortList.getItemAtPosition(0)).getString(1));
        sort.findViewById(R.id.saveButton).performClick();
        // Saving switches the order setting to "4", under which the list shows the custom order.
        assertEquals("4", prefs().getString("mode_choice", null));
        menu.onBackPressed();
        // Backing out and handing the menu's result to the list makes it reload in the saved
        // order: Swim, Run, Read.
        returnResult(list, menu);
        assertEquals("Swim", ((Cursor) list.listView.getItemAtPosition(0)).getString(1));
        assertEquals("Run", ((Cursor) list.listView.getItemAtPosition(1)).getString(1));
        assertEquals("Read", ((Cursor) list.listView.getItemAtPosition(2)).getString(1));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 with no meta keys; recycle returns the event to the
        // pool once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
