/*
 * Robolectric tests that drive HabitList_ and the screens it opens: the first-run intro, adding
 * and editing habits, context-menu actions, sharing one habit, calendar reminders, the review
 * offer, and the rule that adding waits until progress is recorded. The Steps helpers seed the
 * database, start screens and pass activity results back. Each test then checks the database,
 * toasts, preferences or the next started intent.
 */
package uk.zalvero.habitspro;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetManager;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import uk.zalvero.habitspro.data.Habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class HabitListTest {

    @Test
    public void firstStartShowsTheIntroOnce() {
        ActivityController<HabitList_> controller = Robolectric.buildActivity(HabitList_.class).setup();
        HabitList_ list = controller.get();
        // With FIRST_RUN not yet stored, the list opens the intro.
        FirstRunActivity_ intro = follow(list, FirstRunActivity_.class);
        assertEquals(Configuration.TITLES.length, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Welcome", ((TextView) intro.findViewById(R.id.titleText)).getText().toString());

        intro.findViewById(R.id.doneButton).performClick();
        assertTrue(intro.isFinishing());
        // The default passed here is true, so a false result proves the activity stored the flag.
        assertFalse(prefs().getBoolean(HabitList.FIRST_RUN, true));

        // Back on the list the host restarts it, hands over the result, then resumes it.
        controller.pause().stop().restart();
        returnResult(list, intro);
        controller.resume();
        // Receiving the intro's result starts nothing further.
        assertNull(shadowOf(list).getNextStartedActivity());
        // A newly built list reads the stored flag and starts nothing, so the intro shows only
        // once.
        assertNull(shadowOf(Robolectric.buildActivity(HabitList_.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void addsAHabitFromTheMenuWithATemplate() {
        HabitList_ list = startHabitList();
        shadowOf(list).clickMenuItem(R.id.menu_add);
        EditHabit edit = follow(list, EditHabit.class);
        EditText name = (EditText) edit.findViewById(R.id.name_edit_text);
        EditText question = (EditText) edit.findViewById(R.id.question_edit_text);

        question.setText("Did you run?");
        edit.findViewById(R.id.save_button).performClick();
        // Saving without a name only shows a toast: the screen stays open and no row is written.
        assertEquals("Please name your habit.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, habitCount());

        edit.findViewById(R.id.template_button).performClick();
        HabitTemplateListActivity templates = follow(edit, HabitTemplateListActivity.class);
        // The first template supplies both the name and the question, as the assertions after the
        // result show.
        shadowOf((ListView) templates.findViewById(R.id.list_view)).performItemClick(0);
        returnResult(edit, templates);
        assertEquals("Exercise", name.getText().toString());
        assertEquals("Did you exercise for at least 20 minutes?", question.getText().toString());

        edit.findViewById(R.id.save_button).performClick();
        assertTrue(edit.isFinishing());
        returnResult(list, edit);
        assertEquals(1, list.listView.getCount());
        // Builds the first row's view directly from the adapter in order to read its name.
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("Exercise", ((TextView) row.findViewById(R.id.habit_name)).getText().toString());
        // The empty view is hidden once the list has a habit.
        assertEquals(View.GONE, list.emptyView.getVisibility());

        // Without its templates file the list says so and closes.
        templates = Robolectric.buildActivity(NoTemplates.class).setup().get();
        // Without templates, the list finishes itself straight after setup.
        assertTrue(templates.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem with built in templates."));
    }

    /**
     * The template list where the templates file is missing from the assets.
     */
    public static class NoTemplates extends HabitTemplateListActivity {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Test
    public void editsAHabitFromTheContextMenu() {
        long id = addHabit("Run", "Did you run?", 2, 2, 2, 0, "");
        HabitList_ list = startHabitList();
        // Item 2 of the first row's context menu opens EditHabit for that habit.
        longPressAndChoose(list.listView, 0, 2);
        EditHabit edit = follow(list, EditHabit.class);
        EditText name = (EditText) edit.findViewById(R.id.name_edit_text);
        assertEquals("Run", name.getText().toString());

        name.setText("Jog");
        edit.findViewById(R.id.save_button).performClick();
        Habit h = habit(id);
        assertEquals("Jog", h.name);
        // Renaming leaves the other fields alone, so the day count stays at 2.
        assertEquals(2, h.days);
    }

    @Test
    public void restartsCompletesAndDeletesFromTheContextMenu() {
        // The counts are days so far, best streak, days of success and days of failure, in that
        // order, as the exported fields in DataTest show.
        long run = addHabit("Run", "Did you run?", 9, 9, 9, 1, "3");
        addHabit("Read", "Did you read?", 5, 5, 5, 0, "");
        addHabit("Swim", "Did you swim?", 1, 1, 1, 0, "");
        HabitList_ list = startHabitList();

        // Item 5 restarts the habit after confirmation, zeroing every counter and clearing the
        // streak history.
        longPressAndChoose(list.listView, 0, 5);
        yes();
        Habit h = habit(run);
        assertEquals(0, h.days);
        assertEquals(0, h.best);
        assertEquals(0, h.success + h.failure);
        assertEquals("", h.streaks);

        // The list is now Read, Swim, then Run.
        longPressAndChoose(list.listView, 0, 6);
        yes();
        HabitsDb db = db();
        assertEquals(1, db.fetchAllCompletedHabits().getCount());
        assertEquals("Read", db.fetchAllCompletedHabitsAsJSONArray().optJSONObject(0).optString("name"));
        db.close();

        // Item 1 deletes the first row. The assertions check that both the database and the list
        // drop to one habit.
        longPressAndChoose(list.listView, 0, 1);
        yes();
        assertEquals(1, habitCount());
        assertEquals(1, list.listView.getCount());
    }

    @Test
    public void sharesOneHabitsProgress() {
        addHabit("Run", "Did you run?", 3, 3, 3, 0, "");
        HabitList_ list = startHabitList();
        // Item 0 shares the habit. The send intent arrives wrapped in a chooser, and its text is
        // built from the question and the day count.
        longPressAndChoose(list.listView, 0, 0);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Did you run? For 3 days in a row I've done this. #HabitStreak", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addsACalendarReminderAtTheChosenTime() {
        addHabit("Run", "Did you run?", 3, 3, 3, 0, "");
        HabitList_ list = startHabitList();
        longPressAndChoose(list.listView, 0, 3);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 15);
        yes();

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals("Run", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Did you run?", event.getAsString(CalendarContract.Events.DESCRIPTION));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, start.get(Calendar.MINUTE));

        // The second insert is a reminder at 0 minutes, tied by id to the event inserted first.
        assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());
        ContentValues reminder = inserts.get(1).getContentValues();
        assertEquals(Integer.valueOf(0), reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        assertTrue(reminder.getAsLong(CalendarContract.Reminders.EVENT_ID) > 0);

        // Replaces the calendar provider with ReminderTest.NoCalendar, so the same steps now end
        // in the failure toast.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new ReminderTest.NoCalendar());
        longPressAndChoose(list.listView, 0, 3);
        yes();
        assertEquals("Unable to add reminder to Default Calendar.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForAReviewOnEvery150thStartUntilNever() {
        // Preset to 149 so that the next start, the 150th, offers a review.
        prefs().edit().putInt(HabitList.RUN_COUNT, 149).commit();
        ReviewActivity review = follow(startHabitList(), ReviewActivity.class);
        // With no app store to open, the offer stays on screen.
        shadowOf(app()).checkActivities(true);
        review.findViewById(R.id.review_write).performClick();
        // Write keeps the offer open, while never-show-again finishes it.
        assertFalse(review.isFinishing());
        review.findViewById(R.id.review_never_show_again).performClick();
        assertTrue(review.isFinishing());

        // The 300th start would also be due, but after never-show-again nothing opens.
        prefs().edit().putInt(HabitList.RUN_COUNT, 299).commit();
        assertNull(shadowOf(startHabitList()).getNextStartedActivity());
    }

    @Test
    public void newHabitsWaitUntilProgressIsUpToDate() {
        HabitList_ list = startHabitList();
        // With no habits the list counts as up to date, and it still does when the last record was
        // today.
        assertTrue(list.isUpToDate());
        lastRecordedDaysAgo(0);
        assertTrue(list.isUpToDate());

        addHabit("Run", "Did you run?", 3, 3, 3, 0, "");
        // With a habit and the last record two days back, the list opens ReportProgress, and
        // adding a habit is refused with a toast and no new screen.
        lastRecordedDaysAgo(2);
        list = startHabitList();
        assertFalse(list.isUpToDate());
        assertEquals(ReportProgress.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.menu_add);
        assertEquals("You must record progress before you can add a new task.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
