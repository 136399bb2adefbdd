/*
 * Binds rows of a habit cursor to list items that show the name, success rate, day count, question
 * and a medal colour. The constructor looks up the column indexes once, so every cursor used with
 * this adapter needs the same columns. newView only inflates the row layout and bindView fills it
 * through fillContent, so a reused row is filled again in full. When the relative flag is set,
 * each row also draws the current day count against the best streak.
 */
package uk.zalvero.habitspro.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import uk.zalvero.habitspro.R;
import uk.zalvero.habitspro.RelativeStreakView;

public class HabitCursorAdaptor extends CursorAdapter {

    private LayoutInflater inflater;
    private int nameCol;
    private int daysCol;
    private int questionCol;
    private int succCol;
    private int failCol;
    private int bestCol;
    private boolean showRelative;

    public HabitCursorAdaptor(Context context, Cursor c, boolean shouldShowRelative) {
        super(context, c);
        inflater = LayoutInflater.from(context);

        nameCol = c.getColumnIndex("name");
        daysCol = c.getColumnIndex("days_so_far");
        questionCol = c.getColumnIndex("question");
        succCol = c.getColumnIndex("days_of_success");
        failCol = c.getColumnIndex("days_of_failure");

        // The best-streak column is looked up here, and read in fillContent, only when the
        // relative view is on, so cursors without that column work while the flag is off.
        if (shouldShowRelative) {
            bestCol = c.getColumnIndex("best_streak");
        }
        showRelative = shouldShowRelative;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        fillContent(cursor, view);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without attaching, because the list adds the row to its parent itself.
        View view = inflater.inflate(R.layout.habit, parent, false);
        return view;
    }

    /**
     * Fills one row from the cursor's current position; it always returns true.
     */
    protected boolean fillContent(Cursor cursor, View view) {
        String name = cursor.getString(nameCol);
        String question = cursor.getString(questionCol);
        int success = cursor.getInt(succCol);
        int fails = cursor.getInt(failCol);
        int days = cursor.getInt(daysCol);

        TextView habitName = (TextView) view.findViewById(R.id.habit_name);
        TextView habitProp = (TextView) view.findViewById(R.id.habit_proportion);
        TextView habitDays = (TextView) view.findViewById(R.id.habit_days);
        TextView habitQuestion = (TextView) view.findViewById(R.id.habit_question);
        TextView habitDayModifier = (TextView) view.findViewById(R.id.habit_day_modifier);
        View medalBg = view.findViewById(R.id.medal);

        // if both the name and proportion objects are not null
        if (habitProp!=null & habitName!=null) {
            int total = success + fails;
            String rateString = " (" + success + "/" + total + ")";
            habitProp.setText(rateString);
            habitName.setText(name);
        }

        if (habitDays != null) {
            habitDays.setText(Integer.toString(days));
            if (habitDayModifier!= null) {
                // Both strings are five characters long, so the text keeps the same width for one
                // day or many.
                if (days == 1) {
                    habitDayModifier.setText("day  ");
                } else {
                    habitDayModifier.setText("days ");
                }
            }
            if (medalBg != null) {
                // The medal follows the current days: 0 faded, 1 to 6 green, 7 to 13 blue, 14 to
                // 49 silver, 50 or more gold.
                if (days == 0) {
                    medalBg.setBackgroundResource(R.drawable.medal_faded);
                } else if (days < 7) {
                    medalBg.setBackgroundResource(R.drawable.medal_green);
                } else if (days < 14) {
                    medalBg.setBackgroundResource(R.drawable.medal_blue);
                } else if (days < 50) {
                    medalBg.setBackgroundResource(R.drawable.medal_silver);
                } else {
                    medalBg.setBackgroundResource(R.drawable.medal_gold);
                }
            }
        }
        if (habitQuestion != null) {
            habitQuestion.setText(question);
        }

        if (showRelative) {
            // Passes the best streak and the current day count to the relative view.
            int best = cursor.getInt(bestCol);

            RelativeStreakView relativeStreakView = (RelativeStreakView) view.findViewById(R.id.relative_streak);
            if (relativeStreakView != null) {
                relativeStreakView.setValues(best, days);
            }
        }

        return true;
    }

}
