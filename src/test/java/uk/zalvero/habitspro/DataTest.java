/*
 * Robolectric tests of the data paths: Dropbox backup and restore, importing exported JSON files
 * from external storage, and exporting from the upgrade prompt. Each test seeds habits through the
 * Steps helpers and HabitsDb, drives activities by clicking their views, then checks the database,
 * toasts, preferences and started intents. allHabits() turns every active and completed habit into
 * one string, so a whole database can be compared with a single assertEquals.
 */
package uk.zalvero.habitspro;

import android.content.Intent;
import android.widget.TextView;

import com.dropbox.sync.android.DbxAuthActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.io.File;
import java.util.concurrent.Executor;

import android.os.Environment;

import uk.zalvero.habitspro.util.AndroidFileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.zalvero.habitspro.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static String status(DropboxActivity dropbox) {
        return ((TextView) dropbox.findViewById(R.id.status_text)).getText().toString();
    }

    /**
     * Every habit and completed habit as the exports write them.
     */
    private static String allHabits() {
        // Opens and closes its own HabitsDb so that each snapshot reads what is currently stored.
        HabitsDb db = db();
        String all = db.fetchAllHabitsAsJSONArray() + " " + db.fetchAllCompletedHabitsAsJSONArray();
        db.close();
        return all;
    }

    private static void write(String file, String text) throws Exception {
        // FileWriter without append replaces any earlier file of the same name.
        FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), file));
        out.write(text);
        out.close();
    }

    @Test
    public void dropboxBacksUpFromTheListAndRestoresTheSameHabits() {
        // Background work runs at once, and its result comes back on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        addHabit("Run", "Did you run?", 4, 6, 9, 2, "6");
        // Swim is then completed, so the backup has to carry both the active and the completed
        // habits.
        long swim = addHabit("Swim", "Did you swim?", 1, 1, 1, 0, "");
        HabitsDb db = db();
        db.completeHabit(swim);
        db.close();

        DropboxActivity dropbox = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        assertEquals("Dropbox not connected", status(dropbox));
        dropbox.findViewById(R.id.dbx_button).performClick();
        // The link button starts Dropbox's auth screen, and handing its result back is what
        // produces the Linked toast and enables restore.
        DbxAuthActivity link = follow(dropbox, DbxAuthActivity.class);
        returnResult(dropbox, link);
        assertEquals("Linked to Dropbox", ShadowToast.getTextOfLatestToast());
        assertTrue(dropbox.findViewById(R.id.restore_button).isEnabled());

        startHabitList();
        // Starting the habit list is what records a backup. The test only checks that LAST_BACKUP
        // is now a positive time.
        assertTrue(prefs().getLong(HabitList.LAST_BACKUP, 0) > 0);

        // The snapshot is taken before both tables are emptied, so the restore has to rebuild them
        // from the backup alone.
        String before = allHabits();
        db = db();
        db.deleteAllHabits();
        // Row id 1 is taken to be Swim's completed row, the only completed habit in this fresh
        // database.
        db.deleteCompletedHabit(1);
        db.close();
        dropbox = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        assertTrue(status(dropbox).startsWith("Last backup on this device: "));
        dropbox.findViewById(R.id.restore_button).performClick();
        // Confirms the restore dialog.
        yes();
        assertEquals("Import successful", ShadowToast.getTextOfLatestToast());
        // Comparing the whole string checks every field and the order of both lists. The next line
        // rules out two matching empty snapshots.
        assertEquals(before, allHabits());
        assertTrue(before.contains("\"Run\"") && before.contains("\"Swim\""));
    }

    @Test
    public void importReadsBothExportFiles() throws Exception {
        write("hs-export.json", "[{\"name\":\"Run\",\"question\":\"Did you run?\",\"days_so_far\":4,\"best_streak\":6,"
                + "\"days_of_success\":9,\"days_of_failure\":2,\"streaks\":\"6\",\"creation_date\":\"2026-01-05\"}]");
        // This record has no streaks key, and the last assertion below shows it stored as an empty
        // string.
        write("hs-export-completed.json", "[{\"name\":\"Swim\",\"question\":\"Did you swim?\",\"days_so_far\":1,"
                + "\"best_streak\":0,\"days_of_success\":1,\"days_of_failure\":0,\"creation_date\":\"2026-02-01\"}]");
        MigrationActivity_ migration = Robolectric.buildActivity(MigrationActivity_.class).setup().get();
        migration.findViewById(R.id.transferButton).performClick();

        // A successful transfer finishes the migration screen.
        assertTrue(migration.isFinishing());
        // Only Run becomes an active habit, so the second file must fill the completed habits.
        assertEquals(1, habitCount());
        assertEquals(6, habit(1).best);
        // The creation date is taken from the file, not from the day of the import.
        assertEquals("2026-01-05", habit(1).getDate());
        assertTrue(allHabits().endsWith("\"Swim\",\"question\":\"Did you swim?\",\"days_so_far\":1,\"best_streak\":0,"
                + "\"days_of_success\":1,\"days_of_failure\":0,\"streaks\":\"\",\"creation_date\":\"2026-02-01\"}]"));
        assertTrue(prefs().getBoolean("haveImported", false));
    }

    @Test
    public void upgradePromptExportsBothFilesAndOpensTheStore() throws Exception {
        addHabit("Run", "Did you run?", 4, 6, 9, 2, "6");
        long swim = addHabit("Swim", "Did you swim?", 1, 1, 1, 0, "");
        HabitsDb db = db();
        db.completeHabit(swim);
        db.close();

        // Carries the same name and description extras that MainMenuActivity passes when an
        // entry's free uses run out.
        Intent intent = UpgradePromptActivity_.intent(app()).name("Sort habits").description("Your own order").get();
        UpgradePromptActivity_ prompt = Robolectric.buildActivity(UpgradePromptActivity_.class, intent).setup().get();
        assertEquals("Sort habits", ((TextView) prompt.findViewById(R.id.upgradeTitleText)).getText().toString());
        prompt.findViewById(R.id.transferButton).performClick();

        // The export writes to the same external-storage file names that
        // importReadsBothExportFiles reads.
        JSONArray habits = new JSONArray(AndroidFileUtil.readStringFromExternalFile("hs-export.json"));
        assertEquals(1, habits.length());
        assertEquals("Run", habits.getJSONObject(0).getString("name"));
        assertEquals(6, habits.getJSONObject(0).getInt("best_streak"));
        JSONArray completed = new JSONArray(AndroidFileUtil.readStringFromExternalFile("hs-export-completed.json"));
        assertEquals("Swim", completed.getJSONObject(0).getString("name"));
        // Only the action of the store intent is checked, not its target.
        assertEquals(Intent.ACTION_VIEW, shadowOf(prompt).getNextStartedActivity().getAction());
    }
}
