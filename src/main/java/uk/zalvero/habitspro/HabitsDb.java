package uk.zalvero.habitspro;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.util.AndroidFileUtil;
import uk.zalvero.habitspro.util.HabitDateAdapter;

/**
 * This class defines the SQLite database engine which is going to be used by the Habit Streak Calendar and provides
 * crud functions.
 */
public class HabitsDb {

    public static final String KEY_NAME         = "name";
    public static final String KEY_QUESTION     = "question";
    public static final String KEY_MOTIVATION   = "motivation";
    public static final String KEY_DAYS         = "days_so_far";
    public static final String KEY_BEST         = "best_streak";
    public static final String KEY_STREAKS       = "streaks";
    public static final String KEY_CREATION_DATE = "creation_date";
    public static final String KEY_SUCCESS      = "days_of_success";
    public static final String KEY_FAILURE      = "days_of_failure";
    public static final String KEY_CUSTOM_ORDER = "custom_order";
    public static final String KEY_ROWID        = "_id";
    public static final String KEY_HABIT_ORDERING = "habit_ordering";

    public static final int STREAK = 0;
    public static final int REVERSE = 1;
    public static final int ALPHABETICAL = 2;
    public static final int REVERSE_ALPHABETICAL = 3;
    public static final int CUSTOM = 4;

    /**
     * The columns every habits query returns; each column read from a habits cursor has to be
     * listed here.
     */
    public static final String[] KEYS = { KEY_ROWID, KEY_NAME, KEY_QUESTION, KEY_MOTIVATION, KEY_DAYS, KEY_BEST, KEY_CREATION_DATE,
                                          KEY_SUCCESS, KEY_FAILURE, KEY_STREAKS, KEY_CUSTOM_ORDER };
    /**
     * The completed table has only these columns, so queries on it must not ask for motivation,
     * best, streaks or custom order.
     */
    public static final String[] COMPLETED_KEYS = { KEY_ROWID, KEY_NAME, KEY_QUESTION, KEY_DAYS, KEY_CREATION_DATE,
                                                     KEY_SUCCESS, KEY_FAILURE };

    /**
     * Column order here must match the order of fields appended in logForHabit.
     */
    private static final String CSV_HEADER = "name,question,date,done,successful,failures,current,best";

    private static final String DATABASE_NAME = "habit_data";

    private static final String DATABASE_TABLE = "habits";
    private static final int DATABASE_VERSION = 3;

    //Statement to create the (original) database
    private static final String DATABASE_CREATE =
            "create table habits (_id integer primary key autoincrement, "
                    + "name text not null, question text not null, days_so_far int not null, "
                    + "creation_date date not null, days_of_success int not null, "
                    + "days_of_failure int not null);";

    //You can only add a column to an existing database if it is nullable
    private static final String ADD_LONGEST_STREAK_COL = "alter table habits add column best_streak integer";
    private static final String ADD_STREAKS_COL = "alter table habits add column streaks text";
    private static final String ADD_MOTIVATION_COL = "alter table habits add column motivation text";
    private static final String ADD_CUSTOM_ORDER_COL = "alter table habits add column custom_order integer";

    private static final String COMPLETED_DATABASE_TABLE = "completed_habits";
    private static final String COMPLETED_DATABASE_CREATE =
            "create table completed_habits (_id integer primary key autoincrement, "
                    + "name text not null, question text not null, days_so_far int not null, "
                    + "creation_date date not null, days_of_success int not null, "
                    + "days_of_failure int not null);";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private final Context ctx;

    /**
     * Holds one of the ordering constants and picks the sort used by fetchAllHabits.
     */
    private int orderState = STREAK;

