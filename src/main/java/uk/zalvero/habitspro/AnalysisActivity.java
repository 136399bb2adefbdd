/*
 * Lists every stored habit with a text summary and a bar graph of its recent streaks. afterViews
 * opens HabitsDb, fetches all habits as a cursor, lets the activity manage that cursor and hands
 * it to the inner CursorAdapter. The database stays open for the adapter's reads until onDestroy
 * closes it. For each row, the adapter rebuilds a Habit, averages all its streaks, trims the
 * streak list to what the screen width allows and feeds it to the label and histogram views.
 */
package uk.zalvero.habitspro;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.zalvero.habitspro.data.Habit;
import uk.zalvero.habitspro.util.HabitDateAdapter;
import uk.zalvero.habitspro.visuals.FullHistogramView;
import uk.zalvero.habitspro.visuals.HorizontalLabellingView;

@EActivity(R.layout.analysis_activity)
public class AnalysisActivity extends AppCompatActivity {
	
	@ViewById
	ListView listView;
	@ViewById
	View emptyView;
	
	/**
	 * Opened in afterViews and closed only in onDestroy, so the managed cursor can keep reading
	 * rows while the activity lives.
	 */
	private HabitsDb habitsDb;
	private Cursor habitsCursor;

	
	@AfterViews
	void afterViews() {
		
		habitsDb = new HabitsDb(this);
		habitsDb.open();
		habitsCursor = habitsDb.fetchAllHabits();
		// Lets the activity manage the cursor's lifecycle along with its own.
		startManagingCursor(habitsCursor);

		AnalysisCursorAdapter habitsCAdaptor = new AnalysisCursorAdapter(this,habitsCursor);
		
		// The empty view is hidden only when at least one habit row exists; with zero rows its
		// visibility is left as the layout sets it.
		if (habitsCursor.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		}
		
		listView.setAdapter(habitsCAdaptor);
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		habitsDb.close();
	}
	


	/**
	 * Called after super.onBackPressed so the custom transition applies to this activity
	 * finishing.
	 */
	void overrideAnim() {
		overridePendingTransition(R.anim.static_behind_enter, R.anim.report_exit);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overrideAnim();
	}

	
	class AnalysisCursorAdapter extends CursorAdapter {
		
		private LayoutInflater inflater;
		
		private int nameCol;
		private int daysCol;
		private int questionCol;
		private int succCol;
		private int failCol;
		private int bestCol;

		public AnalysisCursorAdapter(Context context, Cursor c) {
			super(context, c);
			
			inflater = LayoutInflater.from(context);
			
			nameCol = c.getColumnIndex("name");
			daysCol = c.getColumnIndex("days_so_far");
			questionCol = c.getColumnIndex("question");
			succCol = c.getColumnIndex("days_of_success");
			failCol = c.getColumnIndex("days_of_failure");
			bestCol = c.getColumnIndex("best_streak");
			
		}



		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			fillContent(cursor,view);
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.analysis, parent, false);
			return view;
			
		}
		
		/**
		 * Every column is looked up by name with getColumnIndexOrThrow, so a missing column throws
		 * IllegalArgumentException instead of reading a wrong index; the method always returns
		 * true.
		 */
		protected boolean fillContent(Cursor c,View view) {
			
			Habit habit = new Habit(
					c.getString(c.getColumnIndexOrThrow("name")),
					c.getString(c.getColumnIndexOrThrow("question")),
					c.getString(c.getColumnIndexOrThrow("motivation")),
					c.getInt(c.getColumnIndexOrThrow("days_so_far")),
					c.getInt(c.getColumnIndexOrThrow("best_streak")),
					c.getInt(c.getColumnIndexOrThrow("days_of_success")),
					c.getInt(c.getColumnIndexOrThrow("days_of_failure")),
					c.getString(c.getColumnIndexOrThrow("streaks")),
					new HabitDateAdapter(c.getString(c.getColumnIndexOrThrow("creation_date"))));
			
			TextView titleTV = (TextView)view.findViewById(R.id.analysis_title);
			TextView infoTV = (TextView)view.findViewById(R.id.analysis_info);
			
			if (titleTV != null) {
				titleTV.setText(habit.name);
			}
			
			HorizontalLabellingView streakLabels = (HorizontalLabellingView)view.findViewById(R.id.analysis_labels);
			FullHistogramView streaksHistogram = (FullHistogramView)view.findViewById(R.id.analysis_bars);
			
			int[] streaks = habit.getStreaks();
			// The average covers all streaks, before the capping below, so the text can describe
			// more streaks than the graph shows; e.g. {2,4,9} gives 15/3 = 5.0, and an empty list
			// keeps 0 with no division by zero.
			float average = 0;
			if (streaks.length>0) {
				for (int s : streaks) {
					average+=s;
				}
				average=average/streaks.length;
			}

			//Only show as many of the most recent streaks as fit the screen width
			int cap = getCap();
			if (streaks.length>cap) {
				int[] lastStreaksCapped = new int[cap];
				for (int i=0;i<cap;i++) {
					lastStreaksCapped[i]=streaks[streaks.length-cap+i];
				}
				streaks = lastStreaksCapped;
			}
						
			streakLabels.setValues(streaks,getResources().getColor(R.color.lighter_grey));
			streaksHistogram.setValues(streaks,getResources().getColor(R.color.lighter_grey));
			
			String graphInfo;
			// Checked after capping, but the cap is never below 10, so fewer than two here means
			// fewer than two in total.
			if (streaks.length<2) {
				streakLabels.setVisibility(View.GONE);
				streaksHistogram.setVisibility(View.GONE);
				graphInfo = " A graph will appear above once you have at least two streaks.";
			} else {
				streakLabels.setVisibility(View.VISIBLE);
				streaksHistogram.setVisibility(View.VISIBLE);
				graphInfo = String.format(" Your average streak length is %.1f.", average);
			}

			
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("%d day streak of %s habit: %s", habit.days, habit.name, habit.question));
			
			// Equalling the best counts as the best streak, since best is never raised here.
			if (habit.days>=habit.best) {
				sb.append(" (Your best streak so far.)");
			} else {
				// E.g. best 10 and current 7 give catchUp 3, so "another 3 days"; exactly 1 uses
				// the singular wording.
				int catchUp = habit.best - habit.days;
				if (catchUp == 1) {
					sb.append(" You need to do another day to catch up with your previous best (but don't stop there).");
				} else {
					sb.append(String.format(" You need to do another %d days to catch up with your previous best (but don't stop there).", catchUp));
				}
			}
			
			// The "out of" total is successes plus failures.
			sb.append(String.format(" Overall you have done this %d times out of %d.", habit.success, habit.success+habit.failure));

			sb.append(graphInfo);
			
			if (infoTV != null) {
				infoTV.setText(sb.toString());
			}

			return true;
		}
		
		/**
		 * Converts the screen width to dp (pixels divided by density) and picks a bar count; e.g.
		 * 1080 px at density 3 is 360 dp, giving 10, while 800 dp gives 30 and 1001 dp or more
		 * gives 50.
		 */
		private int getCap() {
			DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
			float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
			
			return dpWidth<400?10:dpWidth<601?20:dpWidth<801?30:dpWidth<1001?40:50;
		}
	
	}
}
