/*
 * Lets the user correct a stored habit's current streak, success and failure counts and streak
 * history by hand. onCreate loads the habit named by the "_id" extra, closes the database again
 * and fills the form. Save runs cheat, which parses and checks the fields, recomputes the best
 * streak, writes the habit and asks both widget receivers to refresh. Only a successful save
 * returns RESULT_OK and finishes; a failed one shows a toast and leaves the form open, while
 * cancel returns RESULT_CANCELED.
 */
package uk.zalvero.habitspro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import uk.zalvero.habitspro.data.Habit;

public class CheatActivity extends AppCompatActivity implements View.OnClickListener {
	
	private long rowId;
	private HabitsDb habitsDb;
	private Habit habit;
	
	private TextView habitNameText;
	private EditText habitDaysEditText;
	private EditText successEditText;
	private EditText failsEditText;
	private EditText streaksEditText;
	private Button save;
	private Button cancel;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Falls back to 0 when the launching intent carries no "_id" extra.
		rowId = getIntent().getLongExtra("_id", 0);
		
		//Get DB access
		habitsDb = new HabitsDb(this);

		//Get Habit from Database
		habitsDb.open();
		habit = habitsDb.fetchHabitObject(rowId);
		// The id from the intent is set on the loaded object, which is the one later passed to
		// updateHabit.
		habit.rowId = rowId;
		habitsDb.close();

		//Show Name of Habit
		//Let box be edited (with validation to make sure we don't end up with stupid results of like best/days
		//Save changes / Cancel
		
		setContentView(R.layout.cheat_layout);
		
		habitNameText = (TextView)findViewById(R.id.habit_name_text);
		habitDaysEditText = (EditText)findViewById(R.id.cheat_days_edit_text);
		habitDaysEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		successEditText = (EditText)findViewById(R.id.cheat_success_edit_text);
		failsEditText = (EditText)findViewById(R.id.cheat_fail_edit_text);
		streaksEditText = (EditText)findViewById(R.id.cheat_streaks_edit_text);
		save = (Button)findViewById(R.id.cheat_save_button);
		cancel = (Button)findViewById(R.id.cheat_cancel_button);
		
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		//Load data into layout
		habitNameText.setText(habit.name);
		habitDaysEditText.setText(Integer.toString(habit.days));
		successEditText.setText(Integer.toString(habit.success));
		failsEditText.setText(Integer.toString(habit.failure));
		streaksEditText.setText(habit.streaks);
	}

	@Override
	public void onClick(View v) {
		
		if (v.equals(save)) {
			
			// On failure the activity stays open so the user can correct the input.
			if (!cheat()) {
				Toast.makeText(getApplicationContext(), "Unable to update Habit Streak count. Invalid input.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "Habit Streak count corrected.", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);				
				finish();
			}
			
		} else if (v.equals(cancel)) {
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}
	
	/**
	 * Any exception thrown while parsing, validating or writing, such as NumberFormatException for
	 * an empty or non-numeric field, ends in false; fields assigned to habit before the throw stay
	 * changed in memory.
	 */
	protected boolean cheat() {
		
		boolean updated = false;
		
		try {
			
			//Read values from form
			int days = Integer.parseInt(habitDaysEditText.getText().toString());
			int success = Integer.parseInt(successEditText.getText().toString());
			int fails = Integer.parseInt(failsEditText.getText().toString());
			String streaks = streaksEditText.getText().toString();
			
			if (!validateStreaksString(streaks)) {
				throw new RuntimeException("Streaks not properly formatted");
			}
			
			// Best becomes the largest listed streak and is then raised to the current days if
			// those are higher; e.g. "3, 8, 5" with days 10 gives 8, then 10. If the parsed array
			// is null, the previous best is kept before that comparison.
			habit.streaks = streaks;
			int[] streaksArray = Habit.streaksAsIntArrayFromString(streaks);
			if (streaksArray != null) {
				int bestInArray = max(streaksArray);
				habit.best = bestInArray;
			}
			
			habit.days = days;
			if (habit.best<days) {
				habit.best = days;
			}

			habit.success = success;
			habit.failure = fails;
			
			habitsDb.open();
			habitsDb.updateHabit(habit);
			habitsDb.close();
			
			updateWidgets();
			
			updated = true;
		} catch (Exception ex) {
			//Ignore issue. Will just mean nothing will save
		}
		
		return updated;
	}
	
	private boolean validateStreaksString(String streaks) {
		// Whitespace is removed only for matching; habit.streaks stores the text as typed, spaces
		// included.
		String streaksNoSpace = streaks.replaceAll("\\s", "");
		// Accepts an empty string or digit runs joined by single commas: "3, 8,5" passes as
		// "3,8,5", while "3,,5" or a trailing comma fails.
		String regex="(^$)|\\d+(,\\d+)*";
		return streaksNoSpace.matches(regex);
	}
	
	/**
	 * Needs at least one element, since it starts from array[0].
	 */
	private int max(int[] array) {
		int largest = array[0];
		for (int i=1;i<array.length;i++) {
			if (largest < array[i]) {
				largest = array[i];
			}
		}
		return largest;
	}

	
	private void updateWidgets() {
		// Both widget kinds are told to redraw so they show the corrected counts.
		getApplicationContext().sendBroadcast(new Intent(HabitStreakWidgetReceiver.FORCE_WIDGET_UPDATE));
		getApplicationContext().sendBroadcast(new Intent(HabitStreakMiniWidgetReceiver.FORCE_WIDGET_UPDATE));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
	}
	
}