    /**
     * When false, reports update the database but no CSV line is written, and logging still counts
     * as a success.
     */
    public boolean logActive = true;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install builds the base table and then applies every later column, so new
            // and upgraded databases end up with the same columns.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(COMPLETED_DATABASE_CREATE);
            // Added columns are nullable because SQLite can only add a NOT NULL column with a
            // default; rows from before an upgrade hold null in them.
            db.execSQL(ADD_LONGEST_STREAK_COL);
            db.execSQL(ADD_STREAKS_COL);
            db.execSQL(ADD_MOTIVATION_COL);
            db.execSQL(ADD_CUSTOM_ORDER_COL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //perform incremental changes to migrate
            Log.d("HabitDb", "Upgrading database from version " + oldVersion + " to "
                    + newVersion);
            // Each step runs when the old version is below it, so an upgrade from version 1
            // applies every later step in order.
            if (oldVersion < 2) {
                //Upgrading from version 1 or earlier.
                db.execSQL(ADD_MOTIVATION_COL);
            }
            // Rows that existed before this step have a null custom_order until
            // updateCustomSortOrderHabitList sets it.
            if (oldVersion < 3) {
                //Upgrading from version 2 or earlier.
                db.execSQL(ADD_CUSTOM_ORDER_COL);
            }
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx
     *            the Context within which to work
     */
    public HabitsDb(Context ctx) {
        this.ctx = ctx;
    }

	/**
     * Open the habits database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public HabitsDb open() throws SQLException {
        dbHelper = new DatabaseHelper(ctx);
        // getWritableDatabase runs onCreate or onUpgrade when needed, so the schema is current
        // before any query below.
        db = dbHelper.getWritableDatabase();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The preference holds the ordering as a string; a value that is not an integer falls back
        // to STREAK ordering.
        String orderChoiceString = prefs.getString("mode_choice", "0");
        try {
            orderState = Integer.parseInt(orderChoiceString);
        }catch(NumberFormatException nfe){
            orderState = STREAK;
            Log.e("HabitsDb open()", nfe.toString());
        }

        Log.d("HabitsDb open()", "Ordering: " + orderState);
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Create a new habit using the name, question, motivation provided.
     * If the habit is successfully created return the new
     * rowId for that habit, otherwise return a -1 to indicate failure.
     *
     * @param name
     * 			The shorter title for the habit
     * @param question
     *            The longer habit description (Asks yes/no question)
     * @param motivation
     *            Motivational text that is supposed to encourage the habit
     * @return rowId or -1 if failed
     */
    public long createHabit(String name, String question, String motivation) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_QUESTION, question);
        initialValues.put(KEY_MOTIVATION, motivation);
        initialValues.put(KEY_DAYS, 0);
        initialValues.put(KEY_BEST, 0);
        initialValues.put(KEY_CREATION_DATE, new HabitDateAdapter().getSqlString());
        initialValues.put(KEY_SUCCESS, 0);
        initialValues.put(KEY_FAILURE, 0);
        initialValues.put(KEY_STREAKS, "");

        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Insert the given habit as a new active habit.
     *
     * @param habit the habit to insert
     * @return rowId or -1 if failed
     */
    public long createHabit(Habit habit) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, habit.name);
        initialValues.put(KEY_QUESTION, habit.question);
        initialValues.put(KEY_MOTIVATION, habit.motivation);
        initialValues.put(KEY_DAYS, habit.days);
        initialValues.put(KEY_BEST, habit.best);
        initialValues.put(KEY_CREATION_DATE, habit.getDate());
        initialValues.put(KEY_SUCCESS, habit.success);
        initialValues.put(KEY_FAILURE, habit.failure);
        initialValues.put(KEY_STREAKS, habit.streaks);

        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Insert the given habit as a completed habit.
     *
     * @param habit the habit to insert
     * @return rowId or -1 if failed
     */
    public long createCompletedHabit(Habit habit) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, habit.name);
        initialValues.put(KEY_QUESTION, habit.question);
        initialValues.put(KEY_DAYS, habit.days);
        initialValues.put(KEY_CREATION_DATE, habit.getDate());
        initialValues.put(KEY_SUCCESS, habit.success);
        initialValues.put(KEY_FAILURE, habit.failure);

        return db.insert(COMPLETED_DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the habit with the given rowId
     *
     * @param rowId
     *            id of the habit to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteHabit(long rowId) {
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the completed habit with the given rowId
     *
     * @param rowId
     *            id of the habit to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteCompletedHabit(long rowId) {
        return db.delete(COMPLETED_DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete all the habits currently in the database
     *
     * @return true if deleted
     */
    public boolean deleteAllHabits() {
    	
        // This always returns true and leaves the completed table as it is.
        db.execSQL("DELETE FROM " + DATABASE_TABLE);
        return true;
    }

    /**
     * Move a habit from active to past
     * @param rowId the unique row identifier for the habit
     *
     * @return true if habit was completed (and moved to past)
     */
    public boolean completeHabit(long rowId) {
        // The habit is read in full before it is deleted, because the delete removes the source
        // row.
        Cursor c = fetchHabit(rowId);
        String name = c.getString(c.getColumnIndexOrThrow(KEY_NAME));
        String question = c.getString(c.getColumnIndexOrThrow(KEY_QUESTION));
        String creationDate = c.getString(c.getColumnIndexOrThrow(KEY_CREATION_DATE));
        int days = c.getInt(c.getColumnIndexOrThrow(KEY_DAYS));
        int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
        int fails = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
        c.close();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_QUESTION, question);
        values.put(KEY_DAYS, days);
        values.put(KEY_CREATION_DATE, creationDate);
        values.put(KEY_SUCCESS, success);
        values.put(KEY_FAILURE, fails);
        //TODO record the date of completion

        //Remove habit from main
        deleteHabit(rowId);

        //Insert habit to completed
        return db.insert(COMPLETED_DATABASE_TABLE, null, values) > 0;
    }

    /**
     * Restarts the habit and sets the creation date to today.
     * If the habit is not found for that rowid returns false.
     *
     * @param rowId id of completed habit to restart
     * @return true if insert into main
     */
    public boolean restartCompletedHabit(long rowId) {
        // Then copy and set the start date to now etc.
        Cursor c = fetchCompletedHabit(rowId);
        // An unknown rowId gives an empty cursor and these reads throw instead of returning false.
        String name = c.getString(c.getColumnIndexOrThrow(KEY_NAME));
        String question = c.getString(c.getColumnIndexOrThrow(KEY_QUESTION));
        c.close();

        ContentValues values = new ContentValues();

        // General rather than sophisticated
        values.put(KEY_NAME, name);
        values.put(KEY_QUESTION, question);
        values.put(KEY_DAYS, 0);
        values.put(KEY_CREATION_DATE, new HabitDateAdapter().getSqlString());
        values.put(KEY_SUCCESS, 0);
        values.put(KEY_FAILURE, 0);
        // Streaks start as an empty string rather than null so Habit.addStreakToStreaksString gets
        // a string to append to.
        values.put(KEY_STREAKS, "");
        values.put(KEY_BEST, 0);

        // Insert habit back into the active habits
        return db.insert(DATABASE_TABLE, null, values) > 0;
    }

    /**
     * Resets current streak, best streak, fail and success counters for
     * the habit with given id.
     *
     * @param rowId record id
     * @return true if updated
     */
    public boolean restartHabit(long rowId) {
        // Then set the start date to now etc. and reset the counters
        ContentValues values = new ContentValues();

        // General rather than sophisticated
        values.put(KEY_DAYS, 0);
        values.put(KEY_CREATION_DATE, new HabitDateAdapter().getSqlString());
        values.put(KEY_BEST, 0);
        values.put(KEY_SUCCESS, 0);
        values.put(KEY_FAILURE, 0);
        // TODO record the restart date
        values.put(KEY_STREAKS, "");

        return db.update(DATABASE_TABLE, values, KEY_ROWID + " = " + rowId, null) > 0;
    }

    /**
     * Resets the sorting order in which records are returned
     *
     * @param ordering STREAK, REVERSE, ALPHABETICAL, REVERSE_ALPHABETICAL or CUSTOM
     */
    public void setOrder(int ordering){
        this.orderState = ordering;
    }

    /**
     * Return a Cursor over the list of all habits in the database
     *
     * @return Cursor over all habits
     */
    public Cursor fetchAllHabits() {
    	// Any orderState not listed, including values read from preferences, falls to the default
    	// and sorts by current streak, longest first.
    	String sqlOrdering = "";
        switch(orderState){
            case REVERSE:
                sqlOrdering = KEY_DAYS;
                break;
            case ALPHABETICAL:
                sqlOrdering = KEY_NAME;
                break;
            case REVERSE_ALPHABETICAL:
                sqlOrdering = KEY_NAME + " DESC";
                break;
            case CUSTOM:
                // custom_order is null for habits never reordered, and SQLite sorts nulls before
                // any number in ascending order.
                sqlOrdering = KEY_CUSTOM_ORDER;
                break;
            case STREAK:
            default:
                //by default and if streak mode is selected -- must be unexpected as default is streak
                sqlOrdering = KEY_DAYS + " DESC";
                break;
        }
        Log.d("HabitsDb fetchAllHabits", sqlOrdering);

		// The caller owns the returned cursor and must close it.
		return db.query(DATABASE_TABLE, KEYS, null,
				null, null, null, sqlOrdering);
    }

    public JSONArray fetchAllHabitsAsJSONArray(){
        JSONArray jsonArray = new JSONArray();

        Cursor allHabits = fetchAllHabits();
        int nameCol = allHabits.getColumnIndexOrThrow(KEY_NAME);
        int questionCol = allHabits.getColumnIndexOrThrow(KEY_QUESTION);
        int motivationCol = allHabits.getColumnIndexOrThrow(KEY_MOTIVATION);
        int dateCol = allHabits.getColumnIndexOrThrow(KEY_CREATION_DATE);
        int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
        int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
        int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);
        int bestCol = allHabits.getColumnIndexOrThrow(KEY_BEST);
        int streaksCol = allHabits.getColumnIndexOrThrow(KEY_STREAKS);

        // moveToFirst returns false on an empty table, so the loop body never runs and an empty
        // array is returned.
        if (allHabits.moveToFirst())
            do {
                jsonArray.put(new Habit(allHabits.getString(nameCol),
                        allHabits.getString(questionCol),
                        allHabits.getString(motivationCol),
                        allHabits.getInt(daysCol), allHabits.getInt(bestCol),
                        allHabits.getInt(successCol),
                        allHabits.getInt(failureCol), allHabits.getString(streaksCol),
                        new HabitDateAdapter(allHabits.getString(dateCol)))
                        .toJSON());
            } while (allHabits.moveToNext());
        allHabits.close();

        return jsonArray;
    }

    public JSONArray fetchAllCompletedHabitsAsJSONArray(){
        JSONArray jsonArray = new JSONArray();

        Cursor allHabits = fetchAllCompletedHabits();
        int nameCol = allHabits.getColumnIndexOrThrow(KEY_NAME);
        int questionCol = allHabits.getColumnIndexOrThrow(KEY_QUESTION);
        int dateCol = allHabits.getColumnIndexOrThrow(KEY_CREATION_DATE);
        int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
        int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
        int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);

        if (allHabits.moveToFirst())
            do {
                // The completed table has no motivation, best or streaks columns, so null, 0 and
                // an empty string stand in for them.
                jsonArray.put(new Habit(allHabits.getString(nameCol),
                        allHabits.getString(questionCol), null,
                        allHabits.getInt(daysCol), 0,
                        allHabits.getInt(successCol),
                        allHabits.getInt(failureCol), "",
                        new HabitDateAdapter(allHabits.getString(dateCol)))
                        .toJSON());
            } while (allHabits.moveToNext());
        allHabits.close();

        return jsonArray;
    }

    /**
     * Report on all habits.
     *
     * @return human readable report on all habits
     */
    @SuppressLint("DefaultLocale")
	public String fetchHumanReadableReport() {
    	Cursor allHabits = fetchAllHabits();
    	StringBuilder rs = new StringBuilder();
    	int nameCol = allHabits.getColumnIndexOrThrow(KEY_NAME);
        int questionCol = allHabits.getColumnIndexOrThrow(KEY_QUESTION);
        int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
        int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
        int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);

    	// On an empty table the cursor is already after the last row, so the loop is skipped and
    	// the summary shows zero habits.
    	allHabits.moveToFirst();

        int overallTotal = 0;
        int overallSuccesses = 0;
        int overallFailures = 0;
        int i = 0;

        while (!allHabits.isAfterLast()) {
        	i++;
        	int success = allHabits.getInt(successCol);
        	int failure = allHabits.getInt(failureCol);
        	// The total counts only days reported, success plus failure; for example 4 successes
        	// and 2 failures print as 4/6.
        	int total = success + failure;
        	int days = allHabits.getInt(daysCol);
        	String name = allHabits.getString(nameCol);
        	String question = allHabits.getString(questionCol);

            rs.append(String.format("%d. %s\n\n%s\n\n%d day streak\n\n%d/%d days overall\n\n",
                    i, name, question, days, success, total));
            // The overall streak is the sum of every habit's current streak; for example streaks
            // of 3 and 5 give 8.
            overallTotal += days;
            overallFailures += failure;
            overallSuccesses += success;

            allHabits.moveToNext();
        }

        String summary = String.format("Summary\n\n%d active habits\n%d all habits streak\n%d successes\n%d failures\n\n",
                i, overallTotal, overallSuccesses, overallFailures);
        allHabits.close();

		return summary + rs.toString();
    }

    /**
     * Report on all habits.
     *
     * @return an html habit report
     */
    @SuppressLint("DefaultLocale")
    public String fetchHTMLReport() {
        Cursor allHabits = fetchAllHabits();
        StringBuilder rs = new StringBuilder();
        int nameCol = allHabits.getColumnIndexOrThrow(KEY_NAME);
        int questionCol = allHabits.getColumnIndexOrThrow(KEY_QUESTION);
        int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
        int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
        int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);
        int bestCol = allHabits.getColumnIndexOrThrow(KEY_BEST);

        allHabits.moveToFirst();

        int overallTotal = 0;
        int overallSuccesses = 0;
        int overallFailures = 0;
        int i = 0;

        while (!allHabits.isAfterLast()) {
            i++;
            int success = allHabits.getInt(successCol);
            int failure = allHabits.getInt(failureCol);
            int total = success + failure;
            int days = allHabits.getInt(daysCol);
            int best = allHabits.getInt(bestCol);
            String name = allHabits.getString(nameCol);
            String question = allHabits.getString(questionCol);

            rs.append(String.format("<p><strong>%d day streak </strong> of %s habit: %s</p>", days, name, question));

            // A current streak equal to best counts as the best so far, which includes a new habit
            // with both at 0.
            if(days >= best){
                rs.append("<p class='minor'>That is your best streak so far.</p>");
            }else{
                // For example best 10 and current 7 give a catch-up of 3; exactly 1 uses the
                // singular sentence.
                int catchUp = best - days;
                if(catchUp == 1) {
                    rs.append("<p class='minor'>You need to do another day to catch up with your previous best (but don't stop there).</p>");
                }else{
                    rs.append(String.format("<p class='minor'>You need to do another %d days to catch up with your previous best (but don't stop there).</p>", catchUp));
                }
            }
            rs.append(String.format("<p class='minor'>You have done this %d times out of %d</p>", success, total));

            overallTotal += days;
            overallFailures += failure;
            overallSuccesses += success;

            allHabits.moveToNext();
        }

        // getCount gives the same number as i, the count of rows the loop visited.
        String header = "<h3>" + allHabits.getCount() + " ongoing habits</h3>\n";
        String summary = String.format("<p>Overall you have %d active habits with a %d all habits streak, %d successes and %d failures</p>",
                i, overallTotal, overallSuccesses, overallFailures);
        allHabits.close();

        return header + summary + rs.toString();
    }

    /**
     * @return short version of the report on all habits.
     */
    @SuppressLint("DefaultLocale")
    public String fetchShortHumanReadableReport() {
        Cursor allHabits = fetchAllHabits();
        int failureCol = allHabits.getColumnIndexOrThrow(KEY_FAILURE);
        int successCol = allHabits.getColumnIndexOrThrow(KEY_SUCCESS);
        int daysCol = allHabits.getColumnIndexOrThrow(KEY_DAYS);

        allHabits.moveToFirst();

        int overallTotal = 0;
        int overallSuccesses = 0;
        int overallFailures = 0;
        int i = 0;

        while (!allHabits.isAfterLast()) {
            i++;
            int success = allHabits.getInt(successCol);
            int failure = allHabits.getInt(failureCol);
            int days = allHabits.getInt(daysCol);

            overallTotal += days;
            overallFailures += failure;
            overallSuccesses += success;

            allHabits.moveToNext();
        }

        String summary = String.format("#HabitStreak status\n%d active habits\n%d all habits streak\n%d successes\n%d failures\n\n",
                i, overallTotal, overallSuccesses, overallFailures);
        allHabits.close();

        return summary;
    }

    /**
     * Return a Cursor over the list of all completed habits in the database
     *
     * @return Cursor over all completed habits
     */
    public Cursor fetchAllCompletedHabits() {

        return db.query(COMPLETED_DATABASE_TABLE, COMPLETED_KEYS, null,
                null, null, null, null);
    }

    /**
     * Return a Cursor positioned at the habit that matches the given rowId
     *
     * @param rowId
     *            id of the habit to retrieve
     * @return Cursor positioned to matching habit, if found
     * @throws SQLException
     *             if the habit could not be found/retrieved
     */
    public Cursor fetchHabit(long rowId) throws SQLException {
        Cursor c = db.query(true, DATABASE_TABLE, KEYS,
                KEY_ROWID + "=" + rowId, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    /**
     * Return a Cursor positioned at the completed habit that matches the given rowId
     *
     * @param rowId
     *            id of the habit to retrieve
     * @return A Cursor positioned at the completed habit with given rowid.
     */
    public Cursor fetchCompletedHabit(long rowId) {

        Cursor c = db.query(true, COMPLETED_DATABASE_TABLE, COMPLETED_KEYS, KEY_ROWID
                + " = " + rowId, null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Fetches a habit and returns it as a java data object.
     *
     * @param rowId
     *          Id of the habit to retrieve.
     * @return
     *          A {@link Habit} object.
     */
    public Habit fetchHabitObject(long rowId){
        Cursor c = fetchHabit(rowId);
        Habit habit = new Habit(
                c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
                c.getString(c.getColumnIndexOrThrow(KEY_QUESTION)),
                c.getString(c.getColumnIndexOrThrow(KEY_MOTIVATION)),
                c.getInt(c.getColumnIndexOrThrow(KEY_DAYS)),
                c.getInt(c.getColumnIndexOrThrow(KEY_BEST)),
                c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS)),
                c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE)),
                c.getString(c.getColumnIndexOrThrow(KEY_STREAKS)),
                new HabitDateAdapter(
                        c.getString(c.getColumnIndexOrThrow(KEY_CREATION_DATE))
                )
        );
        c.close();
        return habit;
    }

    /**
     * Update the habit using the details provided.
     * The habit to be updated is specified using the rowId
     *
     * @param rowId
     *            id of habit to update
     * @param name
     *            name of habit to set
     * @param question
     *            value of question to set
     * @param motivation
     *            value of motivation to set
     * @return true if the habit was successfully updated, false otherwise
     */
    public boolean updateHabitDetails(long rowId, String name, String question, String motivation) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_QUESTION, question);
        args.put(KEY_MOTIVATION, motivation);

        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Updates all of a habits details
     *
     * @param habit The {@link Habit} object to record.
     * @return {@code true} if update succeeds, false otherwise.
     */
    public boolean updateHabit(Habit habit) {
        ContentValues args = new ContentValues();
        // The row id is written back with its own value, so the where clause and the key agree and
        // the row keeps its id.
        args.put(KEY_ROWID, habit.rowId);
        args.put(KEY_NAME, habit.name);
        args.put(KEY_QUESTION, habit.question);
        args.put(KEY_MOTIVATION, habit.motivation);
        args.put(KEY_DAYS, habit.days);
        args.put(KEY_BEST, habit.best);
        args.put(KEY_CREATION_DATE, habit.getDate());
        args.put(KEY_SUCCESS, habit.success);
        args.put(KEY_FAILURE, habit.failure);
        args.put(KEY_STREAKS,habit.streaks);

        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + habit.rowId, null) > 0;
    }

    /**
     * Increments the current streak for the habit with given
     * id. Also updates the best streak should it be improved.
     *
     * @param rowId
     *            id of habit to record
     * @param dateString The day for this success in sqlite style
     * 					 YYYY-MM-DD.
     * @return true if successfully updated, false otherwise
     */
    public boolean reportSuccess(long rowId, String dateString) {
        // fetchHabit leaves the cursor on the first row; an unknown rowId gives an empty cursor
        // and these getInt calls throw.
        Cursor c = fetchHabit(rowId);
        int days = c.getInt(c.getColumnIndexOrThrow(KEY_DAYS));
        int success = c.getInt(c.getColumnIndexOrThrow(KEY_SUCCESS));
        String name = c.getString(c.getColumnIndexOrThrow(KEY_NAME));

        ++days;
        ++success;
        int bestSoFar = c.getInt(c.getColumnIndexOrThrow(KEY_BEST));
        c.close();

        ContentValues args = new ContentValues();
        // Best only changes when strictly beaten; for example best 5 and days going from 4 to 5
        // leaves best untouched, while 5 to 6 writes 6.
        if(days > bestSoFar){
            args.put(KEY_BEST, days);
        }
        args.put(KEY_DAYS, days);
        args.put(KEY_SUCCESS, success);

        // The toast fires before the update runs, so it shows even if the update then matches no
        // row.
        congratulations(days, name);

        boolean updated = db.update(
                DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null
        ) > 0;
        // The habit is re-read after the update so the CSV line carries the new success count,
        // streak and best values rather than the stale ones.
        Habit h = fetchHabitObject(rowId);

        boolean logResult = logForHabit(true, h, dateString);
        // Non-short-circuit & runs both operands, but the log has already been written above, so
        // this only combines the two results; a failed update still gets logged.
        return updated & logResult;
    }

    /**
     * Ends the current streak of the habit with given id, recording it in the
     * streaks history and updating the best streak should it be improved.
     *
     * @param rowId id of habit to record
     * @param dateString The day for this failure
     * @return true if successfully updated, false otherwise
     */
    public boolean reportFailure(long rowId, String dateString) {
        Cursor c = fetchHabit(rowId);
        int days = c.getInt(c.getColumnIndexOrThrow(KEY_DAYS));
        // getColumnIndex returns -1 rather than throwing if the column is absent, unlike the other
        // lookups here.
        int bestSoFar = c.getInt(c.getColumnIndex(KEY_BEST));
        int fails = c.getInt(c.getColumnIndexOrThrow(KEY_FAILURE));
        String streaksString = c.getString(
                c.getColumnIndexOrThrow(KEY_STREAKS)
        );
        c.close();

        ContentValues args = new ContentValues();
        // The ending streak is appended to the history before days is zeroed; swapping these steps
        // would record 0 instead of the length just lost.
        args.put(KEY_STREAKS,
                Habit.addStreakToStreaksString(days, streaksString));
        // Best is updated here as well as in reportSuccess, so it holds even if a streak ends
        // without passing best along the way.
        if(days > bestSoFar){
            bestSoFar = days;
            args.put(KEY_BEST, bestSoFar);
        }

        days = 0;
        args.put(KEY_DAYS, days);

        ++fails;
        args.put(KEY_FAILURE, fails);

        boolean updated = db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;

        // Re-read after the update so the logged line shows the streak already reset to zero and
        // the incremented failure count.
        Habit h = fetchHabitObject(rowId);

        boolean logResult = logForHabit(false, h, dateString);
        return updated & logResult;
    }

    private String escapeCSV(String raw){
        return "\"" +
                raw.replaceAll("\"", "\"\"") +
                "\"";
    }

    /**
     * Appends a line for this report to the CSV log on external storage.
     * Only an IOException counts as a failure.
     */
    private boolean logForHabit(boolean done, Habit habit, String dateString) {
        try{
            if(logActive){
                StringBuilder line = new StringBuilder();
                line.append(escapeCSV(habit.name));
                line.append(",");
                line.append(escapeCSV(habit.question));
                line.append(",");
                line.append(escapeCSV(dateString));
                line.append(",");
                if(done){
                    line.append(1);
                }else{
                    line.append(0);
                }
                line.append(",");
                line.append(habit.success);
                line.append(",");
                line.append(habit.failure);
                line.append(",");
                line.append(habit.days);
                line.append(",");
                line.append(habit.best);
                AndroidFileUtil.appendLineToExternalFileWritingHeaderIfDoesNotYetExist(
                        "habit-streak-record-log.csv",
                        CSV_HEADER,
                        line.toString()
                );
            }
        }catch(IOException ioe){
            Log.e("logForHabit", ioe.toString());
            return false;
        }catch(Exception e){
            Log.e("logForHabit", e.toString());
        }
        return true;
    }

    /**
     * Resets all habits, i.e. removes current streak, best streak, streaks history,
     * failure and success counters. Does not delete Habits.
     *
     * @return true if successful
     */
    public boolean resetAll() {
        ContentValues args = new ContentValues();

        args.put(KEY_DAYS, 0);
        args.put(KEY_BEST, 0);
        args.put(KEY_FAILURE, 0);
        args.put(KEY_SUCCESS, 0);
        args.put(KEY_STREAKS, "");

        // The return value is false when the table has no rows, even though nothing failed.
        return db.update(DATABASE_TABLE, args, null, null) > 0;
    }

    private void congratulations(int days, String name) {
        if(days == 7){
            Toast.makeText(ctx, "Nice! One week of habit: " + name, Toast.LENGTH_LONG).show();
        }else if(days == 28){
            Toast.makeText(ctx, "Great! One month of habit: " + name, Toast.LENGTH_LONG).show();
        }else if(days == 100){
            Toast.makeText(ctx,
                    "Excellent! One hundred days in a row of habit: " + name,
                    Toast.LENGTH_LONG).show();
        }
    }

    private boolean updateCustomSortOrder(long id, long customOrder) {
        ContentValues args = new ContentValues();
        args.put(KEY_CUSTOM_ORDER, customOrder);

        // False means no row matched the given id.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + id, null) > 0;
    }

    /**
     * Stores each habit's position in the given list as its custom sort order.
     *
     * @param sortedList habit ids in the desired order
     */
    public void updateCustomSortOrderHabitList(List<Long> sortedList) {
        // Each id's index in the list becomes its custom order, so the first id gets 0; null
        // entries are skipped but still use up their index.
        for(int i = 0; i < sortedList.size(); i++){
            Long item = sortedList.get(i);
            if(item != null) {
                updateCustomSortOrder(item, i);
            }
        }
    }

    public static class HabitSortDetail {
        public long id;
        public String name;
        public long customOrder;
    }
}
