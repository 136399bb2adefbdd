package uk.zalvero.habitspro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.zalvero.habitspro.util.HabitDateAdapter;

/**
 * Screen for recording whether each habit was kept on one day. With one habit it shows yes/no
 * buttons; with several it shows one check box per habit and a single report button. In SAVE mode
 * the ticks are only stored as a draft for a later report.
 */
public class ReportProgress extends AppCompatActivity implements View.OnClickListener {

    // Intent request keys and element keys
    public static final String INTENT_KEY_MANUAL_REPORT = "record_manual";

    /**
     * Set when a draft of ticked boxes is stored under PREF_SAVED_STATUSES. Cleared once a real
     * report is written.
     */
    public static final String PREF_HAVE_SAVED = "saved_current_habit_status";
    /**
     * Holds a JSON object whose keys are the question texts of ticked boxes, each mapped to true.
     * Matching on text means a renamed question loses its draft tick.
     */
    public static final String PREF_SAVED_STATUSES = "saved_statuses";

    // Boolean flags
    boolean haveRestoredFromInstanceState = false;

    // Values
    int numHabits = 0;

    // App Status
    public static final int RECORD = 0;
    /**
     * Draft mode: the report button only stores the ticks, so nothing is written to the database.
     */
    public static final int SAVE = 1;
    private int status = RECORD;

    // Views
    ScrollView sView;
    LinearLayout mainLL;
    LinearLayout buttonLL;
    TextView questionTextView;
    TextView questionHeader;
    CheckBox[] habitCB;
    Button okay;
    Button cancel;
    private LayoutInflater inflater;

    // App object members
    HabitDateAdapter dateToReport;
    ArrayList<String> questions;
    ArrayList<Long> ids;
    HabitsDb db;
    Cursor habitsCursor;
    int idCol, qCol;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEd;
    private boolean logActive = true;


    /*
     * Created methods
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: buildGUI needs the lists from createHabitArrayList, and
        // addHandlers needs the buttons from buildGUI.
        super.onCreate(savedInstanceState);

        setUp();
        createHabitArrayList();
        buildGUI();
        addHandlers();

    }

    @SuppressWarnings("ConstantConditions")
    private void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();
        db = new HabitsDb(getApplicationContext());
        db.open();
        habitsCursor = db.fetchAllHabits();
        db.logActive = prefs.getBoolean("log_active", true);
        idCol = habitsCursor.getColumnIndexOrThrow("_id");
        qCol = habitsCursor.getColumnIndexOrThrow("question");
        questions = new ArrayList<String>();
        ids = new ArrayList<>();
        dateToReport = new HabitDateAdapter(prefs.getString("last_recorded", null));
        // Example: if the last recorded day was Monday, the day to report is Tuesday.
        dateToReport.incrementDay();
        HabitDateAdapter today = new HabitDateAdapter();
        if (today.isLessThanOrEqualTo(dateToReport)) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                if (b.getBoolean(INTENT_KEY_MANUAL_REPORT)) {
                    status = SAVE;
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Copies ids and questions in cursor order, so index i in ids, questions and habitCB all refer
     * to the same habit.
     */
    private void createHabitArrayList() {
        int c = habitsCursor.getCount();
        numHabits = 0;
        habitsCursor.moveToFirst();
        for (int i = 0; i < c; i++) {
            ids.add(habitsCursor.getLong(idCol));
            questions.add(habitsCursor.getString(qCol));
            ++numHabits;
            // The cursor is not advanced past the last row, so it never moves after the last row.
            if (habitsCursor.isLast()) {
                // stay
            } else {
                habitsCursor.moveToNext();
            }
        }
    }

