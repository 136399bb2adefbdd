/*
 * Imports habits from two JSON export files on external storage into the database when the user
 * presses the transfer button, then closes the screen. Habits and completed habits are read,
 * parsed and inserted separately, each reporting success or its IO or parse error in a toast, so
 * one failing does not stop the other. After both attempts the haveImported flag is committed
 * regardless of their outcome.
 */
package uk.zalvero.habitspro;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.json.JSONArray;
import org.json.JSONException;

import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.util.AndroidFileUtil;

@EActivity(R.layout.migration_activity)
public class MigrationActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEd;

    /**
     * The editor is created here so it exists before the click handler can run.
     */
    @AfterViews
    protected void afterViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();
    }

    @Click
    void transferButton() {
        HabitStreakApp.reportEvent("MigrationActivity", "Migration", "started");
        importDataFromSd();
        finish();
    }

    private void importDataFromSd() {
        importHabits();
        importCompletedHabits();

        // commit writes synchronously, so the flag is stored before the activity finishes.
        prefEd.putBoolean("haveImported", true).commit();
    }

    private void importHabits() {
        try {
            // Each array element becomes a Habit through Habit.fromJSON and is inserted as a new
            // row; an empty array inserts nothing but still shows the success toast.
            String data = AndroidFileUtil.readStringFromExternalFile("hs-export.json");
            JSONArray jsonArray = new JSONArray(data);
            int length = jsonArray.length();

            HabitsDb db = new HabitsDb(getApplicationContext());
            db.open();
            for (int i = 0; i < length; i++) {
                Habit h = Habit.fromJSON(jsonArray.getJSONObject(i));
                db.createHabit(h);
            }
            db.close();
            Toast.makeText(getApplicationContext(), "Imported habits data succesfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "IO Error: " + e.toString(), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Parsing Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void importCompletedHabits() {
        try {
            // Same flow as importHabits, but rows go in through createCompletedHabit.
            String data = AndroidFileUtil.readStringFromExternalFile("hs-export-completed.json");
            JSONArray jsonArray = new JSONArray(data);
            int length = jsonArray.length();

            HabitsDb db = new HabitsDb(getApplicationContext());
            db.open();
            for (int i = 0; i < length; i++) {
                Habit h = Habit.fromJSON(jsonArray.getJSONObject(i));
                db.createCompletedHabit(h);
            }
            db.close();
            Toast.makeText(getApplicationContext(), "Imported completed habits data succesfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "IO Error: " + e.toString(), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Parsing Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
