package uk.zalvero.habitspro;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.zalvero.habitspro.thirdParty.DragNDropCursorAdapter;
import uk.zalvero.habitspro.thirdParty.DragNDropListView;

@SuppressWarnings({"EmptyMethod", "UnusedDeclaration"})
@EActivity(R.layout.sort_layout)
public class SortActivity extends AppCompatActivity implements DragNDropListView.OnItemDragNDropListener {

    @ViewById
    DragNDropListView habitSortList;
    // Habit ids in their current on-screen order. onItemDrop keeps it in step with each drag.
    ArrayList<Long> positions;
    HabitsDb habitsDb;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEd;

    @AfterViews
    void afterViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();

        habitsDb = new HabitsDb(getApplicationContext());
        habitsDb.open();
        Cursor allHabits = habitsDb.fetchAllHabits();
        // The activity closes this cursor, and the database is closed in onDestroy.
        startManagingCursor(allHabits);
        setupOrderList(allHabits);
        DragNDropCursorAdapter ca = new DragNDropCursorAdapter(getApplicationContext(),
                R.layout.sort_item, allHabits, new String[]{"name"},
                new int[]{R.id.text}, R.id.handler);
        habitSortList.setDragNDropAdapter(ca);
        habitSortList.setOnItemDragNDropListener(this);
    }

    private void setupOrderList(Cursor c) {
        c.moveToFirst();
        int idCol = c.getColumnIndex("_id");
        positions = new ArrayList<>();
        // Walks every row. An empty cursor leaves the list empty.
        while (!c.isAfterLast()) {
            positions.add(c.getLong(idCol));
            c.moveToNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (habitsDb != null) {
            habitsDb.close();
        }
    }

    @SuppressWarnings("unused")
    @Click
    void saveButton() {
        HabitStreakApp.reportEvent("Sort", "ApplyCustomSort", "saved");
        habitsDb.updateCustomSortOrderHabitList(positions);
        // The setting stores the order as a string. CUSTOM makes the order just saved the one used.
        prefEd.putString("mode_choice", Integer.toString(HabitsDb.CUSTOM)).commit();
        finish();
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
        view.setBackgroundColor(getResources().getColor(R.color.light_grey));
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition,
                           int endPosition, long id) {
        view.setBackgroundColor(getResources().getColor(R.color.lighter_grey));

        Log.d("onItemDrop", String.format("%d moved from %d to %d", id, startPosition, endPosition));

        if (startPosition != endPosition) {
            // Rotating the range between the two positions moves one element and shifts the others
            // by one. Example: moving index 1 to 3 in [a,b,c,d] gives [a,c,d,b]; moving 3 to 1
            // gives [a,d,b,c].
            if (startPosition > endPosition) {
                /* We swap startPosition back up to endPosition */
                Collections.rotate(positions.subList(endPosition, startPosition + 1), 1);
            } else if (endPosition > startPosition) {
                /* We swap endPosition back down to startPosition */
                Collections.rotate(positions.subList(startPosition, endPosition + 1), -1);
            }
            Log.d("New list: ", TextUtils.join(",",positions));
        }
    }

    @Override
    public void onBackPressed() {
        HabitStreakApp.reportEvent("Sort", "ApplyCustomSort", "cancelled");
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_enter, R.anim.menu_exit);
    }
}
