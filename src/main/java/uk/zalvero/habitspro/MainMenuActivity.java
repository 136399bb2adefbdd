/*
 * Builds a fixed list of MenuItems, either section headers or entries that carry an Actionable and
 * a free-use limit, shows it through MainMenuAdapter and routes every tap through onItemClick. In
 * a non-pro build, each tap on an entry adds to a per-title count in FeatureUsageCountTracker
 * before the activity chooses between the upgrade prompt and the entry's action. An action opens
 * another screen with the menu transition, asks for confirmation before a bulk change to HabitsDb,
 * or builds a share intent from one of its reports. The database is opened in onCreate before the
 * menu exists and closed in onDestroy.
 */
package uk.zalvero.habitspro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uk.zalvero.habitspro.data.Actionable;
import uk.zalvero.habitspro.data.FeatureUsageCountTracker;
import uk.zalvero.habitspro.data.MainMenuAdapter;
import uk.zalvero.habitspro.data.MenuItem;

/**
 * The main menu: entries in sections, each reaching a screen or doing its work. In a build that is
 * not Configuration.IS_PRO, an entry used more than its freeLimit times opens the upgrade prompt
 * instead.
 */
public class MainMenuActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Every entry gets this limit. Because the test is count > freeLimit, a count of 1 to 3 runs
     * the action and a count of 4 or more opens the upgrade prompt.
     */
    private static final int FREE_LIMIT = 3;

    private List<MenuItem> menuItems;
    /**
     * Counts are keyed by the entry's title (see onItemClick), so renaming an entry starts its
     * count again.
     */
    private FeatureUsageCountTracker usageCountTracker;
    /**
     * Shared by all item actions and dialogs. It stays open from onCreate until onDestroy.
     */
    private HabitsDb habitsDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_layout);
        usageCountTracker = new FeatureUsageCountTracker(getApplicationContext());
        habitsDb = new HabitsDb(this);
        // The database must be open before any action can run, because the actions capture
        // habitsDb and use it without reopening it.
        habitsDb.open();
        buildMenu();

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new MainMenuAdapter(this, menuItems));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        habitsDb.close();
    }

    private void buildMenu() {
        // The order of the adds is the display order and also the index that onItemClick looks up.
        // The one-argument MenuItems are section headers, which are never counted.
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem("Habits"));
        menuItems.add(new MenuItem("Sort habits", "Drag your habits into your own order", "{fa-sort}", new Actionable() {
            public void selectMenuItem() {
                open(SortActivity_.class);
            }
        }, FREE_LIMIT));
        menuItems.add(new MenuItem("Completed habits", "Restart or delete a completed habit", "{fa-check}", new Actionable() {
            public void selectMenuItem() {
                showCompletedHabits();
            }
        }, FREE_LIMIT));
        menuItems.add(new MenuItem("Reset all streaks", "Start every habit again from zero", "{fa-refresh}", new Actionable() {
            public void selectMenuItem() {
                // The reset cannot be undone, so it runs only from the Yes button. No has no
                // listener and just closes the dialog.
                confirm("Reset All", "Are you sure you wish to reset the streaks of all habits? It will not be possible to undo this.",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                habitsDb.resetAll();
                                Toast.makeText(getApplicationContext(), "All streaks reset.", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }, FREE_LIMIT));
        menuItems.add(new MenuItem("Delete all habits", "Remove every habit from the list", "{fa-trash-o}", new Actionable() {
            public void selectMenuItem() {
                confirm("Confirm Delete", "Are you sure you wish to delete all habits?",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                habitsDb.deleteAllHabits();
                                Toast.makeText(getApplicationContext(), "All habits deleted.", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }, FREE_LIMIT));

        menuItems.add(new MenuItem("Reminders"));
        menuItems.add(new MenuItem("Daily reminder", "Be reminded to record your progress", "{fa-clock-o}", new Actionable() {
            public void selectMenuItem() {
                open(SchedulerActivity.class);
            }
        }, FREE_LIMIT));

        menuItems.add(new MenuItem("Share"));
        menuItems.add(new MenuItem("Share status", "Tell others how your habits are going", "{fa-share}", new Actionable() {
            public void selectMenuItem() {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Sharing uses the short report as plain text. The e-mail entry below sends the
                // full text and an HTML version instead.
                sendIntent.putExtra(Intent.EXTRA_TEXT, habitsDb.fetchShortHumanReadableReport());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Habit Streak Status"));
            }
        }, FREE_LIMIT));
        menuItems.add(new MenuItem("E-mail report", "Send a report on all your habits", "{fa-envelope}", new Actionable() {
            public void selectMenuItem() {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Habit Streak Report");
                emailIntent.putExtra(Intent.EXTRA_TEXT, habitsDb.fetchHumanReadableReport());
                // EXTRA_TEXT stays alongside the HTML, so an app that cannot read EXTRA_HTML_TEXT
                // still gets the plain report.
                emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, habitsDb.fetchHTMLReport());
                emailIntent.setType("text/html");
                startActivity(Intent.createChooser(emailIntent, "Habit Streak Report"));
            }
        }, FREE_LIMIT));

        menuItems.add(new MenuItem("Data"));
        menuItems.add(new MenuItem("Dropbox backup", "Back up and restore your habits", "{fa-dropbox}", new Actionable() {
            public void selectMenuItem() {
                open(DropboxActivity.class);
            }
        }, FREE_LIMIT));
        menuItems.add(new MenuItem("Import exported data", "Read habits exported by another version", "{fa-download}", new Actionable() {
            public void selectMenuItem() {
                open(MigrationActivity_.class);
            }
        }, FREE_LIMIT));
        menuItems.add(new MenuItem("Settings", "Sort order, log file and notification light", "{fa-cog}", new Actionable() {
            public void selectMenuItem() {
                open(SettingsActivity.class);
            }
        }, FREE_LIMIT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem m = menuItems.get(position);
        // Evaluation order matters. In a pro build, or for a section header, the tracker is never
        // called. Otherwise every tap is counted, including the ones whose action then runs.
        if (!Configuration.IS_PRO && !m.isSection() && usageCountTracker.incrementAndReturnCountForFeature(m.title) > m.freeLimit) {
            // The prompt receives the entry's title and description so it can name the feature
            // being limited.
            UpgradePromptActivity_.intent(this).name(m.title).description(m.description).start();
        } else {
            m.runAction();
        }
    }

    private void open(Class<?> screen) {
        // Plays the menu's enter and exit animation. onBackPressed plays the matching reverse
        // pair.
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.menu_enter, R.anim.activity_exit);
    }

    private void confirm(String title, String message, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", onYes)
                .setNegativeButton("No", null)
                .show();
    }

    private void showCompletedHabits() {
        Cursor c = habitsDb.fetchAllCompletedHabits();
        // The arrays are sized from getCount before the loop. getPosition is 0-based, so names[i]
        // and ids[i] always describe the same row.
        final String[] names = new String[c.getCount()];
        final long[] ids = new long[c.getCount()];
        while (c.moveToNext()) {
            // getColumnIndexOrThrow throws if the query returns no such column.
            names[c.getPosition()] = c.getString(c.getColumnIndexOrThrow(HabitsDb.KEY_NAME));
            ids[c.getPosition()] = c.getLong(c.getColumnIndexOrThrow(HabitsDb.KEY_ROWID));
        }
        // The cursor is closed here because the dialog and its listener use only the copied
        // arrays.
        c.close();
        // With no completed habits, a toast replaces an empty dialog.
        if (names.length == 0) {
            Toast.makeText(this, "No completed habits yet.", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("Completed Habits")
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped name, so it also selects the matching
                        // id.
                        offerCompletedHabit(ids[which], names[which]);
                    }
                })
                .show();
    }

    private void offerCompletedHabit(final long id, String name) {
        // There is no third button. Dismissing the dialog any other way neither restarts nor
        // deletes the habit.
        new AlertDialog.Builder(this).setTitle(name)
                .setMessage("Restart this habit from today, or delete it from the completed habits?")
                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        habitsDb.restartCompletedHabit(id);
                        Toast.makeText(getApplicationContext(), "Habit restarted.", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        habitsDb.deleteCompletedHabit(id);
                        Toast.makeText(getApplicationContext(), "Completed habit deleted.", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the reverse transition
        // replaces the default one.
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
    }
}
