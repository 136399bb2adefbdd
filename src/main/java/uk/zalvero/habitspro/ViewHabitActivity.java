/*
 * Shows one stored habit in detail and offers edit, correct, delete and complete actions for it.
 * onCreate reads the habit id from the launching intent, opens the database and loads the habit.
 * It then fills the views before wiring the buttons, so both steps need the habit field already
 * set. The streak history is cut down to fit the screen width and drawn as labels plus a
 * histogram. Each action either starts another screen with the habit's values as extras, or
 * changes the database after a confirmation dialog, and then finishes this screen; onDestroy
 * closes the database opened here.
 */
package uk.zalvero.habitspro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.util.HabitDateAdapter;
import uk.zalvero.habitspro.visuals.FullHistogramView;
import uk.zalvero.habitspro.visuals.HorizontalLabellingView;

public class ViewHabitActivity extends AppCompatActivity {

    private long habitId;
    private Habit habit;
    private TextView habitName;
    private TextView habitDays;
    private TextView habitQuestion;
    private TextView habitDayModifier;
    private TextView habitRate;
    private TextView habitDate;
    private TextView motivationTextView;
    private HorizontalLabellingView streakLabels;
    private HabitsDb db;
    private FullHistogramView streaksHistogram;
    private Button editButton;
    private Button deleteButton;
    private Button completeButton;
    private Button correctButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry the habit's row id under "_id"; the same key is passed
        // on to the edit and correct screens.
        habitId = getIntent().getExtras().getLong("_id");
        db = new HabitsDb(getApplicationContext());
        // The connection stays open for the activity's whole life because the delete and complete
        // dialogs use it later; onDestroy closes it.
        db.open();
        habit = db.fetchHabitObject(habitId);
        // The layout has to be set before the two calls below, because their view lookups find
        // nothing without it.
        setContentView(R.layout.view_habit_layout);
        try {
            updateTextViewsAndImage();
            addHandlersToButtons();
        } catch (NullPointerException e) {
            Log.e("ViewHabit.onCreate", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Picks how many of the most recent streaks fit, from the display width in density-independent
     * pixels: below 400 gives 10, below 601 gives 20, below 801 gives 30, below 1001 gives 40,
     * otherwise 50. For example, 1080 pixels at density 2.625 is about 411 dp, which gives 20.
     */
    private int getCap() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        float dpWidth = dm.widthPixels / dm.density;
        return dpWidth < 400
                ? 10
                : dpWidth < 601
                    ? 20
                    : dpWidth < 801
                        ? 30
                        : dpWidth < 1001 ? 40 : 50;
    }

    /**
     * Looks up every view and fills it from the loaded habit; most views are skipped when the
     * layout lacks them.
     */
    protected void updateTextViewsAndImage() {
        habitName = (TextView) findViewById(R.id.habit_name);
        habitDays = (TextView) findViewById(R.id.habit_days);
        habitQuestion = (TextView) findViewById(R.id.habit_question);
        habitDayModifier = (TextView) findViewById(R.id.habit_day_modifier);
        habitRate = (TextView) findViewById(R.id.habit_rate);
        habitDate = (TextView) findViewById(R.id.habit_creation_date);
        motivationTextView = (TextView) findViewById(R.id.habit_motivation);
        streakLabels = (HorizontalLabellingView) findViewById(R.id.streak_labels);
        streaksHistogram = (FullHistogramView) findViewById(R.id.streaks_histogram);

        if (habitName != null) {
            habitName.setText(habit.name);
        }
        if (motivationTextView != null && habit.motivation != null) {
            motivationTextView.setText(habit.motivation);
        }

        // check if motivation is empty and if so remove the motivation field
        if (habit.motivation == null || habit.motivation.equals("")) {
            motivationTextView.setVisibility(View.GONE);
        }

        // The habit keeps its date as an SQL-style string, so a new adapter is built from that
        // string to produce the readable form.
        HabitDateAdapter created = new HabitDateAdapter(habit.getDate());
        if (habitDate != null) {
            habitDate.setText("Created on " + created.prettyPrintDate(getApplicationContext()));
        }

        if (streaksHistogram != null && streakLabels != null) {
            // The list ends with the current run of days when that run is non-zero, as
            // Habit.getStreaks builds it.
            int[] streaks = habit.getStreaks();
            int cap = getCap();
            // Only the newest streaks are kept: with 25 streaks and a cap of 20, indices 5 to 24
            // are copied into positions 0 to 19 in the same order.
            if (streaks.length > cap) {
                int[] lastStreaksCapped = new int[cap];
                for (int i = 0; i < cap; i++) {
                    lastStreaksCapped[i] = streaks[streaks.length - cap + i];
                }
                streaks = lastStreaksCapped;
            }

            // The labels and the histogram get the same array and colour, so their columns line
            // up.
            streakLabels.setValues(streaks, getResources().getColor(R.color.darkest_habitstreakcustom));
            streaksHistogram.setValues(streaks, getResources().getColor(R.color.darkest_habitstreakcustom));

            // With fewer than three streaks both charts are hidden, though their values were
            // already set above.
            if (streaks.length < 3) {
                streakLabels.setVisibility(View.GONE);
                streaksHistogram.setVisibility(View.GONE);
            }
        }

        int days = habit.days;
        if (habitDays != null) {
            habitDays.setText(Integer.toString(days));
            if (habitDayModifier != null) {
                // Both strings are five characters long, so the text keeps the same width for one
                // day or many.
                if (days == 1) {
                    habitDayModifier.setText("day  ");
                } else {
                    habitDayModifier.setText("days ");
                }
            }
            View swatch = findViewById(R.id.swatch);
            // At zero days the swatch keeps its layout background; otherwise 1 to 6 days give
            // green, 7 to 13 blue, 14 to 49 silver and 50 or more gold.
            if (swatch != null && days != 0) {
                if (days < 7) {
                    swatch.setBackgroundResource(R.color.medal_green);
                } else if (days < 14) {
                    swatch.setBackgroundResource(R.color.medal_blue);
                } else if (days < 50) {
                    swatch.setBackgroundResource(R.drawable.medal_silver);
                } else {
                    swatch.setBackgroundResource(R.drawable.medal_gold);
                }
            }
        }
        if (habitQuestion != null) {
            habitQuestion.setText(habit.question);
        }

        int best = habit.best;
        // The total counts both successful and failed days, giving text such as "Overall: 8/10".
        int total = habit.success + habit.failure;

        // The current run can exceed the stored best before it is recorded, so the larger value is
        // shown; a best of 10 with 12 current days shows 12.
        if (days > best) {
            best = days;
        }

        habitRate.setText("Overall: " + habit.success + "/" + total + " with best streak: " + best);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after the default back handling closes the screen.
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
    }

    /**
     * Wires each button the layout has; each dialog is built once here and shown again on every
     * click.
     */
    protected void addHandlersToButtons() {
        editButton = (Button) findViewById(R.id.edit_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        completeButton = (Button) findViewById(R.id.complete_button);
        correctButton = (Button) findViewById(R.id.correct_button);

        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The editor gets the current values as extras so it can pre-fill its fields,
                    // along with the id under "_id".
                    Intent i = new Intent(getApplicationContext(), EditHabit.class);
                    i.putExtra("_id", habitId);
                    i.putExtra("name", habit.name);
                    i.putExtra("question", habit.question);
                    i.putExtra("motivation", habit.motivation);
                    i.putExtra("days_so_far", habit.days);
                    i.setAction(Intent.ACTION_EDIT);
                    startActivityForResult(i, HabitList.ACTIVITY_EDIT);
                    // This screen finishes right after starting the editor, so it is no longer on
                    // the back stack when the editor closes.
                    finish();
                    overridePendingTransition(R.anim.report_enter, R.anim.static_behind_exit);
                }
            });
        }

        final AlertDialog deleteAlert = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Delete")
                .setMessage("Are you sure you wish to delete the habit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The database call runs only on "Yes"; "No" has a null listener, which
                        // just dismisses the dialog.
                        db.deleteHabit(habitId);
                        finish();
                        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
                    }
                })
                .setNegativeButton("No", null)
                .create();

        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteAlert.show();
                }
            });
        }

        if (correctButton != null) {
            correctButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The correct screen gets only the id, name and current day count, not the
                    // question or motivation.
                    Intent i = new Intent(getApplicationContext(), CheatActivity.class);
                    i.putExtra("_id", habitId);
                    i.putExtra("name", habit.name);
                    i.putExtra("days_so_far", habit.days);
                    i.setAction(Intent.ACTION_EDIT);
                    startActivityForResult(i, HabitList.CHEAT_ACTIVITY);
                    finish();
                    overridePendingTransition(R.anim.report_enter, R.anim.static_behind_exit);
                }
            });
        }

        final AlertDialog completeDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Mark as complete")
                .setMessage("Are you sure you wish to mark this habit as complete? This will remove it " +
                        "from the list of Habits and transfer it to the \"Completed Habits\" list. You can always add a new " +
                        "habit with the same question later, but you will not be able to continue your existing streak.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        db.completeHabit(habitId);
                        // The toast tells the user to find the habit through the main menu, and
                        // then the screen closes.
                        Toast.makeText(getApplicationContext(), "Added habit to completed habits list. View list via main menu.", Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
                    }
                })
                .setNegativeButton("No", null)
                .create();
        if (completeButton != null) {
            completeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    completeDialog.show();
                }
            });
        }
    }
}
