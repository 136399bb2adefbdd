/*
 * Holds one habit's fields and converts it to and from JSON, and to a list of streak lengths. Past
 * streaks are kept as a comma-separated string; getStreaks adds the current day count as the last
 * entry and then parses the string into integers.
 */
package uk.zalvero.habitspro.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import uk.zalvero.habitspro.util.HabitDateAdapter;

public class Habit {

    public String name;
    public String question;
    public String motivation;
    public int days;
    public int best;
    public int success;
    public int failure;
    public long rowId;
    public String streaks;
    public HabitDateAdapter date;

    public Habit(String name, String question, String motivation, int days, int best, int success, int failure, String streaksAsString, HabitDateAdapter date) {
        this.name = name;
        this.question = question;
        this.motivation = motivation;
        this.days = days;
        this.best = best;
        this.success = success;
        this.failure = failure;
        this.date = date;
        this.streaks = streaksAsString;
    }

    /**
     * Returns the creation date in its SQL string form, which callers can turn back into a
     * HabitDateAdapter.
     */
    public String getDate() {
        return date.getSqlString();
    }

    public JSONObject toJSON() {
        JSONObject object;
        try {
            object = new JSONObject().put("name", name).put("question", question);
            object.put("days_so_far", days).put("best_streak", best).put("days_of_success", success)
                    .put("days_of_failure", failure).put("streaks", streaks).put("creation_date", date.getSqlString());
            // Motivation is written only when non-empty, and fromJSON restores a missing one as an
            // empty string.
            if (motivation != null && !motivation.equals("")) {
                object.put("motivation", motivation);
            }
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Name, question, the four counts and the creation date are required; any missing or mistyped
     * one is logged and gives null. Motivation and streaks default to empty.
     */
    public static Habit fromJSON(JSONObject json) {
        Habit habit;
        try {
            habit = new Habit(
                    json.getString("name"),
                    json.getString("question"),
                    fromJSONWithDefault(json, "motivation", ""),
                    json.getInt("days_so_far"),
                    json.getInt("best_streak"),
                    json.getInt("days_of_success"),
                    json.getInt("days_of_failure"),
                    fromJSONWithDefault(json, "streaks", ""),
                    new HabitDateAdapter(json.getString("creation_date"))
            );
        } catch (JSONException e) {
            Log.e("fromJSON", e.toString());
            habit = null;
        }
        return habit;
    }

    private static String fromJSONWithDefault(JSONObject json, String key, String defaultString) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return defaultString;
        }
    }

    /**
     * Whitespace is removed before splitting, so "3, 5" gives [3, 5]; any piece that is not an
     * integer, such as the empty piece in "3,,5", makes the whole result null.
     */
    public static int[] streaksAsIntArrayFromString(String streaks) {

        String s = streaks.replaceAll("\\s","");
        String streakArray[] = s.split(",");
        int streakIntArray[] = new int[streakArray.length];

        for (int i = 0, length = streakIntArray.length; i < length; i++) {
            try {
                streakIntArray[i] = Integer.parseInt(streakArray[i]);
            } catch (NumberFormatException e) {
                Log.e("streaksAsIntArray", "error parsing " + s);
                return null;
            }
        }

        return streakIntArray;
    }

    /**
     * An empty string becomes the streak itself, even when it is zero; otherwise a zero streak is
     * not added. For example (0, "") gives "0", (4, "3,5") gives "3,5,4" and (0, "3,5") stays
     * "3,5".
     */
    public static String addStreakToStreaksString(int streak, String currentStreaks) {
        if (currentStreaks.length() == 0) {
            currentStreaks = Integer.toString(streak);
        } else if (streak != 0) {
            currentStreaks += ("," + Integer.toString(streak));
        }
        return currentStreaks;
    }

    /**
     * Treats the current run of days as the newest streak without changing the stored string.
     */
    public int[] getStreaks() {
        return streaksAsIntArrayFromString(addStreakToStreaksString(days, streaks));
    }

}
