/*
 * Main habit-list screen: it shows the habits from HabitsDb in a list, drives the daily progress
 * report, runs per-habit actions from a context menu, backs the data up to Dropbox and adds
 * calendar reminders. afterViews opens the database, fills the list and loads preferences; onStart
 * then opens ReportProgress when progress is behind, and onActivityResult refreshes the list after
 * every returning screen. The LAST_RECORDED preference is the shared state behind isUpToDate,
 * which decides whether the report opens, whether new habits may be added and whether a backup
 * runs. The flags cancelFlag, fromResult and haveRunFlag stop the report from reopening on every
 * onStart.
 */
package uk.zalvero.habitspro;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

import uk.zalvero.habitspro.data.FeatureUsageCountTracker;
import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.data.HabitCursorAdaptor;
import uk.zalvero.habitspro.util.HabitDateAdapter;

@EActivity(R.layout.habits_list_layout)
public class HabitList
        extends AppCompatActivity
        implements AdapterView.OnItemClickListener {

    private static final int HSFW_COUNT = 400;

    /**
     * Set when ReportProgress comes back cancelled. It keeps onStart from reopening the report,
     * survives recreation as instance state, and is cleared only by onNewIntent.
     */
    @InstanceState Boolean cancelFlag = false;
    /**
     * Marks that onStart's report and first-run checks have already run for this activity. It is
     * saved as instance state, so a rotation does not repeat them.
     */
    @InstanceState Boolean haveRunFlag = false;


    /**
     * Request code for the edit screen. Its onActivityResult case does nothing beyond the list
     * refresh that follows every result.
     */
    public static final int ACTIVITY_EDIT = 3;
    /**
     * Context-menu item ids, offset from Menu.FIRST so they do not collide. onCreateContextMenu
     * adds them and onContextItemSelected switches on them.
     */
    public static final int MENU_DELETE = Menu.FIRST;
    public static final int MENU_EDIT = Menu.FIRST + 1;
    public static final int MENU_CHEAT = Menu.FIRST + 2;
    public static final int MENU_COMPLETE = Menu.FIRST + 3;
    public static final int MENU_SHARE = Menu.FIRST + 4;
    public static final int MENU_RESTART = Menu.FIRST + 5;
    public static final int MENU_REMINDER = Menu.FIRST + 6;

    /**
     * Request codes matched in onActivityResult. A code without a case there still leads to
     * refreshData.
     */
    public static final int CHEAT_ACTIVITY = 6;
    public static final int ALARM_SCHEDULER = 5;

    public static final String FIRST_RUN = "first_run";
    public static final int FIRST_RUN_SCREEN = 4;

    /**
     * Names of the two files in the Dropbox app folder that DropboxBackupAsync overwrites on each
     * backup: completed habits here, active habits below.
     */
    public static final String C_FILE = "hs-export-completed.json";
    public static final String H_FILE = "hs-export.json";

    public static final String HAVE_RUN = "have_already_run_app";

    public static final int REQUEST_ADD_HABIT = 1;
    public static final int REQUEST_UPDATE = 2;

    public static final int REQUEST_REVIEW = 10;
    public static final int REQUEST_MENU = 11;
    public static final int REQUEST_ANALYSIS = 12;

    private HabitsDb habitsDb;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEd;

    /**
     * Preference key for the last day counted as recorded, stored as HabitDateAdapter's SQL date
     * string.
     */
    public static final String LAST_RECORDED = "last_recorded";

    MainMenuActivity menu;

    private GuideActivity gf;
    private Cursor habitsCursor;
    /**
     * Set when a report returns OK, so onStart does not open another report until onNewIntent
     * resets it.
     */
    private boolean fromResult = false;
    /**
     * Preference key for the time of the last successful backup, in epoch milliseconds.
     */
    public static final String LAST_BACKUP = "last_backup";
    public static final String LAST_BACKUP_LAST_REC = "last_backup_last_rec";
    private FeatureUsageCountTracker usageCountTracker;

    @ViewById ListView listView;
    @ViewById View emptyView;

    public static final boolean GOOGLE_VERSION = true;
    public static final String HSFW_AD = "show_hsfw_ad";
    public static final String RUN_COUNT = "run_count";
    public static final String OFFER_REVIEW = "offer_review";
    /**
     * Read from the FIRST_RUN preference, defaulting to true. Only the in-memory copy is cleared
     * here, when the first-run screen returns; the preference is not written.
     */
    private boolean firstRunFlag;
    private DbxAccountManager dbxAccountManager;

    /**
     * The database must be open before fillData queries it, and prefs and prefEd must be set
     * before updateRunCount uses them. This runs during creation, before onStart reads
     * firstRunFlag.
     */
    @AfterViews
    public void afterViews(){
        habitsDb = new HabitsDb(this);
        habitsDb.open();
        fillData();
        registerForContextMenu(listView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();
        usageCountTracker = new FeatureUsageCountTracker(getApplicationContext());
        refreshLayoutConfiguration();
        updateRunCount();
        firstRunFlag = prefs.getBoolean(FIRST_RUN, true);
        dbxAccountManager = DropboxActivity.getDbxInstance(getApplicationContext());
    }

    /**
     * The compared strings come from resources picked by the device's size and orientation
     * qualifiers. An exact-match comparison is used, so any other value leaves that flag false.
     */
    private void refreshLayoutConfiguration() {
        isPhone = this.getResources().getString(R.string.screen_size).equals("Phone");
        isTablet = this.getResources().getString(R.string.screen_size).equals("Tablet");
        isLargeTablet = this.getResources().getString(R.string.screen_size).equals("Large Tablet");
        isLandscape = this.getResources().getString(R.string.orientation).equals("Landscape");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.habit_list_menu, menu);

        MenuItem addmenuItem = menu.findItem(R.id.menu_add);
        // The icon is replaced only when the inflated menu contains the add item.
        if(addmenuItem != null)
            addmenuItem.setIcon(new IconDrawable(this, Iconify.IconValue.fa_plus).colorRes(R.color.main_bg).actionBarSize());

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Counts every pass through afterViews, including recreation after a rotation, and commits at
     * once. The review screen is offered on run 150, 300, 450 and so on, unless OFFER_REVIEW has
     * been set to false.
     */
    private void updateRunCount() {
        boolean shouldReview = prefs.getBoolean(OFFER_REVIEW, true);
        int runCount = prefs.getInt(RUN_COUNT, 0);
        runCount++;
        prefEd.putInt(RUN_COUNT, runCount).commit();

        if(runCount % 150 == 0 && shouldReview){
            promptForReview();
        }
    }

    private void promptForReview() {
        Intent i = new Intent(getApplicationContext(), ReviewActivity.class);
        startActivityForResult(i, REQUEST_REVIEW);
        overridePendingTransition(R.anim.report_enter, R.anim.static_behind_exit);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent clears the cancel and result states, so the next onStart may open the
        // report again.
        if(cancelFlag){
            // Reset so that the automatic report can run again on the next onStart.
            cancelFlag = false;
        }
        fromResult = false;
        haveRunFlag = false;
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!haveRunFlag) {
            if (!cancelFlag && !fromResult) {
                // Opens the report only if there are habits and the last recorded day is more than
                // one day back. Otherwise LAST_RECORDED is moved to yesterday.
                recordProgressIfNotUpToDate();
            }

            if(firstRunFlag) {
                FirstRunActivity_.intent(this).startForResult(FIRST_RUN_SCREEN);
            }
            // onStart runs again before onActivityResult when a screen returns, so these checks
            // run once; later reports are chained from onActivityResult.
            haveRunFlag = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Backs up at most once per six hours, and only while progress is up to date, so a
        // half-recorded day is never uploaded.
        if(shouldBackup()){
            HabitStreakApp.reportEvent("HabitList", "Backup", "Started");
            new DropboxBackupAsync().execute();
        }
    }

    /**
     * The window is 1000*60*60*6 = 21,600,000 ms. The non-short-circuit & always calls isUpToDate,
     * which writes LAST_RECORDED when it is unset. A missing LAST_BACKUP reads as 0, which always
     * counts as overdue.
     */
    private boolean shouldBackup() {
        return prefs.getLong(LAST_BACKUP, 0) < (System.currentTimeMillis() - (1000*60*60*6)) & isUpToDate();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed only here, so every query and the backup task rely on the
        // activity still being alive.
        habitsDb.close();
    }

    private void fillData() {
        // Each call replaces the cursor and the adapter. startManagingCursor ties the new cursor
        // to the activity lifecycle, and the dialogs call requery on whichever cursor is current.
        habitsCursor = habitsDb.fetchAllHabits();

        startManagingCursor(habitsCursor);

        HabitCursorAdaptor habitsCAdaptor = new HabitCursorAdaptor(this, habitsCursor, true);

        // emptyView is hidden here for a list with rows. As the list's empty view it shows again
        // whenever the last habit is deleted or completed.
        if(habitsCursor.getCount() > 0)
            emptyView.setVisibility(View.GONE);

        listView.setEmptyView(emptyView);
        listView.setAdapter(habitsCAdaptor);
        listView.setOnItemClickListener(this);
    }

    private void refreshData() {
        // The sort mode is stored as a string preference and parsed here, so a non-numeric value
        // throws NumberFormatException. The order must be set before fillData runs its query.
        habitsDb.setOrder(Integer.parseInt(prefs.getString("mode_choice", "0")));
        fillData();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row id comes from the adapter's _id column. It is final so the dialog listeners
        // below can capture it.
        final long id = info.id;

        switch(item.getItemId()) {
            case MENU_DELETE:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Confirm Delete")
                        .setMessage("Are you sure you wish to delete this habit?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                habitsDb.deleteHabit(id);
                                // requery refreshes the adapter in place. When the last habit is
                                // gone, LAST_RECORDED is set to yesterday, so isUpToDate holds and
                                // adding a new habit is not blocked.
                                habitsCursor.requery();
                                if(habitsCursor.getCount() == 0){
                                    setLastRecordedToYesterday();
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                handled = true;
                break;
            case MENU_EDIT:
                // The row's fields are read and the cursor closed before the editor starts. The
                // values travel as extras, with ACTION_EDIT telling EditHabit to update rather
                // than insert.
                Cursor selectedHabitCursor = habitsDb.fetchHabit(info.id);

                String name = selectedHabitCursor.getString(
                        selectedHabitCursor.getColumnIndexOrThrow("name"));
                String question = selectedHabitCursor.getString(
                        selectedHabitCursor.getColumnIndexOrThrow("question"));
                String motivation = selectedHabitCursor.getString(
                        selectedHabitCursor.getColumnIndexOrThrow("motivation"));
                int days = selectedHabitCursor.getInt(
                        selectedHabitCursor.getColumnIndexOrThrow("days_so_far"));

                selectedHabitCursor.close();

                Intent i = new Intent(this, EditHabit.class);
                i.putExtra("_id", info.id);
                i.putExtra("name", name);
                i.putExtra("question", question);
                i.putExtra("motivation", motivation);
                i.putExtra("days_so_far", days);
                i.setAction(Intent.ACTION_EDIT);
                startActivityForResult(i, ACTIVITY_EDIT);
                overridePendingTransition(R.anim.menu_enter, R.anim.activity_exit);
                handled = true;
                break;

            case MENU_CHEAT:
                // The cheat screen gets only the id, name and streak. Its OK result may trigger an
                // immediate backup in onActivityResult.
                Cursor cSelectedHabitCursor = habitsDb.fetchHabit(info.id);

                String cName = cSelectedHabitCursor.getString(
                        cSelectedHabitCursor.getColumnIndexOrThrow("name"));
                int cDays = cSelectedHabitCursor.getInt(
                        cSelectedHabitCursor.getColumnIndexOrThrow("days_so_far"));

                cSelectedHabitCursor.close();

                Intent cI = new Intent(this, CheatActivity.class);
                cI.putExtra("_id", info.id);
                cI.putExtra("name", cName);
                cI.putExtra("days_so_far", cDays);
                cI.setAction(Intent.ACTION_EDIT);
                startActivityForResult(cI, CHEAT_ACTIVITY);
                overridePendingTransition(R.anim.menu_enter, R.anim.activity_exit);
                handled = true;


                break;

            case MENU_COMPLETE:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Mark as complete")
                        .setMessage("Are you sure you wish to mark this habit as complete? " +
                                "This will remove it from the list of Habits and transfer it to " +
                                "the \"Completed Habits\" list. You can always add a new habit " +
                                "with the same question later, but you will not be able to continue " +
                                "your existing streak.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Moves the habit to the completed list. Unlike delete, this does
                                // not adjust LAST_RECORDED when the list becomes empty.
                                habitsDb.completeHabit(id);
                                Toast.makeText(getApplicationContext(), "Added habit to completed habits" +
                                                " list. View list via main menu.",
                                        Toast.LENGTH_SHORT).show();
                                habitsCursor.requery();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                handled = true;
                break;

            case MENU_SHARE:
                Cursor toShareHabitCursor = habitsDb.fetchHabit(info.id);

                String text = toShareHabitCursor.getString(
                        toShareHabitCursor.getColumnIndexOrThrow("question"));
                int daysInRow = toShareHabitCursor.getInt(
                        toShareHabitCursor.getColumnIndexOrThrow("days_so_far"));

                String message = text + " For " + daysInRow + " days in a row I've done this. #HabitStreak";

                toShareHabitCursor.close();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Habit Streak Progress");
                sendIntent.setType("text/plain");
                // The chooser lists every app that accepts plain-text ACTION_SEND.
                startActivity(Intent.createChooser(sendIntent, "Habit Streak Progress"));
                handled = true;
                break;

            case MENU_RESTART:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Restart Habit")
                        .setMessage("Are you sure you wish to restart this habit? It will not be possible to undo this.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                habitsDb.restartHabit(id);
                                Toast.makeText(getApplicationContext(), "Habit restarted.",
                                        Toast.LENGTH_SHORT).show();
                                habitsCursor.requery();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                handled = true;
                break;

            case MENU_REMINDER:
                // The picker shows a 24-hour or AM/PM clock to match the system setting.
                boolean tfHr = android.text.format.DateFormat.is24HourFormat(this);

                // The habit is fetched once, before the picker opens, so addReminder uses the name
                // and question as they were at that point.
                final Habit h = habitsDb.fetchHabitObject(id);
                // The picker opens at the last chosen time, which starts at 12:00. onTimeSet, which
                // the picker calls for its OK button, stores the choice in fields that addReminder
                // reads, and those fields are not saved instance state.
                final TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        HabitList.this.hourOfDay = hourOfDay;
                        HabitList.this.minute = minute;
                        addReminder(h);
                    }
                }, hourOfDay, minute, tfHr);
                // Replacing the negative button makes Cancel dismiss the dialog without calling
                // onTimeSet, so no reminder is added.
                tpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tpd.dismiss();
                    }
                });
                tpd.setTitle("Choose Time");
                tpd.show();
                handled = true;
                break;
            }
        // Unhandled ids fall through to the superclass.
        return handled?handled:super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The order argument fixes the display order: share, delete, edit, reminder, cheat,
        // restart, complete.
        menu.add(0, MENU_SHARE, 0, R.string.menu_share);
        menu.add(0, MENU_DELETE, 1, R.string.menu_delete);
        menu.add(0, MENU_EDIT, 2, R.string.menu_edit);
        // Reminders use CalendarContract, which exists only from API 14 (Ice Cream Sandwich), so
        // the item is left out on older devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            menu.add(0, MENU_REMINDER, 3, R.string.menu_reminder);
        }
        menu.add(0, MENU_CHEAT, 4, R.string.menu_cheat);
        menu.add(0, MENU_RESTART, 5, R.string.menu_restart);
        menu.add(0, MENU_COMPLETE, 6, R.string.menu_mark_as_complete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code or outcome, ends in refreshData, so the sort
        // order and rows are reloaded after any returning screen.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_UPDATE:
                if(resultCode == RESULT_OK){
                    // Checks again after a successful report: if days are still unrecorded,
                    // another report opens, which chains reports until progress is up to date.
                    recordProgressIfNotUpToDate();
                    fromResult = true;
                }
                if(resultCode == RESULT_CANCELED){
                    cancelFlag = true;
                }
                break;
            case ACTIVITY_EDIT:
                break;
            case FIRST_RUN_SCREEN:
                // Only this activity instance forgets the first run; a new instance reads the
                // preference again.
                firstRunFlag = false;
                break;
            case ALARM_SCHEDULER:
                if(resultCode == RESULT_OK)
                    Toast.makeText(this, "Habit reminder time updated.", Toast.LENGTH_SHORT).show();
                break;
            case CHEAT_ACTIVITY:
                if(resultCode == RESULT_OK){
                    // Backs up straight after a cheat, without the six-hour limit that onResume
                    // applies.
                    if(isUpToDate()){
                        new DropboxBackupAsync().execute();
                    }
                }
                break;
        }
        refreshData();
    }

    @OptionsItem
    protected void menuAdd(){
        // Adding a habit is allowed when progress is up to date or there are no habits. Otherwise
        // a new habit would join a day still waiting to be recorded.
        if(isReadyForNewTask()) {
            Intent i = new Intent(this, EditHabit.class);
            i.setAction(Intent.ACTION_INSERT);
            startActivityForResult(i, REQUEST_ADD_HABIT);
            overridePendingTransition(R.anim.menu_enter, R.anim.activity_exit);
        } else {
            Toast.makeText(this, "You must record progress before you can add a new task.", Toast.LENGTH_LONG).show();
        }
    }

    @Click
    protected void habitListAnalysisButton() {
        if(isEmpty()){
            Toast.makeText(this, "No habits added yet", Toast.LENGTH_LONG).show();
        } else {
            AnalysisActivity_.intent(this).startForResult(REQUEST_ANALYSIS);
            overridePendingTransition(R.anim.report_enter, R.anim.static_behind_exit);
        }
    }

    /**
     * Writes yesterday's date, which isUpToDate reads as up to date.
     */
    private void setLastRecordedToYesterday() {
        HabitDateAdapter today = new HabitDateAdapter();
        today.decrementDate();
        prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
    }

    /**
     * Example: if yesterday is stored, adding one day gives today, which is less than or equal to
     * today, so the result is true. If the stored day is two days back, it moves to yesterday and
     * today is later, so the result is false. When nothing is stored, this also writes yesterday.
     */
    protected boolean isUpToDate() {
        boolean upToDate;
        HabitDateAdapter today = new HabitDateAdapter();
        if(prefs.getString(LAST_RECORDED, null) == null){
            // Nothing stored yet: treat yesterday as the last recorded day
            today.decrementDate();
            prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
            upToDate = true;
        } else {
            HabitDateAdapter lastRecordedDate = new HabitDateAdapter(prefs.getString(LAST_RECORDED, null));
            lastRecordedDate.incrementDay();
            upToDate = today.isLessThanOrEqualTo(lastRecordedDate);
        }
        return upToDate;
    }

    /**
     * Same effect as setLastRecordedToYesterday; called from recordProgressIfNotUpToDate.
     */
    protected void setLastUpdatedToYesterday() {
        HabitDateAdapter today = new HabitDateAdapter();
        today.decrementDate();
        prefEd.putString(LAST_RECORDED, today.getSqlString()).commit();
    }

    protected boolean isEmpty(){
        // Reads the count of the current cursor, so it reflects the last fillData or requery.
        return !(habitsCursor.getCount() > 0);
    }

    protected boolean isNotUpToDate(){
        return !isUpToDate();
    }

    protected boolean isNonEmpty(){
        return !isEmpty();
    }

    /**
     * The report is needed only when there are habits and at least one day is unrecorded.
     */
    protected boolean shouldBeUpdated(){
        return isNonEmpty() && isNotUpToDate();
    }

    protected boolean isReadyForNewTask() {
        return isUpToDate() || isEmpty();
    }

    protected void recordProgressIfNotUpToDate() {

        if (shouldBeUpdated()) {
            recordProgress();
        } else {
            // Reached when the list is empty or progress is up to date. In both cases
            // LAST_RECORDED becomes yesterday, which makes an empty list count as up to date.
            setLastUpdatedToYesterday();
        }
    }

    @Click
    void habitListReportButton() {
        recordProgressWithMessage();
    }

    @Click
    void habitListMenuButton() {
        Intent i = new Intent(getApplicationContext(), MainMenuActivity.class);
        startActivityForResult(i, REQUEST_MENU);
        overrideAnim();
    }


    protected void recordProgressWithMessage() {
        // With one habit that is up to date there is nothing left to record. With several habits
        // the report opens even when up to date, so progress can be entered habit by habit.
        if(isEmpty()){
            Toast.makeText(this, "No habits added yet", Toast.LENGTH_LONG).show();
        } else if (habitsCursor.getCount() == 1 && isUpToDate()) {
            Toast.makeText(this, "Habit is already up to date. If you add more habits " +
                    "you can record progress as you go along.", Toast.LENGTH_LONG).show();
        } else {
            recordProgressWithManualIntentFlag();
        }
    }

    /**
     * The automatic form: no record_manual extra and no transition animation. The return value is
     * always true and the caller ignores it.
     */
    private boolean recordProgress() {
        Intent i = new Intent(this, ReportProgress.class);
        startActivityForResult(i, REQUEST_UPDATE);
        return true;
    }

    protected boolean recordProgressWithManualIntentFlag() {
        Intent i = new Intent(this, ReportProgress.class);
        // record_manual tells ReportProgress that the user opened it from the button rather than
        // onStart.
        i.putExtra("record_manual", true);
        startActivityForResult(i, REQUEST_UPDATE);
        overridePendingTransition(R.anim.report_enter, R.anim.static_behind_exit);
        return true;
    }

    /**
     * Set by refreshLayoutConfiguration from resource strings; these are the defaults until it
     * runs.
     */
    private boolean isPhone = true;
    private boolean isTablet = false;
    private boolean isLargeTablet = false;
    private boolean isLandscape = false;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        viewHabit(id);
    }

    private void viewHabit(long id) {
        // Opens the detail screen for the tapped row's _id. When it returns, onActivityResult
        // refreshes the list.
        Intent j = new Intent(this, ViewHabitActivity.class);
        j.putExtra("_id", id);
        startActivityForResult(j, VIEW_ACTIVITY);
        overridePendingTransition(R.anim.menu_enter, R.anim.activity_exit);
    }

    public static final int VIEW_ACTIVITY = 9;

    /**
     * Uploads both habit tables as JSON to Dropbox on a background thread, using the activity's
     * habitsDb and account manager. It yields false when no account is linked, when there are no
     * active habits, or when a Dropbox or I/O error is logged, so a failed backup is retried on
     * the next qualifying onResume.
     */
    private class DropboxBackupAsync extends AsyncTask<Void, Void, Boolean> {

         @Override
         protected Boolean doInBackground(Void... params) {
             Boolean success = false;
             if(dbxAccountManager.hasLinkedAccount()) {

                 DbxFile habitsFile = null;
                 DbxFile completedFile = null;

                 try {
                     JSONArray habitsData = habitsDb.fetchAllHabitsAsJSONArray();
                     JSONArray completedData = habitsDb.fetchAllCompletedHabitsAsJSONArray();

                     DbxPath hPath = new DbxPath(H_FILE);
                     DbxPath cPath = new DbxPath(C_FILE);

                     // With no active habits nothing is written, including the completed file, so
                     // an empty list never overwrites an existing backup.
                     if (habitsData.length() == 0) {
                         success = false;
                     } else {
                         DbxFileSystem dbxfs = DbxFileSystem.forAccount(dbxAccountManager.getLinkedAccount());
                         // An existing file is opened and its contents replaced by writeString; a
                         // missing one is created first.
                         if (dbxfs.exists(hPath))
                             habitsFile = dbxfs.open(hPath);
                         else
                             habitsFile = dbxfs.create(hPath);

                         if (dbxfs.exists(cPath))
                             completedFile = dbxfs.open(cPath);
                         else
                             completedFile = dbxfs.create(cPath);

                         habitsFile.writeString(habitsData.toString());
                         completedFile.writeString(completedData.toString());
                         success = true;
                     }
                 } catch (DbxException e) {
                     Log.e("Dropbox backup", e.toString());
                 } catch (IOException e) {
                     Log.e("Dropbox backup", e.toString());
                 } finally {
                     // The finally block closes whichever files were opened, even after an
                     // exception partway through.
                     if(habitsFile != null)
                         habitsFile.close();
                     if(completedFile != null)
                         completedFile.close();
                 }
             }
             return success;
         }

         @Override
         protected void onPostExecute(Boolean succesful) {
             super.onPostExecute(succesful);
             if(succesful)
                prefEd.putLong(LAST_BACKUP, System.currentTimeMillis()).commit();

         }
     }

    @Click
    void habitListHelpButton() {
        Intent i = new Intent(getApplicationContext(), GuideActivity_.class);
        // Opens the guide with request code 1; its result only triggers the common refresh.
        startActivityForResult(i, 1);
        overrideAnimReverse();
    }

    /**
     * The forward transition used for menu and editor screens; overrideAnimReverse plays the
     * mirrored one for the guide.
     */
    void overrideAnim(){
        overridePendingTransition(R.anim.menu_enter, R.anim.activity_exit);
    }

    void overrideAnimReverse(){
        overridePendingTransition(R.anim.reverse_menu_enter, R.anim.reverse_activity_exit);
    }

    /**
     * Chosen reminder time in 24-hour form, starting at 12:00. onTimeSet sets it and addReminder
     * reads it.
     */
    private int hourOfDay = 12;
    private int minute = 0;

    /**
     * The first event always falls on tomorrow at the chosen time, even if that time is still
     * ahead today. Example: at 22:30:15 with 07:15 chosen, 5385 seconds to midnight plus
     * (7*60+15)*60 = 26100 gives 31485 seconds, which is 8h44m45s and lands on 07:15:00 the next
     * day.
     */
    private void addReminder(Habit h) {

        // Start time: time left until midnight plus the chosen time of day, from now
        Date d = new Date();
        int ch = d.getHours();
        int cm = d.getMinutes();
        int cs = d.getSeconds();

        // These steps work in minutes first and then seconds. Example at 22:30:15: (24-22)*60 =
        // 120, then (120-30)*60 = 5400, then 5400-15 = 5385 seconds until midnight.
        long hrsInMins = (24 - ch)*60;
        long minsInSecs = (hrsInMins - cm)*60;
        long alarmTimeSecs = minsInSecs - cs;

        // The chosen time goes through minutes into seconds: (hourOfDay*60 + minute)*60, for
        // example 07:15 gives 435 minutes, which is 26100 seconds.
        long nHoursInMins = hourOfDay*60;
        long nMinuteInSecs = nHoursInMins + minute;
        nMinuteInSecs = nMinuteInSecs * 60;
        alarmTimeSecs = alarmTimeSecs + nMinuteInSecs;
        // Converts to milliseconds and anchors on the current time, giving the absolute epoch time
        // that DTSTART needs.
        alarmTimeSecs = alarmTimeSecs * 1000;
        alarmTimeSecs = alarmTimeSecs + System.currentTimeMillis();

        ContentResolver cr = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();

        // Daily repeating event in the default calendar
        values.put(CalendarContract.Events.DTSTART, alarmTimeSecs);
        values.put(CalendarContract.Events.TITLE, h.name);
        values.put(CalendarContract.Events.DESCRIPTION, h.question);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        // The RRULE repeats the event every day from DTSTART, and HAS_ALARM marks it as carrying
        // the reminder added below.
        values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        values.put(CalendarContract.Events.DURATION, "+P0M");
        values.put(CalendarContract.Events.HAS_ALARM, 1);

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        // The insert returns a URI whose last segment is the numeric event id, or null when the
        // device has no calendar with id 1.
        if (uri == null) {
            Toast.makeText(getApplicationContext(), "Unable to add reminder to Default Calendar.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The new event's id is needed to attach the reminder row.
        long eventID = Long.parseLong(uri.getLastPathSegment());

        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // A MINUTES value of 0 fires the alert at the event's start time, using the device's alert
        // method.
        reminders.put(CalendarContract.Reminders.MINUTES, 0);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);

        Toast.makeText(getApplicationContext(), "Reminder for "+h.name+" added to Default Calendar.",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens SchedulerActivity for a result under request code 1.
     */
    void scheduleReminder() {
        Intent i = new Intent(getApplicationContext(), SchedulerActivity.class);
        startActivityForResult(i, 1);
    }

}
