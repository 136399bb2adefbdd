/*
 * Drives the habit screens end to end under Robolectric: each test seeds habits with the shared
 * step helpers, opens the habit list, follows the activity it starts and checks what the next
 * screen shows or stores. The two private helpers read a TextView's text from a view tree and type
 * into an EditText of an activity. Stored state is checked after each UI action through habit and
 * habitCount, so every assertion ties a click to the saved habit.
 */
package uk.zalvero.habitspro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import uk.zalvero.habitspro.data.Habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class HabitScreensTest {

    /**
     * The id must name a TextView inside the given view; a missing id gives null, and the getText
     * call then throws a NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void viewsAHabitAndCompletesItThere() {
        // Counts as the assertions read them: current 8, best 10, 8 successes, 2 failures, past
        // streaks "10"; the rate line shows 8 of 8 + 2 = 10 days.
        long id = addHabit("Run", "Did you run?", 8, 10, 8, 2, "10");
        HabitList_ list = startHabitList();
        // Clicking with the stored row id lets the list open the viewer for that habit, which
        // follow then picks up.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, id);
        ViewHabitActivity view = follow(list, ViewHabitActivity.class);
        View screen = view.getWindow().getDecorView();
        assertEquals("Overall: 8/10 with best streak: 10", text(screen, R.id.habit_rate));
        assertEquals("days ", text(screen, R.id.habit_day_modifier));
        assertEquals(view.getResources().getColor(R.color.medal_blue),
                ((ColorDrawable) view.findViewById(R.id.swatch).getBackground()).getColor());

        // Completing needs the confirmation accepted by yes(); the viewer then finishes and the
        // habit no longer counts as active.
        view.findViewById(R.id.complete_button).performClick();
        yes();
        assertTrue(view.isFinishing());
        assertEquals(0, habitCount());
    }

    @Test
    public void correctsAHabitsCountsButNotWithAMalformedStreakList() {
        // Starts at current 2, best 4, 6 successes and 1 failure, with one past streak of 4.
        long id = addHabit("Run", "Did you run?", 2, 4, 6, 1, "4");
        HabitList_ list = startHabitList();
        // Long-pressing row 0 and choosing context entry 4 opens the count editor for that habit.
        longPressAndChoose(list.listView, 0, 4);
        CheatActivity cheat = follow(list, CheatActivity.class);
        assertEquals("Run", text(cheat.getWindow().getDecorView(), R.id.habit_name_text));

        // The empty entry between the commas and the non-number make the list malformed, so saving
        // is refused with a toast, the screen stays open and the stored streaks keep their old
        // value.
        type(cheat, R.id.cheat_streaks_edit_text, "4,,x");
        cheat.findViewById(R.id.cheat_save_button).performClick();
        assertEquals("Unable to update Habit Streak count. Invalid input.", ShadowToast.getTextOfLatestToast());
        assertFalse(cheat.isFinishing());
        assertEquals("4", habit(id).streaks);

        type(cheat, R.id.cheat_days_edit_text, "6");
        type(cheat, R.id.cheat_success_edit_text, "9");
        // Days 6 with past streaks 4 and 9 give best 9, the largest of 6, 4 and 9, while the
        // streak text is stored as typed, space included.
        type(cheat, R.id.cheat_streaks_edit_text, "4, 9");
        cheat.findViewById(R.id.cheat_save_button).performClick();
        assertTrue(cheat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cheat).getResultCode());
        Habit h = habit(id);
        assertEquals(6, h.days);
        assertEquals(9, h.best);
        assertEquals(9, h.success);
        assertEquals("4, 9", h.streaks);

        // A current streak longer than every past one is the best.
        type(cheat, R.id.cheat_days_edit_text, "12");
        // The streak field still holds "4, 9", so best becomes max(12, 4, 9) = 12.
        cheat.findViewById(R.id.cheat_save_button).performClick();
        assertEquals(12, habit(id).best);
    }

    @Test
    public void analysisGivesEachHabitsAverageStreak() {
        // Run: current 4, best 5, 12 successes, 2 failures; its past streaks 3 and 5 average 4.0,
        // 12 + 2 gives the 14, and 5 - 4 leaves one day to its best.
        addHabit("Run", "Did you run?", 4, 5, 12, 2, "3,5");
        addHabit("Swim", "Did you swim?", 1, 8, 11, 3, "1,8,2");
        HabitList_ list = startHabitList();
        list.findViewById(R.id.habitListAnalysisButton).performClick();
        AnalysisActivity_ analysis = follow(list, AnalysisActivity_.class);
        // With habits present the empty placeholder is hidden.
        assertEquals(View.GONE, analysis.emptyView.getVisibility());
        assertEquals("4 day streak of Run habit: Did you run? You need to do another day to catch up with your "
                        + "previous best (but don't stop there). Overall you have done this 12 times out of 14. "
                        + "Your average streak length is 4.0.",
                text(analysis.listView.getChildAt(0), R.id.analysis_info));

        // A scrolled list binds a used row to another habit: the bars follow that habit.
        CursorAdapter adapter = (CursorAdapter) analysis.listView.getAdapter();
        // Passing row 0's view as the convertView makes the adapter rebind a used row to position
        // 1, Swim, instead of inflating a fresh one.
        View row = adapter.getView(1, adapter.getView(0, null, analysis.listView), analysis.listView);
        View histogram = row.findViewById(R.id.analysis_bars);
        // A height of 90 px fixes the scale: 8 down to -1 spans 9 days, so 90 / 9 = 10 px a day.
        histogram.layout(0, 0, 40, 90);
        Canvas canvas = new Canvas();
        histogram.draw(canvas);
        ShadowCanvas bars = Shadow.extract(canvas);
        // Swim's streaks 1, 8, 2 and its current 1, on a scale from 8 down to -1 at 10 px a day.
        assertEquals(4, bars.getRectPaintHistoryCount());
        // Rect 1 is the streak of 8 at the top of the scale; rect 2 is the streak of 2, its top (8
        // - 2) * 10 = 60 px down.
        assertEquals(0f, bars.getDrawnRect(1).top, 0f);
        assertEquals(60f, bars.getDrawnRect(2).top, 0f);
    }

    @Test
    public void helpShowsItsPageAndOpensWebLinksOutside() throws Exception {
        HabitList_ list = startHabitList();
        list.findViewById(R.id.habitListHelpButton).performClick();
        GuideActivity_ guide = follow(list, GuideActivity_.class);
        assertEquals("file:///android_asset/help.html", shadowOf(guide.webView).getLastLoadedUrl());
        InputStream page = guide.getAssets().open("help.html");
        // read() returns -1 at the end of a stream, so an empty asset fails here.
        assertTrue(page.read() > 0);
        page.close();

        WebViewClient client = shadowOf(guide.webView).getWebViewClient();
        // False for the asset page keeps it inside the WebView; true for an outside web address
        // means the client handled it by starting a browser intent.
        assertFalse(client.shouldOverrideUrlLoading(guide.webView, "file:///android_asset/help.html"));
        assertTrue(client.shouldOverrideUrlLoading(guide.webView, "https://example.com/"));
        // That intent is a VIEW action carrying the same address as its data.
        Intent browse = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/", browse.getDataString());
    }
}