    private void buildGUI() {
        // With exactly one habit, habitCB stays null. Every code path that walks habitCB must
        // allow for this.
        if (numHabits == 1) {
            setContentView(R.layout.single_habit_layout);
            questionTextView = (TextView) findViewById(R.id.question_text);
            questionTextView.setText(questions.get(0));
            okay = (Button) findViewById(R.id.report_yes_button);
            cancel = (Button) findViewById(R.id.report_no_button);
        } else {
            inflater = getLayoutInflater();
            setContentView(R.layout.multi_habit_layout);
            mainLL = (LinearLayout) findViewById(R.id.question_ll);
            habitCB = new CheckBox[numHabits];
            for (int i = 0; i < numHabits; i++) {
                // A null parent is passed, so layout params from the item's root are not applied.
                // The view is then attached with mainLL.addView.
                View v = inflater.inflate(R.layout.checkbox_item, null);
                habitCB[i] = (CheckBox) v.findViewById(R.id.check_box);
                habitCB[i].setText(questions.get(i));
                mainLL.addView(v);
            }
            okay = (Button) findViewById(R.id.report_button);
            TextView reportAdviceText = (TextView) findViewById(R.id.report_advice_text);
            if (status == SAVE) {
                okay.setText(R.string.okay_button_alt);
                reportAdviceText.setText(R.string.report_advice_text_alt);
                setTitle("So Far Today");
            }
        }
        questionHeader = (TextView) findViewById(R.id.date_text);
        // The date line only makes sense for a past day being recorded; a draft is about today.
        if (status != SAVE) {
            questionHeader.setText("On " + dateToReport.prettyPrintDate(getApplicationContext()) + " ...");
        } else {
            questionHeader.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        updateCheckBoxesIfAppropriate();
    }

    @SuppressLint("LongLogTag")
    private void updateCheckBoxesIfAppropriate() {
        if (prefs.getBoolean(PREF_HAVE_SAVED, false) && !haveRestoredFromInstanceState) {
            try {
                String cbStatusString = prefs.getString(PREF_SAVED_STATUSES, "");
                JSONObject json = new JSONObject(cbStatusString);
                if (json.length() > 0) {
                    Iterator<?> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();

                        // In the single-habit layout habitCB is null. The NullPointerException is
                        // caught and logged, and no ticks are set.
                        try {
                            int i = 0;
                            while (i < numHabits) {
                                if (habitCB[i].getText().toString().equals(key)) {
                                    habitCB[i].setChecked(true);
                                }
                                ++i;
                            }
                        } catch (NullPointerException e) {
                            Log.e("updateCheckBoxesIfAppropriate", e.toString());
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Stores the ticked boxes as a draft. On a JSON failure the draft is wiped instead, so a
     * half-written draft is never kept.
     */
    private void saveCheckBoxStatus() {
        HabitStreakApp.reportEvent("ReportProgress", "StoreCurrentStatus", "habits", numHabits);
        JSONObject json = new JSONObject();
        int i = 0;
        try {
            while (i < numHabits) {
                if (habitCB[i].isChecked()) {
                    json.put(habitCB[i].getText().toString(), true);
                }
                ++i;
            }
            prefEd.putString(PREF_SAVED_STATUSES, json.toString()).commit();
            prefEd.putBoolean(PREF_HAVE_SAVED, true).commit();
        } catch (JSONException e) {
            prefEd.putString(PREF_SAVED_STATUSES, "").commit();
            prefEd.putBoolean(PREF_HAVE_SAVED, false).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // May be null if JSON building fails. onRestoreInstanceState then skips the restore.
        outState.putString("SavedCBs", checkBoxStatusAsJSONString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String cbStatus = savedInstanceState.getString("SavedCBs");
        if (cbStatus != null) {
            // Stops onResume from replacing these ticks with the older stored draft.
            haveRestoredFromInstanceState = true;
            restoreCheckBoxes(cbStatus);
        }
    }

    private void restoreCheckBoxes(String cbStatusesAsJSONString) {
        try {
            JSONObject json = new JSONObject(cbStatusesAsJSONString);
            if (json.length() > 0) {
                Iterator<?> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    int i = 0;
                    while (i < numHabits) {
                        if (habitCB[i].getText().toString().equals(key)) {
                            habitCB[i].setChecked(true);
                        }
                        ++i;
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Returns the ticked question texts as JSON, or "{}" when nothing is ticked or there are no
     * boxes. Returns null only on a JSONException.
     */
    private String checkBoxStatusAsJSONString() {
        JSONObject json = new JSONObject();
        int i = 0;
        String s = null;
        try {
            // the single habit layout has no check boxes
            while (habitCB != null && i < numHabits) {
                if ((habitCB[i] != null) && (habitCB[i].isChecked())) {
                    json.put(habitCB[i].getText().toString(), true);
                }
                ++i;
            }
            s = json.toString();
        } catch (JSONException e) {

        }

        return s;
    }

    private void addHandlers() {
        okay.setOnClickListener(this);
        // The cancel button exists only in the single-habit layout, where it means "no".
        if (numHabits == 1) {
            cancel.setOnClickListener(this);
        }
    }

    /**
     * In RECORD mode, every habit gets either a success or a failure for the due day. After that,
     * "last_recorded" moves forward and any stored draft is cleared, all in one commit.
     */
    private void updateHabitStatuses() {
        if (status == RECORD) {
            HabitStreakApp.reportEvent("ReportProgress", "MultipleHabits", "habits", numHabits);
            for (int i = 0; i < numHabits; i++) {
                if (habitCB[i].isChecked()) {
                    db.reportSuccess(ids.get(i), dateToReport.getSqlString());
                } else {
                    db.reportFailure(ids.get(i), dateToReport.getSqlString());
                }
            }
            prefEd.putString("last_recorded", dateToReport.getSqlString()).putBoolean(PREF_HAVE_SAVED, false).putString(PREF_SAVED_STATUSES, "").commit();
            updateWidgets();
        } else if (status == SAVE) {
            saveCheckBoxStatus();
        }
    }

    private void reportSuccessAtHabit() {
        // Single-habit path: only index 0 exists.
        db.reportSuccess(ids.get(0), dateToReport.getSqlString());
        prefEd.putString("last_recorded", dateToReport.getSqlString()).commit();
        updateWidgets();
    }

    private void updateWidgets() {
        // Widget update after manual input
        getApplicationContext().sendBroadcast(new Intent(HabitStreakWidgetReceiver.FORCE_WIDGET_UPDATE));
        getApplicationContext().sendBroadcast(new Intent(HabitStreakMiniWidgetReceiver.FORCE_WIDGET_UPDATE));
    }

    private void reportFailureAtHabit() {
        db.reportFailure(ids.get(0), dateToReport.getSqlString());
        prefEd.putString("last_recorded", dateToReport.getSqlString()).commit();
        updateWidgets();
    }

    @Override
    protected void onDestroy() {
        // Closed here rather than in onStop, because the cursor from setUp stays in use while the
        // activity lives.
        habitsCursor.close();
        db.close();
        super.onDestroy();
    }


    /*
     * Listeners
     */

    @Override
    public void onClick(View v) {
        if (numHabits == 1) {
            if (v == okay) {
                HabitStreakApp.reportEvent("ReportProgress", "SingleHabit", "success");
                reportSuccessAtHabit();
                setResult(RESULT_OK);
                finish();
            } else {
                HabitStreakApp.reportEvent("ReportProgress", "SingleHabit", "failure");
                reportFailureAtHabit();
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Clicks other than okay do nothing in the multi-habit layout, so the exit animation
            // still runs without finishing.
            if (v == okay) {
                updateHabitStatuses();
                setResult(RESULT_OK);
                finish();
            }
        }
        overridePendingTransition(R.anim.static_behind_enter, R.anim.report_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.static_behind_enter, R.anim.report_exit);
    }

}
