package uk.zalvero.habitspro;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

// on back, report it unless the user has already tapped learn more
@SuppressWarnings("EmptyMethod")
@EActivity(R.layout.upgrade_prompt_activity)
public class UpgradePromptActivity extends AppCompatActivity {

    @ViewById
    TextView upgradeTitleText;

    @ViewById
    TextView upgradeDescriptionText;

    @Extra
    String name;

    @Extra
    String description;

    /**
     * Kept across recreation, so a back press after "learn more" is not counted as a refusal.
     */
    @InstanceState
    Boolean haveTappedLearnMore = false;

    @AfterViews
    void afterViews() {
        upgradeTitleText.setText(name);
        upgradeDescriptionText.setText(description);
        HabitStreakApp.reportEvent("UpgradeEvent", "ShowUpgradePrompt", "Show");
    }

    @SuppressWarnings("unused")
    @Click
    void transferButton() {
        haveTappedLearnMore = true;
        HabitStreakApp.reportEvent("UpgradeEvent", "UserUpgradeChoice", "LearnMore");
        exportAndUpgrade();
    }

    /**
     * The store listing opens even if an export fails. Only the success toast depends on the
     * exports.
     */
    public void exportAndUpgrade() {
        boolean successful = true;

        successful &= exportHabits();
        // The &= operator evaluates both exports, so the second runs even if the first fails.
        successful &= exportCompletedHabits();

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=uk.zalvero.habitspro"));
        startActivity(goToMarket);

        if (successful) {
            Toast.makeText(getApplicationContext(), "Your data has been exported and is ready to import into Habit Streak Pro", Toast.LENGTH_LONG).show();
        }
    }

    private boolean exportHabits() {
        HabitsDb db = new HabitsDb(getApplicationContext());
        db.open();
        JSONArray data = db.fetchAllHabitsAsJSONArray();
        db.close();

        boolean successful;

        FileWriter o;
        try {
            // Writes to the root of external storage, so write access to external storage is
            // needed. Each run overwrites the previous file.
            o = new FileWriter(new File(Environment.getExternalStorageDirectory(), "hs-export.json"));
            o.write(data.toString());
            o.flush();
            // If write throws, close is not reached and the writer stays open.
            o.close();
            successful = true;
        } catch (IOException e) {
            Log.e("Export history", e.toString());
            successful = false;
        }

        return successful;
    }

    private boolean exportCompletedHabits() {
        HabitsDb db = new HabitsDb(getApplicationContext());
        db.open();
        JSONArray data = db.fetchAllCompletedHabitsAsJSONArray();
        db.close();

        boolean successful;

        FileWriter o;
        try {
            o = new FileWriter(new File(Environment.getExternalStorageDirectory(), "hs-export-completed.json"));
            o.write(data.toString());
            o.flush();
            o.close();
            successful = true;
        } catch (IOException e) {
            Log.e("Export history", e.toString());
            successful = false;
        }

        return successful;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!haveTappedLearnMore) {
            HabitStreakApp.reportEvent("UpgradeEvent", "UserUpgradeChoice", "Back");
        }
    }
}
