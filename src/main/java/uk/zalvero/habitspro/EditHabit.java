/*
 * Shows a form for creating or editing a habit's name, question and motivation, and returns
 * RESULT_OK to the caller once the habit is written through HabitsDb. The launch intent's action
 * picks the mode. ACTION_EDIT pre-fills the fields from extras and keeps the row id. ACTION_INSERT
 * starts with empty fields. Any other action finishes at once with RESULT_CANCELED. The template
 * button opens HabitTemplateListActivity for a result and copies the chosen name and question back
 * into the form. The mode and row id set in onCreate are read later by saveHabit.
 */
package uk.zalvero.habitspro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditHabit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mode constants stored in state by onCreate; saveHabit reads state to choose between updating
     * an existing row and creating a new one.
     */
    private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;

    /**
     * Request code that lets onActivityResult tell the template picker's reply apart from other
     * results.
     */
    private static final int REQUEST_TEMPLATE = 10;

    private EditText habitNameEditText;
    private EditText habitQuestionEditText;
    private EditText habitMotivationEditText;

    private Button save;
    private Button cancel;
    private Button templateButton;

    private String name;
    private String question;
    private String motivation;

    private int state;

    /**
     * Database row updated in edit mode; it is only assigned when the action is ACTION_EDIT.
     */
    private long rowId;

    private HabitsDb habitsDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_habit_layout);

        habitsDb = new HabitsDb(this);

        habitNameEditText = (EditText) findViewById(R.id.name_edit_text);
        // The name field capitalises the first letter of sentences and enables autocorrect, on top
        // of plain text input.
        habitNameEditText.setInputType((InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_AUTO_CORRECT));

        habitMotivationEditText = (EditText) findViewById(R.id.motivation_edit_text);
        habitQuestionEditText = (EditText) findViewById(R.id.question_edit_text);

        final Intent intent = getIntent();

        String action = intent.getAction();

        if (Intent.ACTION_EDIT.equals(action)) { // ACTION_EDIT

            state = STATE_EDIT;
            name = intent.getStringExtra("name");
            question = intent.getStringExtra("question");
            motivation = intent.getStringExtra("motivation");
            // Falls back to 0 when the launching intent carries no "_id" extra.
            rowId = intent.getLongExtra("_id", 0);

            habitNameEditText.setText(name);
            habitQuestionEditText.setText(question);
            habitMotivationEditText.setText(motivation);

        } else if (!Intent.ACTION_INSERT.equals(action)) { // ERROR -> ACTION UNKNOWN

            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
            // Returning here skips the button wiring below, because the activity is already
            // finishing.
            return;

        } else { // ACTION_INSERT

            state = STATE_INSERT;

        }

        save = (Button) findViewById(R.id.save_button);
        cancel = (Button) findViewById(R.id.cancel_button);
        templateButton = (Button) findViewById(R.id.template_button);

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        templateButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if (v.equals(save)) {

            // On failure the activity stays open, whether validation showed a toast or the
            // database call returned false, so the user can correct the form.
            if (saveHabit()) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
            }

        } else if(v.equals(cancel)) {

            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);

        } else if (v.equals(templateButton)) {

            chooseFromTemplate();

        }

    }

    /**
     * Validates data in form and saves it. If data fails validation, show toast with message about the last issue found.
     * @return true if the habit was saved
     */
    protected boolean saveHabit() {

        boolean success = true;
        String toastMessage = "";

        name = habitNameEditText.getText().toString();
        question = habitQuestionEditText.getText().toString();
        motivation = habitMotivationEditText.getText().toString();

        // Both checks run, so the later one wins the toast: with name and question both empty, the
        // question message is shown and success is false.
        if (name.length() == 0) {
            success = false;
            toastMessage = "Please name your habit.";
        }
        if (question.length() == 0) {
            success = false;
            toastMessage = "Please write a question for this habit.";
        }

        if (success) {

            success = false; // reset to false, set to true only if success

            // The database is opened and closed around this single write.
            habitsDb.open();

            if (state == STATE_EDIT) {
                success = habitsDb.updateHabitDetails(rowId, name, question, motivation);
            } else if (state == STATE_INSERT) {
                // A positive return from createHabit counts as success; zero or a negative value
                // leaves success false.
                success = habitsDb.createHabit(name, question, motivation) > 0;
            }

            habitsDb.close();

        } else {

            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();

        }

        return success;

    }

    private void chooseFromTemplate() {

        Intent intent = new Intent(getApplicationContext(), HabitTemplateListActivity.class);
        startActivityForResult(intent, REQUEST_TEMPLATE);
        overridePendingTransition(R.anim.menu_enter, R.anim.activity_exit);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TEMPLATE) {

            if (resultCode == RESULT_OK) {

                // The picker returns its values under "name_extra" and "question_extra".
                // Motivation is not touched, so any text already typed there is kept.
                Bundle extras = data.getExtras();
                String name = extras.getString("name_extra");
                String question = extras.getString("question_extra");

                habitNameEditText.setText(name);
                habitQuestionEditText.setText(question);

            }

        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Uses the same exit animation as save and cancel, so every way of leaving looks alike.
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);

    }

}
